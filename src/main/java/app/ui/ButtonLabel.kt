/*
 * Holds a composable row-content lambda that shows the continue_to string resource, uppercased
 * with Locale.ROOT, in the theme's onSecondary colour for use inside a button.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope

import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.lannolin.bestringtonesfreedownload.R

import java.util.Locale

internal object ButtonLabel {
	val buttonContent: @Composable RowScope.() -> Unit = {
		val label = stringResource(R.string.continue_to).uppercase(Locale.ROOT)
		Text(
			label, color = MaterialTheme.colorScheme.onSecondary
		)
	}

}
