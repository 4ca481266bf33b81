/*
 * Supplies the body of the more-apps card as a ColumnScope extension, so it can only be placed
 * inside a column-based container. It lays out one full-size row, centered vertically, with an
 * app-grid icon and a localized label. Both use the theme's onSurface color.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.stringResource
import com.lannolin.bestringtonesfreedownload.R

internal object MoreAppsCardContent {
    val content: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The leading 8 dp gap keeps the icon away from the card's start edge.
            Spacer(modifier = Modifier.width(8.dp))
            // The icon is decorative, with a null description, so accessibility services read only
            // the label.
            Icon(
                imageVector = Icons.Default.Apps,
                contentDescription = null,
                modifier = Modifier.size(50.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = stringResource(id = R.string.moreapps),
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
