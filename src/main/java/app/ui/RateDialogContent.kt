package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.dialogShape as DialogShape
import com.lannolin.bestringtonesfreedownload.R

/**
 * Every button reports its result through onRateDialogDismissed; the dialog stays on screen until
 * the caller stops composing it.
 */
internal class RateDialogContent(private val onRateDialogDismissed: (RateDialogResult) -> Unit) {

    // The shared singleton lambdas are invoked with the current composer.
    val content: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background, DialogShape),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // FillWidth scales the image to the dialog width, so its height follows the drawable's
            // aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.dialog_top_rate_image),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = stringResource(id = R.string.rate_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(32.dp))
            // SpaceEvenly leaves equal gaps around both buttons, with the positive choice first
            // and the negative second.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Each tap fires the callback, so repeated taps before the caller removes the
                // dialog report the result again.
                IconButton(
                    onClick = {
                        onRateDialogDismissed(RateDialogResult.POSITIVE)
                    }
                ) {
                    // The Int argument is passed as 0.
                    RateDialogComposables.thumbUpIcon(currentComposer, 0)
                }
                IconButton(
                    onClick = {
                        onRateDialogDismissed(RateDialogResult.NEGATIVE)
                    }
                ) {
                    RateDialogComposables.thumbDownIcon(currentComposer, 0)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The divider separates the rating choices from the NOT_NOW action below it.
            HorizontalDivider(color = MaterialTheme.colorScheme.primary)
            TextButton(
                onClick = {
                    onRateDialogDismissed(RateDialogResult.NOT_NOW)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
            ) {
                // Passes the TextButton's RowScope because notNowButton expects a row receiver as
                // its first argument.
                RateDialogComposables.notNowButton(this, currentComposer, 0)
            }
        }
    }
}
