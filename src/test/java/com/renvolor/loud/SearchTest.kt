/*
 * Robolectric tests of the toolbar search: it filters the list now shown by title, ignoring case,
 * on home and on favourites alike, a SearchTone broadcast restores the full list, and changing the
 * filter stops any playing tone.
 */
package com.renvolor.loud

import android.content.Intent
import app.player.MediaPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun typingFiltersTheHomeListIgnoringCase() {
        val activity = startMain().get()
        assertEquals("Search tone...", activity.searchView.queryHint)
        assertEquals(listOf("Loud Bell"), activity.search("BELL"))
        // A query matches any part of the title.
        assertEquals(listOf("Loud Bell", "Loud Siren"), activity.search("loud"))
    }

    @Test
    fun noMatchEmptiesTheListAndClearingRestoresIt() {
        val activity = startMain().get()
        assertEquals(emptyList<String>(), activity.search("xyz"))
        assertEquals(4, activity.search("").size)

        activity.search("chime")
        // The broadcast restores all tones even though chime was the last query.
        activity.sendBroadcast(Intent("SearchTone"))
        idle()
        assertEquals(4, activity.shownTitles().size)

        activity.tap(0, R.id.heart)
        activity.tap(2, R.id.heart)
        activity.open(R.id.nav_favorites)
        assertEquals(listOf("Beep Alarm"), activity.search("alarm"))
        // On favourites the filter only covers favourites, and Siren is not one.
        assertEquals(emptyList<String>(), activity.search("siren"))
        assertEquals(listOf("Loud Bell", "Beep Alarm"), activity.search(""))
    }

    @Test
    fun aPlayingToneIsStoppedWhenTheFilterChanges() {
        val activity = startMain().get()
        activity.tap(1, R.id.playPause)
        activity.search("siren")
        assertFalse(MediaPlayerManager.playing)
        assertFalse(MediaPlayerManager.player.isPlaying)
        assertEquals(-1, activity.adapter.selectedPosition)
        assertFalse(activity.adapter.models.any { it.playing })
        // Row 0 is now Siren, the only match.
        assertEquals(R.drawable.play_tone, activity.row(0).imageOf(R.id.playPause))

        // Only this tap's callback is left to run when the tone ends.
        activity.tap(0, R.id.playPause)
        idle(3500)
        // Row 0 of the filtered list is reset when its tone ends.
        assertFalse(activity.adapter.models[0].playing)
        assertEquals(R.drawable.play_tone, activity.row(0).imageOf(R.id.playPause))
    }
}
