package app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Blank space after the last row of the ringtone list, so the last card can scroll clear of the
 * floating add button (56dp plus its 16dp margin).
 */
@Composable
fun EmptySpaceView() {
    Spacer(modifier = Modifier.height(80.dp))
}
