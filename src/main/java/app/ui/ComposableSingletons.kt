/*
 * Holds two composable lambdas as properties of a singleton object, so each lambda is created once
 * and reused. One is an add icon. The other is a ringtone card preview filled with stub data.
 */
package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.Ringtone

object ComposableSingletons {
    /**
     * Draws a 32 dp icon tinted with the theme's secondary colour; its content description is
     * null, so accessibility services get no label for it.
     */
    val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add, contentDescription = null,
            modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.secondary
        )
    }

    /**
     * The overlong title tests how the card lays out a name that cannot fit, and both click
     * callbacks do nothing.
     */
    val ringtoneCardPreview: @Composable () -> Unit = {
        RingtoneCard(
            Ringtone(
                0,
                "Test ringtone with really really long name that is test ringtone kalsjdfsdlkfjsdlkfjsdklf",
                "Test category",
            ),
            onRingtonePlayStopClick = { },
            onRingtoneDetailsClick = { },
        )
    }
}
