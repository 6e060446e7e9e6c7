// Stand-in for the Google Mobile Ads SDK's MobileAds, which is not rebuilt here: it starts nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}
