// Stand-in for the ad SDK, which cannot be had here: it behaves as a device with no ad service.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
