package app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

// Light scheme built on the app's purple (res/values/colors.xml: primary, surface).
private val LightColors = lightColorScheme(
    primary = Color(0xFF6A1B9A),
    onPrimary = Color.White,
    secondary = Color(0xFFFFA000),
    onSecondary = Color.Black,
    surface = Color(0xFFF3E5F5),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFCE93D8),
    secondary = Color(0xFFFFCA28),
)

/**
 * The app's Material 3 theme; follows the system dark setting.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}

// Shape of the dialogs (guide, timer, rate).
val dialogShape: Shape = RoundedCornerShape(16.dp)

// Colour of links inside HTML text (LinkText).
val LinkColor = Color(0xFF1E88E5)

// The two ends of the gradient border of the edit button in the options sheet.
@Composable
fun gradientStartColor(): Color = MaterialTheme.colorScheme.primary

@Composable
fun gradientEndColor(): Color = MaterialTheme.colorScheme.secondary
