// Stand-in for the ironSource SDK ad data types (com.ironsource.mediationsdk.adunit.adapter.utility)
// used by the native ad callbacks: only the members AdManager reads.
package com.ironsource.mediationsdk.adunit.adapter.utility

import android.graphics.drawable.Drawable
import android.net.Uri

class AdInfo(val adUnit: String?) {
    override fun toString() = "AdInfo($adUnit)"
}

class NativeAdDataImage(val drawable: Drawable?, val uri: Uri?)
