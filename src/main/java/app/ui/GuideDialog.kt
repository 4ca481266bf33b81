/*
 * Builds the in-app guide panel as a Compose surface clipped to the shared dialog shape: a title
 * strip in inverted colours, guide text with the app name filled in, and one button. The caller
 * controls whether the panel is shown; the button only calls onDismissRequest.
 */
package app.ui

import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannolin.bestringtonesfreedownload.R
import app.theme.dialogShape

@Composable
fun GuideDialog(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
) {
    // The clip is chained after the caller's modifier, so any size or padding the caller passes is
    // applied before the corners are cut.
    Surface(
        modifier = modifier.clip(dialogShape),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Title bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(MaterialTheme.colorScheme.onSurface),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.widget_title_guide),
                    color = MaterialTheme.colorScheme.inverseOnSurface,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(18.dp))

            // The guide string is a format resource whose single argument is the app name, and
            // LinkText takes an android.view.Gravity constant rather than a Compose TextAlign.
            LinkText(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                stringResource(R.string.widget_text_guide, stringResource(R.string.app_name)),
                MaterialTheme.colorScheme.onSurface,
                textAlign = Gravity.START
            )
            // The 16 dp spacers on either side plus weight(1f) let the button stretch across the
            // row while keeping equal side margins.
            Row(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.width(16.dp))
                Button(
                    onClick = onDismissRequest,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    ),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                MaterialTheme.colorScheme.onSurface,
                                MaterialTheme.colorScheme.onSurface
                            )
                        )
                    )
                ) {
                    Text(text = stringResource(R.string.ok))
                }
                Spacer(modifier = Modifier.width(16.dp))
            }
            // This spacer leaves a small gap below the button so it does not touch the clipped
            // bottom edge.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
