/*
 * Shows a rotated play icon beside a switch and reports every toggle to the caller with the new
 * checked value. The checked flag lives only in this composable's remembered state and starts
 * unchecked whenever it enters composition, so the caller learns the state only through
 * onFadeInClicked. A tap anywhere on the row and a change made on the switch itself both update
 * that flag first and then call the callback.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

@Composable
fun FadeInSwitch(onFadeInClicked: (Boolean) -> Unit) {
    // This is the single state for both the row click and the switch; the caller passes no initial
    // value, so the switch always starts unchecked.
    var isChecked by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.clickable {
            isChecked = !isChecked
            onFadeInClicked(isChecked)
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "",
            modifier = Modifier
                .rotate(90f)
                .padding(horizontal = 16.dp)
                .size(24.dp),
            tint = if (isChecked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primary
        )
        // The switch's own handler stores the value it is given instead of flipping, so both input
        // paths keep isChecked and the callback in step.
        Switch(
            checked = isChecked,
            onCheckedChange = {
                isChecked = it
                onFadeInClicked(isChecked)
            },
            enabled = true,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.primary,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
                checkedBorderColor = MaterialTheme.colorScheme.surface
            )
        )
    }
}
