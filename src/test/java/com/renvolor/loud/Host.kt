package com.renvolor.loud

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.player.MediaPlayerManager
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import tone.list.ToneAdapter

// Test helpers: start the app's main screen under Robolectric and read or tap its tone list.

/** Runs what is due on the main looper, including a frame, so changed rows are bound again. */
fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The host decodes every tone as 3 s long; MediaPlayerManager lives as long as the process, so it starts clean. */
fun startMain(): ActivityController<MainActivity> {
    // 3000 ms long and prepared with no delay.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    MediaPlayerManager.stop()
    MediaPlayerManager.listeners.clear()
    // FileProvider keeps each authority's folders in a static cache; each test has a new external folder.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Lets posted work and the first frame run so the rows are laid out.
    idle()
    return controller
}

/** Opens the player screen on a tone of the catalogue, as a tap on its row does. */
fun startPlayer(index: Int): ActivityController<TonePlayer> {
    // The index selects a tone in catalogue order.
    val intent = Intent(RuntimeEnvironment.getApplication(), TonePlayer::class.java).putExtra("index", index)
    return Robolectric.buildActivity(TonePlayer::class.java, intent).setup()
}

val MainActivity.list: RecyclerView get() = findViewById(R.id.recyclerView)
val MainActivity.adapter: ToneAdapter get() = list.adapter as ToneAdapter

/**
 * Child position equals adapter position only while every row fits on screen without scrolling.
 */
fun MainActivity.row(position: Int): View = list.getChildAt(position)

fun MainActivity.shownTitles(): List<String> =
    (0 until list.childCount).map { row(it).findViewById<TextView>(R.id.title).text.toString() }

val MainActivity.searchView: SearchView
    get() = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView

/** Types the whole query into the toolbar's search field and returns the titles then shown. */
fun MainActivity.search(query: String): List<String> {
    // Passing false changes the filter without submitting the query.
    searchView.setQuery(query, false)
    idle()
    return shownTitles()
}

fun MainActivity.tap(position: Int, id: Int) {
    row(position).findViewById<View>(id).performClick()
    // Idling lets the rebound rows show the tap's result.
    idle()
}

/** Picks a drawer item as a tap would, and lets the screen change. */
fun MainActivity.open(item: Int) {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    // 1000 ms lets the fragment transition finish.
    idle(1000)
}

/**
 * The resource id the drawable was made from, so images compare as ids.
 */
fun View.imageOf(id: Int): Int = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
