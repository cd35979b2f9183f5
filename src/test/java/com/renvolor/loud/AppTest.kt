package com.renvolor.loud

import b.w.u
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startsWithEveryToneOfTheCatalogue() {
        val activity = startMain().get()
        assertTrue(activity.application is MyApp)
        assertEquals(u.J().map { it.title }, activity.shownTitles())
    }
}
