/*
 * Holds two shared composable lambdas: a lazy-list item that renders EmptySpaceView, and an
 * undescribed, decorative add-ringtone icon.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.lannolin.bestringtonesfreedownload.R

object RingtoneComposables {
    val itemContent: @Composable LazyItemScope.() -> Unit = {
        EmptySpaceView()
    }

    val iconContent: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            painter = painterResource(R.drawable.ic_add_ringtone),
            contentDescription = null
        )
    }
}
