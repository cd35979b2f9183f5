/*
 * Hosts the app's navigation screen: a toolbar with a tone search box, a navigation drawer, a
 * banner ad and an interstitial load, plus audio focus and permission handling. Permission prompts
 * are driven by broadcasts. A "GetStoragePermission" or "GetTonePermission" broadcast shows a
 * dialog, and a grant is reported back by broadcasting "StoragePermissionGranted" or
 * "TonePermissionGranted". The write-settings path spans two callbacks: the dialog sets
 * awaitingWriteSettings before leaving for system settings, and onResume consumes that flag. Audio
 * focus is requested in onCreate and abandoned in onDestroy, and focus changes pause or resume
 * MediaPlayerManager.
 */
package com.renvolor.loud

import android.Manifest
import android.app.AlertDialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView

import app.player.MediaPlayerManager

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Lists home and favorites as top-level destinations, so those screens show the drawer toggle
     * instead of an Up arrow; assigned in onCreate and read by onSupportNavigateUp.
     */
    lateinit var appBarConfiguration: AppBarConfiguration
    var audioManager: AudioManager? = null
    /**
     * Kept from onCreate so onDestroy can abandon the same request on API 26 and later; it stays
     * null on older versions.
     */
    var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set when the user is sent to the system write-settings screen; onResume reads and clears it,
     * so the permission is rechecked only once, on that return.
     */
    var awaitingWriteSettings = false
    lateinit var adView: AdView
    /**
     * Tags the storage request so onRequestPermissionsResult can tell its result apart from other
     * requests.
     */
    private val storagePermissionRequestCode = 100
    private var logTag = "MainActivity"
    private val storagePermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // True when the user has denied the permission before without blocking further
            // prompts, so an explanation dialog comes first; on a first request it is false and
            // the system prompt appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder =
                    AlertDialog.Builder(this@MainActivity)
                builder.setCancelable(true)
                builder.setTitle("Storage Permission")
                builder.setMessage("Please allow storage permission for manipulating tones!")
                builder.setPositiveButton(
                    "Allow"
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        storagePermissionRequestCode
                    )
                }
                builder.setNegativeButton("Reject", StoragePermissionCancelListener)
                builder.show()
            } else {
                ActivityCompat.requestPermissions(
                    this@MainActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    storagePermissionRequestCode
                )
            }
        }
    }
    private val tonePermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_MANAGE_WRITE_SETTINGS and the per-app write-settings grant exist from API 23,
            // so on older versions this broadcast does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val builder =
                    AlertDialog.Builder(this@MainActivity)
                builder.setCancelable(true)
                builder.setTitle("Tone Settings")
                builder.setMessage("Please allow write settings permission for setting tones!")
                builder.setPositiveButton(
                    "Open Settings"
                ) { dialog, which ->
                    val intent =
                        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // The package URI opens this app's own settings page rather than the general
                    // list.
                    intent.data = Uri.parse("package:" + packageName)
                    startActivity(intent)
                    // Set after startActivity, so the next onResume, reached when the user comes
                    // back, checks Settings.System.canWrite.
                    awaitingWriteSettings = true
                }
                builder.setNegativeButton("Cancel", TonePermissionCancelListener)
                builder.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The initialization callback is empty, so the ad loads below go ahead without waiting for
        // it.
        MobileAds.initialize(this) {}

        adView = findViewById(R.id.adView)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Reuses the banner's request; the callback only logs the outcome, and the loaded ad is
        // not stored.
        InterstitialAd.load(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.toString())
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(logTag, "loaded.")
                }
            })

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        appBarConfiguration = AppBarConfiguration(
            setOf<Int>(
                R.id.nav_home,
                R.id.nav_favorites
            ), drawerLayout
        )
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        NavigationUI.setupWithNavController(navView, navController)
        // Replaces the listener installed by setupWithNavController, so onNavigationItemSelected
        // must navigate and close the drawer itself.
        navView.setNavigationItemSelectedListener(this)

        // These receivers stay registered until onDestroy, and the filters match by action string
        // only.
        registerReceiver(storagePermissionReceiver, IntentFilter("GetStoragePermission"))
        registerReceiver(tonePermissionReceiver, IntentFilter("GetTonePermission"))
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Requests media usage with music content; delayed gain lets the system grant focus
            // later through onAudioFocusChange instead of refusing outright.
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            ).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(this).build()

            audioManager?.run {
                requestAudioFocus(audioFocusRequest!!)
            }
        } else {
            // Before API 26, focus is requested on the ring stream with this activity as the
            // listener, and onDestroy passes the same listener to abandonAudioFocus.
            audioManager?.run {
                requestAudioFocus(
                    this@MainActivity,
                    AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // At a top-level destination navigateUp opens the drawer, and elsewhere it pops the back
        // stack; the activity's default runs only if the controller handled nothing.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.search)
        // The cast requires the search item in R.menu.main to declare a SearchView action view.
        val searchView = searchMenuItem.actionView as SearchView
        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.queryHint = "Search tone..."
        // Both flags keep the search field expanded rather than collapsed to an icon.
        searchView.isIconified = false
        searchView.isIconifiedByDefault = false
        searchView.background = ContextCompat.getDrawable(this, R.drawable.search_bg)
        // The search configuration comes from this activity's searchable metadata.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.e("tag", "" + query)
                // Returning false leaves a submitted query to the SearchView's default handling.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Log.e("tag", "" + newText)
                // Every edit broadcasts the full current text as the "query" extra of a
                // "SearchTone" intent, including when the field is cleared; typing "ab" sends "a"
                // and then "ab".
                val searchIntent = Intent("SearchTone")
                searchIntent.putExtra("query", newText)
                sendBroadcast(searchIntent)
                return false
            }

        })
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the two registrations in onCreate.
        unregisterReceiver(storagePermissionReceiver)
        unregisterReceiver(tonePermissionReceiver)
        // Uses the same API split as onCreate, so focus is released by the same mechanism that
        // took it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager?.abandonAudioFocusRequest(audioFocusRequest!!)
        } else {
            audioManager?.abandonAudioFocus(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>, grantResults: IntArray
    ) {
        Log.e("tag", "onRequestPermissionsResult")
        if (requestCode == storagePermissionRequestCode) {
            // Checks the current grant state rather than grantResults, so the granted broadcast
            // goes out whenever the permission is held after the request ends.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val grantedIntent = Intent("StoragePermissionGranted")
                sendBroadcast(grantedIntent)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        //In onResume() after user selection of write settings permissions.
        if (awaitingWriteSettings) {
            awaitingWriteSettings = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only a grant triggers the broadcast; a denial just leaves the flag cleared.
                if (Settings.System.canWrite(this)) {
                    val grantedIntent = Intent("TonePermissionGranted")
                    sendBroadcast(grantedIntent)
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Log.e("tag", "onNavigationItemSelected")
        // Rate, privacy and share open outside screens and leave the drawer open; every other item
        // is treated as a destination in the navigation graph.
        if (item.itemId == R.id.nav_rate) {
            Toast.makeText(this, "Rate app", Toast.LENGTH_SHORT).show()
            val i: Intent = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renvolor.loud"))
            startActivity(i)
        } else if (item.itemId == R.id.nav_privacy) {
            Toast.makeText(this, "Open privacy policy", Toast.LENGTH_SHORT).show()
            val i: Intent = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse("https://app-privacy.example/privacy-policy.html"))
            startActivity(i)
        } else if (item.itemId == R.id.nav_share) {
            Toast.makeText(this, "Share app", Toast.LENGTH_SHORT).show()
            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.renvolor.loud"
            )
            sendIntent.type = "text/plain"
            // The chooser makes the user pick a target app each time instead of using a default.
            startActivity(Intent.createChooser(sendIntent, "Send To"))
        } else {
            val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            item.onNavDestinationSelected(navController)

            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.closeDrawer(Gravity.START)
        }
        // Returning true marks the item as handled and selected in every branch.
        return true
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus-loss constants are negative and gain constants positive. AUDIOFOCUS_LOSS_TRANSIENT
        // (-2) pauses and AUDIOFOCUS_GAIN (1) resumes, while zero also takes the pause branch.
        if (focusChange <= 0) {
            Log.e("tag", "pause audio")
            // Checking state first means a focus change calls pause or resume only when
            // MediaPlayerManager reports the matching state.
            if (MediaPlayerManager.playing) {
                MediaPlayerManager.pause()
            }
        } else {
            Log.e("tag", "play audio")
            if (MediaPlayerManager.paused) {
                MediaPlayerManager.resume()
            }
        }
    }

    /**
     * This is a stateless singleton, so one instance serves every storage dialog; cancel dismisses
     * the dialog and fires its cancel listener, which neither dialog here sets.
     */
    private object StoragePermissionCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    /**
     * Behaves the same way for the write-settings dialog; declining leaves awaitingWriteSettings
     * false, so onResume does nothing.
     */
    private object TonePermissionCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }
}
