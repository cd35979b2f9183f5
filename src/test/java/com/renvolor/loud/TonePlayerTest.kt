/*
 * Drives the tone list screen and TonePlayer under Robolectric and checks their views, the intent
 * that opens a tone, and the shared MediaPlayerManager state. The tests cover filtering and
 * opening a row, next and previous wrap-around, what follows a tone's end with repeat on and off,
 * progress, pause, stop and leaving the screen. MediaPlayerManager is a singleton read across
 * steps, and each check comes after idle so that posted work has run. Catalogue positions, as the
 * assertions show: 0 Loud Bell, 1 Loud Siren, 2 Beep Alarm, 3 Soft Chime.
 */
package com.renvolor.loud

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.player.MediaPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TonePlayerTest {
    private fun TonePlayer.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun TonePlayer.press(id: Int) {
        findViewById<android.view.View>(id).performClick()
        // Running idle after the click lets work posted by the click finish before any view is
        // read.
        idle()
    }
    private fun TonePlayer.image(id: Int) = window.decorView.imageOf(id)
    /**
     * Null while the player is not playing, so comparing against a raw resource id also checks
     * that playback is running.
     */
    private fun playingRaw() = shadowOf(MediaPlayerManager.player).sourceResId.takeIf { MediaPlayerManager.player.isPlaying }

    @Test
    fun aRowOfAFilteredListOpensItsToneAndPlaysIt() {
        val main = startMain().get()
        // Filtering by "i" keeps two titles, and row 1 ("Soft Chime") sends index 3, its catalogue
        // position rather than its position in the filtered list.
        assertEquals(listOf("Loud Siren", "Soft Chime"), main.search("i"))
        main.row(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TonePlayer::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("index", -1))

        val player = Robolectric.buildActivity(TonePlayer::class.java, intent).setup().get()
        assertEquals("Soft Chime", player.text(R.id.title))
        assertEquals("00:03", player.text(R.id.totalDuration))
        assertEquals(R.drawable.icon, player.image(R.id.image))
        assertEquals(R.drawable.heart1, player.image(R.id.heart))
        assertEquals(R.raw.soft_chime, playingRaw())
    }

    @Test
    fun nextAndPreviousWrapAroundTheCatalogue() {
        startMain()
        val player = startPlayer(3).get()
        // From 3, next wraps to 0, and previous then wraps back to 3 and moves on to 2.
        player.press(R.id.next)
        assertEquals("Loud Bell", player.text(R.id.title))
        assertEquals(R.raw.loud_bell, playingRaw())
        player.press(R.id.previous)
        assertEquals("Soft Chime", player.text(R.id.title))
        player.press(R.id.previous)
        assertEquals("Beep Alarm", player.text(R.id.title))
        assertEquals(R.raw.beep_alarm, playingRaw())
    }

    @Test
    fun anEndedToneRepeatsOrTheNextOnePlays() {
        startMain()
        val player = startPlayer(0).get()
        player.press(R.id.repeat)
        val primary = ContextCompat.getColor(player, R.color.colorPrimary)
        val repeatImg = player.findViewById<ImageView>(R.id.repeatImg)
        assertEquals(PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_IN), repeatImg.colorFilter)
        val first = MediaPlayerManager.player
        // 3100 ms passes the 00:03 shown for a tone; with repeat on, the same title restarts on a
        // new player instance.
        idle(3100)
        assertNotSame(first, MediaPlayerManager.player)
        assertEquals("Loud Bell", player.text(R.id.title))
        assertEquals(R.raw.loud_bell, playingRaw())

        player.press(R.id.repeat)
        val gray = ContextCompat.getColor(player, R.color.gray)
        assertEquals(PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN), repeatImg.colorFilter)
        // With repeat off, the end of tone 0 advances to tone 1.
        idle(3100)
        assertEquals("Loud Siren", player.text(R.id.title))
        assertEquals(R.raw.loud_siren, playingRaw())
    }

    @Test
    fun progressPauseResumeAndStop() {
        startMain()
        val player = startPlayer(1).get()
        idle(2050)
        // Each tick shows the whole seconds played so far, which the manager keeps for a resume.
        val seconds = MediaPlayerManager.pausedPosition / 1000
        assertTrue(seconds >= 1)
        // The "00:0" prefix only matches when seconds has a single digit, for example 2050 ms
        // giving 2 and "00:02".
        assertEquals("00:0$seconds", player.text(R.id.timePassed))
        assertEquals(seconds, player.findViewById<SeekBar>(R.id.seekbar).progress)

        player.press(R.id.playPause)
        assertTrue(MediaPlayerManager.paused)
        assertEquals(R.drawable.play_tone, player.image(R.id.playPauseImg))
        player.press(R.id.playPause)
        assertEquals(R.raw.loud_siren, playingRaw())

        // Stop resets the time to 00:00, and the next playPause starts the same tone again with
        // the pause image showing.
        player.press(R.id.stop)
        assertFalse(MediaPlayerManager.player.isPlaying)
        assertEquals("00:00", player.text(R.id.timePassed))
        player.press(R.id.playPause)
        assertEquals(R.raw.loud_siren, playingRaw())
        assertEquals(R.drawable.pause_tone, player.image(R.id.playPauseImg))
    }

    @Test
    fun leavingStopsPlaybackAndDropsTheListener() {
        startMain()
        val controller = startPlayer(2)
        val player = controller.get()
        assertTrue(MediaPlayerManager.listeners.contains(player.playerListener))
        // In this build every interstitial load fails, so leaving keeps no ad and starts no
        // activity.
        controller.pause().stop()
        assertFalse(MediaPlayerManager.playing)
        assertFalse(MediaPlayerManager.player.isPlaying)
        assertFalse(MediaPlayerManager.listeners.contains(player.playerListener))
        assertNull(player.interstitialAd)
        assertNull(shadowOf(player).nextStartedActivity)

        // After returning, playback resumes and tone 2 still advances to 3 when it ends, which
        // shows that end-of-tone handling works again.
        controller.restart().resume()
        player.press(R.id.playPause)
        idle(3100)
        assertEquals("Soft Chime", player.text(R.id.title))
        assertEquals(R.raw.soft_chime, playingRaw())
    }
}
