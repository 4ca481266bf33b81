/*
 * Renders a tappable row holding a switch and a quarter-turned arrow icon, and reports each change
 * of the on/off state through onFadeOutClicked. The row and the switch both update one remembered
 * boolean, so either way of toggling reaches the caller with the same value.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.rotate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.MaterialTheme

@Composable
fun FadeOutSwitch(onFadeOutClicked: (Boolean) -> Unit) {
    // Starts off and survives recomposition; the caller cannot set or read it, and only learns of
    // it through the callback.
    val isChecked = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.clickable {
            // The state is flipped before the callback runs, so the caller receives the new value,
            // for example true after the first tap.
            isChecked.value = !isChecked.value
            onFadeOutClicked(isChecked.value)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The switch sets the state to the value it reports rather than flipping it, which keeps
        // it consistent with the row's toggle.
        Switch(
            checked = isChecked.value,
            onCheckedChange = {
                isChecked.value = it
                onFadeOutClicked(isChecked.value)
            },
            enabled = true,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colors.onSurface,
                checkedTrackColor = MaterialTheme.colors.onSurface,
                uncheckedThumbColor = MaterialTheme.colors.primary
            )
        )
        // The back arrow is turned a quarter turn counterclockwise by the negative angle.
        Icon(
            modifier = Modifier
                .rotate(-90f)
                .padding(horizontal = 16.dp)
                .size(24.dp),
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "",
            tint = MaterialTheme.colors.onSurface,
        )
    }
}
