// Stand-in for the Google Mobile Ads SDK's AdRequest, which is not rebuilt here.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
