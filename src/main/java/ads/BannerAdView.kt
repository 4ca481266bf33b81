package ads

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.ads.AdManager

/**
 * The banner under a screen's content. While ads are not enabled there is no banner and an empty
 * view takes its place.
 */
@Composable
fun BannerAdView() {
    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { context -> AdManager.loadBanner(context) ?: View(context) }
    )
}
