/*
 * Renders the native ad cached under a key as an inflated NativeAdLayout inside a card, with
 * AdManager handling loading, view setup, binding and destruction. Loading is requested when a key
 * first enters composition, and nothing is drawn until the cache holds an ad. View setup waits for
 * the layout to be attached to a window, while binding runs on every update.
 */
package app.ads

import android.view.LayoutInflater
import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lannolin.bestringtonesfreedownload.R
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout

@Composable
fun renderAd(adKey: String, modifier: Modifier = Modifier, layout: Int = R.layout.native_ad) {

    // Load the ad only if it is not cached yet
    LaunchedEffect(adKey) {
        if (AdManager.nativeAds[adKey] == null) {
            AdManager.loadNativeAd(adKey)
        }
    }

    // Runs when adKey changes or the composable leaves composition, so each key's ad is destroyed
    // along with its card.
    DisposableEffect(adKey) {
        onDispose { AdManager.destroyNativeAd(adKey) }
    }

    // Returns before emitting the card while no ad is cached, so the view code below always has a
    // non-null ad.
    val ad = AdManager.nativeAds[adKey] ?: return

    Card(modifier = Modifier) {

        AndroidView(
            modifier = modifier.height(120.dp).fillMaxWidth(),

            factory = { context ->

                val adView =
                    LayoutInflater.from(context).inflate(layout, null)
                        as NativeAdLayout

                if (adView.isAttachedToWindow) {
                    // Sets up the views at once, since the attach callback would only fire on a
                    // later attach.
                    AdManager.setupNativeAdViews(adView, ad)

                } else {

                    // Set up the views once the layout is attached
                    adView.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {

                            override fun onViewAttachedToWindow(v: View) {
                                // Removing the listener first limits setup to one run per view,
                                // even if the view is detached and attached again.
                                adView.removeOnAttachStateChangeListener(this)
                                AdManager.setupNativeAdViews(adView, ad)
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        }
                    )
                }

                adView
            },

            update = { adView ->
                AdManager.bindNativeAd(adView, ad)
            }
        )
    }
}
