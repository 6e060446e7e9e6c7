// Stand-in for the Google Mobile Ads SDK's AdSize, which is not rebuilt here.
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}
