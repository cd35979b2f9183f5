// Stand-in for the ad SDK, which cannot be had here: it behaves as a device with no ad service.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** Initialisation has nothing to set up, so it completes at once. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Called synchronously, unlike the real SDK.
        listener.onInitializationComplete(InitializationStatus())
    }
}
