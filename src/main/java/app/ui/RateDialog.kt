/*
 * Shows the rate prompt as a modal dialog and reports the user's choice as a RateDialogResult
 * through onRateDialogDismissed.
 */
package app.ui

import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Modifier
import app.theme.dialogShape as DialogShape

@Composable
fun RateDialog(
    modifier: Modifier = Modifier,
    onRateDialogDismissed: (RateDialogResult) -> Unit
) {
    // A back press dismisses with NOT_NOW through onDismissRequest, while taps outside are
    // ignored, so the prompt cannot close without a result.
    val dialogProperties = DialogProperties(
        dismissOnBackPress = true,
        dismissOnClickOutside = false
    )
    // The dialog stays visible while this composable is in composition, so the callback has to
    // stop showing it.
    Dialog(
        onDismissRequest = { onRateDialogDismissed(RateDialogResult.NOT_NOW) },
        properties = dialogProperties
    ) {
        // The caller's modifier is clipped to the same dialog shape that RateDialogContent paints
        // its background with.
        Surface(
            modifier = modifier.clip(DialogShape),
            color = MaterialTheme.colorScheme.surface,
            content = RateDialogContent(onRateDialogDismissed).content
        )
    }
}
