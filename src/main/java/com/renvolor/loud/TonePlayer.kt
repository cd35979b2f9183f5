/*
 * Plays tones from ToneCatalogue one at a time through the shared MediaPlayerManager, starting at
 * the index passed in the launching intent. currentIndex selects the tone that updateDisplay shows
 * and startPlayback plays. Button taps go through onClick, which can move to another tone with
 * wrap-around, toggle pause and resume, stop playback, switch repeat on or off, or flip a
 * favourite flag kept per title in shared preferences. Progress comes from a main-looper Handler
 * that posts a ProgressTicker, and updateProgress draws the position. onCreate loads a banner ad
 * and an interstitial ad; onStop stops playback, shows the interstitial and detaches the
 * completion listener, and onRestart attaches it again.
 */
package com.renvolor.loud

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.tone.ToneCatalogue

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import tone.playback.PlaybackCompleteListener
import tone.playback.ProgressTicker
import app.tone.ToneModel
import app.player.AlphaResetRunnable
import app.player.MediaPlayerManager

class TonePlayer : AppCompatActivity(), View.OnClickListener {

    lateinit var totalDurationText : TextView
    lateinit var previousButton : ViewGroup
    lateinit var repeatButton : ViewGroup
    lateinit var repeatIcon : ImageView
    lateinit var playPauseButton : ViewGroup
    lateinit var playPauseIcon : ImageView
    lateinit var stopButton : ViewGroup
    lateinit var nextButton : ViewGroup
    /**
     * Only changes the repeat icon's tint here; this class never reads it.
     */
    var repeatEnabled = false;
    /**
     * Created once in onCreate and kept so that onStop and onRestart can remove and re-add the
     * same instance.
     */
    var playerListener: MediaPlayerManager.CompletionCallback? = null;
    /**
     * Replaced on each startPlayback; resetProgress uses the current pair to cancel a pending
     * tick.
     */
    var progressHandler : Handler? = null;
    var progressRunnable : Runnable? = null;
    /**
     * Set here to mirror the state this screen last asked MediaPlayerManager for; togglePlayPause
     * itself checks the manager's own flags.
     */
    var playing = false;

    lateinit var adView : AdView;
    /**
     * Stays null until the load callback in onCreate succeeds, so onStop shows nothing if loading
     * failed or is still running.
     */
    var interstitialAd: InterstitialAd? = null;
    var logTag = "MainActivity";

    var models = ArrayList<ToneModel>()
    /**
     * Index into models; any path that changes it wraps it back into 0 until size - 1.
     */
    var currentIndex = 0;

    lateinit var titleText : TextView
    lateinit var heartIcon : ImageView
    lateinit var albumImage : ImageView
    lateinit var seekBar : SeekBar
    lateinit var timePassedText : TextView

    fun updateDisplay() {
        titleText.text = models[currentIndex].title
        // Favourites are booleans keyed by tone title, so two tones with the same title share one
        // heart state.
        val sharedPref = this.getSharedPreferences("iRingTones", Context.MODE_PRIVATE);
        val heart = sharedPref.getBoolean(models[currentIndex].title, false);
        if (heart) {
            heartIcon.setImageResource(R.drawable.heart2);
        } else {
            heartIcon.setImageResource(R.drawable.heart1);
        }
        if (models[currentIndex].image.isNotEmpty()) {
            // Image names are drawable resources; drop the file extension
            val img = "android.resource://" + this.packageName + "/drawable/" + models[currentIndex].image.split(".")[0];
            val uri = Uri.parse(img);
            Log.e("tag", "uri: " + uri);
            // Clearing first makes the ImageView reload even when the new URI equals the one it
            // already shows.
            albumImage.setImageURI(null);
            albumImage.setImageURI(uri);
        }
        else {
            albumImage.setImageResource(R.drawable.icon)
        }
        totalDurationText.text = models[currentIndex].duration;
    }

    fun playNext() {
        stopPlayback();
        currentIndex += 1;
        // With 5 tones, index 4 becomes 5 here and wraps to 0.
        if (currentIndex >= models.size) {
            currentIndex = 0;
        }
        updateDisplay();
        togglePlayPause();
    }

    fun togglePlayPause() {
        // Three cases: a playing tone pauses, a paused tone resumes from where it stopped, and
        // anything else starts the current tone from the beginning.
        if (MediaPlayerManager.playing) {
            MediaPlayerManager.pause();
            playPauseIcon.setImageResource(R.drawable.play_tone);
            playing = false;
        } else if (MediaPlayerManager.paused) {
            MediaPlayerManager.resume();
            playPauseIcon.setImageResource(R.drawable.pause_tone);
            playing = true;
        } else {
            startPlayback();
        }
    }

    fun startPlayback() {
        // Cancels the old ticker through the old handler before both fields are replaced below;
        // without this, the earlier ticker would keep firing unreachable.
        resetProgress();
        MediaPlayerManager.play(this, models[currentIndex], currentIndex);
        playPauseIcon.setImageResource(R.drawable.pause_tone);
        resetProgress();
        playing = true;
        progressHandler = Handler(Looper.getMainLooper());
        progressRunnable = ProgressTicker(this);
        // The first tick is due one second from now, and updateProgress draws the starting
        // position right away.
        progressHandler!!.postDelayed(progressRunnable!!, 1000)
        updateProgress();
    }

    fun resetProgress() {
        playing = false;
        // Requires progressRunnable to be set whenever progressHandler is; startPlayback always
        // sets both together.
        progressHandler?.removeCallbacks(progressRunnable!!);
        seekBar.progress = 0;
        timePassedText.text = "00:00";
    }

    fun stopPlayback() {
        MediaPlayerManager.stop();
        playPauseIcon.setImageResource(R.drawable.play_tone);
        resetProgress();
    }

    fun updateProgress() {
        var progress : Int;
        // The position is read only while a tone is loaded. It is also copied into pausedPosition,
        // so a later resume has a recent position.
        if (MediaPlayerManager.playing || MediaPlayerManager.paused) {
            progress = MediaPlayerManager.player.currentPosition;
            MediaPlayerManager.pausedPosition = progress;
        } else {
            progress = 0;
        }

        val milliseconds : Long = progress.toLong();
        // For 125000 ms this gives 125 % 60 = 5 seconds and 2 minutes, shown as "02:05". Minutes
        // wrap at 60, so 62 min 5 s also shows "02:05".
        val seconds = milliseconds / 1000 % 60
        val minutes = milliseconds / (1000 * 60) % 60
        val min = String.format("%02d", minutes)
        val sec = String.format("%02d", seconds)
        timePassedText.text = min + ":" + sec;
        Log.e("tag", "progress: " + (progress / 1000));
        // The seek bar counts whole seconds, 125 for the example above.
        seekBar.progress = (progress / 1000);
    }

    override fun onClick(v: View) {
        // Dims the tapped view as touch feedback; AlphaResetRunnable is posted to run on it 100 ms
        // later.
        v.alpha = 0.5f;
        Handler(Looper.getMainLooper()).postDelayed(AlphaResetRunnable(v), 100);
        if (v.id == R.id.heart) {
            val sharedPref = this.getSharedPreferences("iRingTones", Context.MODE_PRIVATE);
            val heart = sharedPref.getBoolean(models[currentIndex].title, false);
            // Flips the stored value and then sets the icon to match; apply() writes to disk in
            // the background.
            if (!heart) {
                sharedPref.edit().putBoolean(models[currentIndex].title, true).apply();
                heartIcon.setImageResource(R.drawable.heart2);
            } else {
                sharedPref.edit().putBoolean(models[currentIndex].title, false).apply();
                heartIcon.setImageResource(R.drawable.heart1);
            }
        } else if (v.id == R.id.previous) {
            // Same order as playNext: stop first, then move the index, redraw, and start the tone
            // now selected.
            stopPlayback();
            currentIndex -= 1;
            // Going back from index 0 gives -1, which wraps to the last tone, models.size - 1.
            if (currentIndex < 0) {
                currentIndex = models.size - 1;
            }
            updateDisplay();
            togglePlayPause();
        } else if (v.id == R.id.repeat) {
            repeatEnabled = !repeatEnabled;
            if (repeatEnabled) {
                repeatIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                repeatIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        } else if (v.id == R.id.playPause) {
            togglePlayPause()
        } else if (v.id == R.id.stop) {
            stopPlayback();
        } else if (v.id == R.id.next) {
            playNext();
        }
    }

    /**
     * A single shared completion listener that does nothing; ads are requested without waiting for
     * it.
     */
    object InitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tone_player)

        // Ad setup starts here, and both loads below run asynchronously, so the player UI does not
        // wait on them.
        MobileAds.initialize(this, InitListener)

        adView = findViewById(R.id.adView);
        val adRequest = AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The callback parameter shadows the field, so the qualified this@TonePlayer is needed to
        // store the loaded ad.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(logTag, adError.toString());
                interstitialAd = null;
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(logTag, "loaded.");
                this@TonePlayer.interstitialAd = interstitialAd;
            }
        })

        // Views must be bound before updateDisplay runs, because every view field is lateinit and
        // would throw if read unset.
        models = ToneCatalogue.tones();
        // The intent can pass a starting position under "index"; without it, playback starts at
        // the first tone.
        currentIndex = this.intent.getIntExtra("index", 0);

        titleText = findViewById(R.id.title);
        heartIcon = findViewById(R.id.heart);
        albumImage = findViewById(R.id.image);
        seekBar = findViewById(R.id.seekbar);
        timePassedText = findViewById(R.id.timePassed);
        totalDurationText = findViewById(R.id.totalDuration);
        previousButton = findViewById(R.id.previous);
        repeatButton = findViewById(R.id.repeat);
        repeatIcon = findViewById(R.id.repeatImg);
        playPauseButton = findViewById(R.id.playPause);
        playPauseIcon = findViewById(R.id.playPauseImg);
        stopButton = findViewById(R.id.stop);
        nextButton = findViewById(R.id.next);

        heartIcon.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        heartIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        updateDisplay();
        playerListener = PlaybackCompleteListener(this);
        // Registered before startPlayback, so the manager can call back for the very first tone.
        MediaPlayerManager.listeners.add(playerListener!!);
        startPlayback();
    }

    override fun onDestroy() {
        // Only defers to the superclass; listener cleanup happens in onStop.
        super.onDestroy()

    }

    override fun onStop() {
        super.onStop();
        // Cancels the progress ticker so it stops updating this screen while it is hidden.
        resetProgress();
        MediaPlayerManager.stop();
        // Sets the play icon so the screen shows a stopped state if the user comes back.
        playPauseIcon.setImageResource(R.drawable.play_tone);
        // Show the loaded interstitial when leaving the player
        interstitialAd?.show(this);
        // Unregisters the listener added in onCreate so the manager no longer calls back into this
        // activity; onRestart adds it back.
        MediaPlayerManager.removeListener(playerListener);
    }

    /**
     * Counterpart to onStop's removal; onRestart runs only after onCreate, which has already set
     * playerListener, so the non-null assertion holds.
     */
    override fun onRestart() {
        super.onRestart();
        MediaPlayerManager.addListener(playerListener!!);
    }
}
