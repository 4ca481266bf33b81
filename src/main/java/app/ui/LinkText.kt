/*
 * Renders an HTML string with clickable links inside Compose by wrapping a platform TextView in
 * AndroidView. The HTML is parsed into a Spanned once per distinct text. A factory lambda builds
 * and styles the view, and an update lambda puts the parsed text into it.
 */
package app.ui

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.TextView

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import androidx.core.text.HtmlCompat

import app.theme.LinkColor

@Composable
fun LinkText(
    modifier: Modifier = Modifier,
    text: String,
    textColor: Color = MaterialTheme.colors.onSurface,
    fontSize: TextUnit = 14.sp,
    textAlign: Int = Gravity.CENTER
) {
    // Keyed on text, so parsing reruns only when the string itself changes. Compact mode separates
    // block elements with single line breaks.
    val spannedText = remember(text) {
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    // Create and configure the TextView once.
    val createTextView = remember(
        textColor, textAlign, fontSize
    ) {
        { context: android.content.Context ->
            TextView(context).apply {
                movementMethod = LinkMovementMethod.getInstance() // Enable link clicking
                // The shifts split the ARGB int into alpha, red, green and blue, which argb then
                // joins again. For example, 0xFF336699 gives 255, 51, 102 and 153.
                setTextColor(
                    android.graphics.Color.argb(
                        textColor.toArgb() shr 24 and 0xff,
                        textColor.toArgb() shr 16 and 0xff,
                        textColor.toArgb() shr 8 and 0xff,
                        textColor.toArgb() and 0xff
                    )
                )
                setLinkTextColor(
                    android.graphics.Color.argb(
                        LinkColor.toArgb() shr 24 and 0xff,
                        LinkColor.toArgb() shr 16 and 0xff,
                        LinkColor.toArgb() shr 8 and 0xff,
                        LinkColor.toArgb() and 0xff
                    )
                )
                // textAlign takes Gravity flags, not a Compose TextAlign. The default centers the
                // text on both axes.
                gravity = textAlign
                // The float setter reads the number as sp, so 14.sp becomes 14 sp on the view.
                textSize = fontSize.value
            }
        }
    }

    // Update only the text when it changes rather than recompose the TextView.
    val updateText = remember(spannedText) {
        { textView: TextView ->
            textView.text = spannedText
        }
    }

    // The factory runs when the view is first created. The update lambda runs after that and again
    // on recomposition, setting the current spanned text.
    AndroidView(
        factory = createTextView,
        modifier = modifier,
        update = updateText
    )
}
