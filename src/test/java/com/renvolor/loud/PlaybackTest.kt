/*
 * Robolectric tests of playback from the tone rows: MediaPlayerManager keeps one player, a second
 * tap pauses, a tap on another row releases the old player and starts the new tone, and the
 * adapter's selectedPosition, each model's playing flag and the row icons follow. It also covers a
 * tone reaching its end, leaving the screen, a tone with no raw resource and audio focus changes.
 */
package com.renvolor.loud

import android.media.AudioManager
import android.view.View
import app.player.MediaPlayerManager
import app.tone.ToneModel
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private fun icons(activity: MainActivity) = (0 until 4).map { activity.row(it).imageOf(R.id.playPause) }

    @Test
    fun playPauseAndSwitchFromTheList() {
        val activity = startMain().get()
        activity.tap(0, R.id.playPause)
        // Kept so the test can check that switching tones releases this player.
        val first = MediaPlayerManager.player
        assertTrue(MediaPlayerManager.playing)
        assertTrue(MediaPlayerManager.player.isPlaying)
        assertEquals(R.raw.loud_bell, shadowOf(MediaPlayerManager.player).sourceResId)
        assertEquals(listOf(R.drawable.pause_tone, R.drawable.play_tone, R.drawable.play_tone, R.drawable.play_tone), icons(activity))

        // A second tap on the playing row pauses it rather than stopping it.
        activity.tap(0, R.id.playPause)
        assertTrue(MediaPlayerManager.paused)
        assertFalse(MediaPlayerManager.player.isPlaying)
        assertEquals(R.drawable.play_tone, activity.row(0).imageOf(R.id.playPause))

        activity.tap(0, R.id.playPause)
        activity.tap(1, R.id.playPause)
        assertEquals(R.raw.loud_siren, shadowOf(MediaPlayerManager.player).sourceResId)
        // END means the first player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertEquals(1, activity.adapter.selectedPosition)
        assertEquals(listOf(false, true, false, false), activity.adapter.models.map { it.playing })
        assertEquals(listOf(R.drawable.play_tone, R.drawable.pause_tone, R.drawable.play_tone, R.drawable.play_tone), icons(activity))
    }

    /** MediaPlayer.create has prepared the tone already: the tap itself starts it, with no second preparation. */
    @Test
    fun aTappedToneIsPlayingOnceTheTapIsHandled() {
        val activity = startMain().get()
        // Clicked without tap(), so no looper time passes before the check.
        activity.row(0).findViewById<View>(R.id.playPause).performClick()
        assertTrue(MediaPlayerManager.player.isPlaying)
    }

    @Test
    fun aToneThatEndsResetsItsRow() {
        val activity = startMain().get()
        activity.tap(2, R.id.playPause)
        // startMain makes every tone 3000 ms long, so 3500 ms is past its end.
        idle(3500)
        assertFalse(MediaPlayerManager.playing)
        assertFalse(activity.adapter.models[2].playing)
        // -1 means no row is selected.
        assertEquals(-1, activity.adapter.selectedPosition)
        assertEquals(R.drawable.play_tone, activity.row(2).imageOf(R.id.playPause))
    }

    @Test
    fun leavingTheScreenStopsPlaybackAndAMissingToneDoesNotCrash() {
        val controller = startMain()
        val activity = controller.get()
        activity.tap(0, R.id.playPause)
        // Pausing the activity ends playback.
        controller.pause()
        assertFalse(MediaPlayerManager.playing)
        assertFalse(MediaPlayerManager.player.isPlaying)

        controller.resume()
        activity.tap(1, R.id.heart)
        activity.open(R.id.nav_favorites)
        // Siren is the only favourite, so row 0 of this screen plays loud_siren.
        activity.tap(0, R.id.playPause)
        assertEquals(R.raw.loud_siren, shadowOf(MediaPlayerManager.player).sourceResId)
        controller.pause()
        assertFalse(MediaPlayerManager.player.isPlaying)

        // As on a device, a tone with no raw resource (id 0) cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://${activity.packageName}/0"), IOException("no such tone"))
        // play must not throw for this tone, and the player is left not playing.
        MediaPlayerManager.play(activity, ToneModel("#000000", "#FFFFFF", "", "Gone", "gone.mp3", "00:01"), 0)
        assertFalse(MediaPlayerManager.player.isPlaying)
    }

    @Test
    fun audioFocusPausesAndResumesOnlyAPausedTone() {
        val activity = startMain().get()
        activity.tap(0, R.id.playPause)
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(MediaPlayerManager.paused)
        // Regaining focus resumes the tone paused by the transient loss.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(MediaPlayerManager.player.isPlaying)

        MediaPlayerManager.stop()
        // After stop, regaining focus starts nothing; only a paused tone resumes.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(MediaPlayerManager.player.isPlaying)
    }
}
