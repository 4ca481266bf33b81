/*
 * Preview body showing RateDialog with a no-op callback, so choices do nothing.
 */
package app.ui

import androidx.compose.runtime.Composable

internal object RateDialogPreviewContent {
    val content: @Composable () -> Unit = {
        RateDialog(onRateDialogDismissed = {})
    }
}
