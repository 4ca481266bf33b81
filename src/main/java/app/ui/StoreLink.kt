/*
 * Shows a full-width clickable card that opens a fixed store URL through the composition's
 * UriHandler. The card's body comes from MoreAppsCardContent.content.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

@Composable
internal fun StoreLink() {
    // This is read during composition because a CompositionLocal cannot be read inside the click
    // lambda.
    val uriHandler = LocalUriHandler.current
    // Padding comes before aspectRatio, so the ratio applies to the inner box. At 360 dp wide, the
    // card is about 74 dp tall.
    val modifier = Modifier
        .padding(vertical = 6.dp)
        .fillMaxWidth()
        .aspectRatio(4.852f)
    Card(
        modifier = modifier.clickable { openStoreUrl(uriHandler) },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
        ),
        content = MoreAppsCardContent.content
    )
}

// Opens the developer page in the store.
private fun openStoreUrl(uriHandler: UriHandler) {
    val myDevelopersStoreUrl = "https://play.google.com/store/apps/dev?id=1234567890123456789"
    // The handler passes the URI to the platform, which picks an app to open it.
    uriHandler.openUri(myDevelopersStoreUrl)
}
