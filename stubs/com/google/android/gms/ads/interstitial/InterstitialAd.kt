// Stand-in for the ad SDK, which cannot be had here: it behaves as a device with no ad service.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    abstract fun show(activity: Activity)

    companion object {
        /** No ad is ever available, so every load fails. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Called back synchronously, unlike the real SDK.
            callback.onAdFailedToLoad(LoadAdError("No ad available"))
        }
    }
}
