/*
 * Draws one list row for a ringtone. On the left is a 50dp tap target: a spinner while the status
 * is LOADING, otherwise an equalizer animation that runs only while the status is PLAYING. Next
 * come the title and the display name, then a details button. Tapping the card body or the details
 * button calls onRingtoneDetailsClick. Tapping the spinner or the animation calls
 * onRingtonePlayStopClick. The row keeps no state of its own; everything shown comes from the
 * passed Ringtone, so the caller changes it by passing a ringtone with a new status.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.model.Ringtone
import app.permission.PlaybackState
import com.lannolin.bestringtonesfreedownload.R
import com.lannolin.bestringtonesfreedownload.data.getDisplayName

@Composable
fun RingtoneCard(
    ringtone: Ringtone,
    onRingtonePlayStopClick: (Ringtone) -> Unit,
    onRingtoneDetailsClick: (Ringtone) -> Unit
) {

    // The context is needed both for the runtime string-resource lookup by name and for
    // getDisplayName.
    val context = LocalContext.current

    // aspectRatio fixes height as width divided by 4.852. For example, a 360dp-wide card is about
    // 74dp tall, which leaves room for the 54dp button.
    Card(
        modifier = Modifier
            .padding(vertical = 6.dp)
            .fillMaxWidth()
            .aspectRatio(4.852f)
            .clickable {
                onRingtoneDetailsClick.invoke(ringtone)
            }
        ,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
        ),
    ) {
        // CenterStart places the row at the vertical center of the card and at its start edge.
        Box(contentAlignment = Alignment.CenterStart) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
                Spacer(modifier = Modifier.width(8.dp))
                // While loading, a spinner stands in for the animation. Its box is still
                // clickable, so the user can stop a load that is in progress.
                if (ringtone.status == PlaybackState.LOADING) {
                    Box(
                        modifier = Modifier
                            .clickable { onRingtonePlayStopClick.invoke(ringtone) }
                            .size(50.dp), contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 2.dp
                        )
                    }
                } else {
                    // The play/stop click is placed on the animation itself, so this tap is
                    // consumed here and does not also open the details. Frames 2 to 44 of the
                    // asset form the looped equalizer motion.
                    EqualizerAnimation(
                        modifier = Modifier
                            .size(50.dp)
                            .clickable { onRingtonePlayStopClick.invoke(ringtone) },
                        isPlaying = ringtone.status == PlaybackState.PLAYING,
                        filename = "equilizer.json",
                        keepProgress = true,
                        minFrame = 2,
                        maxFrame = 44
                    )
                }


                Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the text column all the width left after the two 8dp spacers, the
            // 50dp tap target and the 54dp button, so long titles wrap instead of pushing the
            // button off the card.
            Column(
                modifier = Modifier.fillMaxHeight()
                    .weight(1f), verticalArrangement = Arrangement.Center
            ) {
                // getIdentifier looks for a string resource named exactly like fileName and
                // returns 0 when there is none. takeIf drops that 0 so stringResource is only
                // called with a real id. The title is capped at two lines.
                Text(
                    text = context.resources.getIdentifier(ringtone.fileName,
                        "string",
                        context.packageName)
                        .takeIf { it != 0 }
                        ?.let { stringResource(id = it) }
                        ?: ringtone.fileName, // Fall back to the file name if no string resource is found
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 2
                )
                // The second line shows the ringtone's display name in the smaller titleSmall
                // style.
                Text(
                    text = ringtone.getDisplayName(context),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // The details button repeats the card's own click action inside a larger 54dp touch
            // target around an 18dp icon.
            IconButton(
                modifier = Modifier
                    .size(54.dp),
                onClick = {
                    onRingtoneDetailsClick.invoke(ringtone)
                },
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_ring_more_details),
                        modifier = Modifier.size(18.dp),
                        contentDescription = stringResource(id = R.string.view_details),
                    )
                }
            )
        }
        }
    }
}
