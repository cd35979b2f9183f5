// Stand-in for the ad SDK, which cannot be had here: it behaves as a device with no ad service.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The banner: with no ad service it stays an empty placeholder. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
