/*
 * Thumbs-up image for the POSITIVE rating button, wrapped by RateDialogComposables.thumbUpIcon.
 * fillMaxSize lets it fill whatever size its IconButton gives it, and the description labels it
 * for screen readers.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.lannolin.bestringtonesfreedownload.R

internal object ThumbUpIconContent {
    val content: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_thumb_up),
            contentDescription = "thumb_up",
            modifier = Modifier
                .fillMaxSize()
        )
    }
}
