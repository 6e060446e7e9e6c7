// Stand-in for the Google Mobile Ads SDK's AdView, which is not rebuilt here: it fetches and shows
// no ad, and only logs each request that reaches it.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    fun setAdSize(adSize: AdSize) {
    }

    fun setAdUnitId(adUnitId: String) {
    }

    fun loadAd(adRequest: AdRequest) {
        Log.i("AdView", "loadAd")
    }
}
