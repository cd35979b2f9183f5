package com.renvolor.loud.fragment

import android.content.Context

/**
 * Favourites are stored in the "iRingTones" preferences under the tone's title; a missing title
 * is not a favourite.
 */
fun Context.isFavorite(title: String): Boolean =
    getSharedPreferences("iRingTones", Context.MODE_PRIVATE).getBoolean(title, false)
