/*
 * Preview body that renders StoreLink on its own, for MoreAppsComposables.previewLambda.
 */
package app.ui

import androidx.compose.runtime.Composable

internal object MoreAppsPreviewContent {
    val content: @Composable () -> Unit = {
        StoreLink()
    }
}
