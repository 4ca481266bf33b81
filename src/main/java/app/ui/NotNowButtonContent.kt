/*
 * Label for the dismiss button, declared on RowScope so a button's content row can pass itself in.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lannolin.bestringtonesfreedownload.R

internal object NotNowButtonContent {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.not_now))
    }
}
