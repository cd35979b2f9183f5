/*
 * Robolectric tests that a heart tapped in a list row and one tapped in TonePlayer mark the same
 * tone, and that the favourites screen lists exactly the marked tones in catalogue order. heart2
 * is the filled icon and heart1 the empty one.
 */
package com.renvolor.loud

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    /**
     * Starts a TonePlayer on the given tone, taps its heart and finds the view again to read it
     * after the click.
     */
    private fun tapPlayerHeart(index: Int): ImageView {
        val player = startPlayer(index).get()
        player.findViewById<ImageView>(R.id.heart).performClick()
        return player.findViewById(R.id.heart)
    }

    @Test
    fun heartsFromTheListAndThePlayerFillTheFavoritesScreen() {
        val activity = startMain().get()
        activity.tap(0, R.id.heart)
        activity.tap(2, R.id.heart)
        assertEquals(R.drawable.heart2, activity.row(0).imageOf(R.id.heart))
        assertEquals(R.drawable.heart1, activity.row(1).imageOf(R.id.heart))

        val heart = tapPlayerHeart(1)
        assertEquals(R.drawable.heart2, shadowOf(heart.drawable).createdFromResId)
        val primary = ContextCompat.getColor(activity, R.color.colorPrimary)
        // The player's filled heart is tinted with colorPrimary through SRC_IN.
        assertEquals(PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_IN), heart.colorFilter)

        activity.open(R.id.nav_favorites)
        // Rows 0 and 2 were marked from the list and row 1 from the player, yet they show in
        // catalogue order.
        assertEquals(listOf("Loud Bell", "Loud Siren", "Beep Alarm"), activity.shownTitles())

        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        navController.navigate(R.id.nav_player)
        idle(1000)
        navController.popBackStack()
        idle(1000)
        // Going to the player and back rebuilds the same favourites list.
        assertEquals(listOf("Loud Bell", "Loud Siren", "Beep Alarm"), activity.shownTitles())
    }

    @Test
    fun unmarkingFromTheListOrThePlayerDropsTheTone() {
        val activity = startMain().get()
        for (row in 0..2) activity.tap(row, R.id.heart)
        // A second tap on a heart unmarks it.
        activity.tap(1, R.id.heart)
        assertEquals(R.drawable.heart1, activity.row(1).imageOf(R.id.heart))
        activity.open(R.id.nav_favorites)
        assertEquals(listOf("Loud Bell", "Beep Alarm"), activity.shownTitles())

        assertEquals(R.drawable.heart1, shadowOf(tapPlayerHeart(0).drawable).createdFromResId)
        activity.open(R.id.nav_home)
        // The favourites screen is opened again so it reads the change made in the player.
        activity.open(R.id.nav_favorites)
        assertEquals(listOf("Beep Alarm"), activity.shownTitles())
    }

    @Test
    fun withNoFavoritesTheScreenIsAnEmptyList() {
        val activity = startMain().get()
        activity.open(R.id.nav_favorites)
        assertEquals(0, activity.adapter.itemCount)
        assertEquals(emptyList<String>(), activity.shownTitles())
    }
}
