/*
 * Robolectric tests of MainActivity as a whole: starting it brings up MyApp with the crash
 * reporter, lists every catalogue tone, logs that no ad is available, requests audio focus and
 * registers one storage-permission receiver, while destroying it unregisters the receivers and
 * abandons that same focus request. Drawer items switch screens or start outside activities, and
 * up returns from the player to home. Each test begins with startMain, which resets the shared
 * MediaPlayerManager.
 */
package com.renvolor.loud

import android.content.Intent
import android.media.AudioManager
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import app.tone.ToneCatalogue
import org.acra.ACRA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Counts receivers registered on the application whose filter has the action, so a receiver
     * registered twice shows as 2.
     */
    private fun receiversFor(activity: MainActivity, action: String) =
        shadowOf(activity.application).registeredReceivers.count { it.intentFilter.hasAction(action) }

    @Test
    fun startsWithCrashReportingAdsAndEveryToneOfTheCatalogue() {
        val controller = startMain()
        val activity = controller.get()
        assertTrue(activity.application is MyApp)
        assertNotNull(ACRA.getErrorReporter())
        // Compared in order against a fresh catalogue list.
        assertEquals(ToneCatalogue.tones().map { it.title }, activity.shownTitles())
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.contains("No ad available") })
        val audio = activity.getSystemService(AudioManager::class.java)
        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
        assertEquals(1, receiversFor(activity, "GetStoragePermission"))

        controller.pause().stop().destroy()
        // After destroy neither permission receiver remains registered.
        assertEquals(0, receiversFor(activity, "GetStoragePermission"))
        assertEquals(0, receiversFor(activity, "GetTonePermission"))
        // The abandoned request must be the one the activity keeps in audioFocusRequest.
        assertEquals(activity.audioFocusRequest, shadowOf(audio).lastAbandonedAudioFocusRequest)
    }

    @Test
    fun drawerOpensEachScreenAndUpGoesBack() {
        val activity = startMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)

        // Opened without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        activity.open(R.id.nav_favorites)
        // The host draws nothing, so the drawer's closing slide is stepped here as a frame would.
        repeat(50) { idle(); drawer.computeScroll() }
        assertEquals(R.id.nav_favorites, navController.currentDestination!!.id)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // On the favourites screen the toolbar shows the drawer toggle.
        assertEquals("Open navigation drawer", toolbar.navigationContentDescription)

        activity.open(R.id.nav_player)
        assertEquals(R.id.nav_player, navController.currentDestination!!.id)
        // The player screen writes its label into the text_home view.
        assertEquals("Player", activity.findViewById<TextView>(R.id.text_home).text)
        // On the player the toolbar shows an up button instead of the drawer toggle.
        assertEquals("Navigate up", toolbar.navigationContentDescription)
        // True means navigation handled up; the idle lets the back transition finish.
        assertTrue(activity.onSupportNavigateUp())
        idle(1000)
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        // Only the list now shown listens for permission results.
        assertEquals(1, receiversFor(activity, "StoragePermissionGranted"))
        assertEquals(1, receiversFor(activity, "TonePermissionGranted"))
    }

    @Test
    fun rateAndPrivacyOpenTheirPagesAndShareSendsTheStoreLink() {
        val activity = startMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START, false)
        val store = "https://play.google.com/store/apps/details?id=com.renvolor.loud"

        activity.open(R.id.nav_rate)
        // Each of these items shows a toast with its label before starting its intent.
        assertEquals("Rate app", ShadowToast.getTextOfLatestToast())
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(store, rate.dataString)

        activity.open(R.id.nav_privacy)
        assertEquals("Open privacy policy", ShadowToast.getTextOfLatestToast())
        assertEquals("https://app-privacy.example/privacy-policy.html", shadowOf(activity).nextStartedActivity.dataString)

        activity.open(R.id.nav_share)
        assertEquals("Share app", ShadowToast.getTextOfLatestToast())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Send To", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the plain-text send intent that carries the store link.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT))
        // Unlike a screen item, these items leave the drawer open.
        assertTrue(drawer.isDrawerOpen(Gravity.START))
    }
}
