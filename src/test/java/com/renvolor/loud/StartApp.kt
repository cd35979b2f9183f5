package com.renvolor.loud

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does (MyApp, then MainActivity) with Robolectric as the host, prints
 * what the home screen shows and saves a screenshot to target/home.png. It asserts nothing and is
 * not part of the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs work posted during setup so the list has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Application: " + activity.application.javaClass.name)
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Titles of every drawer item in menu order.
        println("Drawer: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("Tone: " + row.findViewById<TextView>(R.id.title).text + " | " +
                row.findViewById<TextView>(R.id.duration).text)
        }
        // The qualifiers make the screen 360x640 dp at xhdpi, twice as many pixels: 720x1280.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw real pixels.
        root.draw(Canvas(bitmap))
        val file = File("target/home.png")
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
