/*
 * Draws the start screen from a StartState. Error and Empty fall back to a plain surface. Every
 * other state draws the app icon and name on the primary colour, with a bottom slot holding either
 * a continue button (Ready only) or an indeterminate progress bar. The button only forwards clicks
 * to the caller's callback.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.ringtone.download.StartState
import com.lannolin.bestringtonesfreedownload.R

/**
 * The state defaults to Loading, so a caller that passes no state sees the progress bar and not
 * the button.
 */
@Composable
fun ContinueScreen(
    modifier: Modifier = Modifier,
    state: StartState = StartState.Loading,
    onContinueButtonClick: () -> Unit,
) {

    // Error and empty states show only a plain surface instead of the start layout
    if (state == StartState.Error || state == StartState.Empty) return ContinueScreenDivider()

    // The caller's modifier comes first in the chain, and the full-size fill and primary
    // background are appended after it.
    val constrainedLayout = modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.primary)
    ConstraintLayout(
        modifier = constrainedLayout,
    ) {
        val (icon, title, action) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.app_icon),
            contentDescription = "",
            modifier = Modifier
                .size(125.dp)
                .constrainAs(icon) {
                    top.linkTo(parent.top, 250.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
        )
        Text(
            text = stringResource(id = R.string.app_name),
            modifier = Modifier.constrainAs(title) {
                // The title sits 24 dp under the icon and is centred on it, because its start and
                // end link to the icon's edges, not the parent's.
                top.linkTo(icon.bottom, 24.dp)
                start.linkTo(icon.start)
                end.linkTo(icon.end)
            },
            color = MaterialTheme.colorScheme.onPrimary,
            textAlign = TextAlign.Center,
            fontSize = 18.sp,
        )
        // Any state other than Ready that gets past the early return shows the progress bar in the
        // same slot.
        if (state == StartState.Ready)
            TextButton(
                onClick = { onContinueButtonClick() },
                modifier = Modifier.constrainAs(action) {
                    // Both branches constrain the shared action reference the same way: 60 dp
                    // above the bottom and inset 24 dp on each side, with fillToConstraints
                    // stretching the width across the space between those insets.
                    bottom.linkTo(parent.bottom, 60.dp)
                    start.linkTo(parent.start, 24.dp)
                    end.linkTo(parent.end, 24.dp)
                    width = Dimension.fillToConstraints
                },
                colors = ButtonDefaults.textButtonColors(containerColor = MaterialTheme.colorScheme.secondary),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary),
                content = {
                    ButtonLabel.buttonContent(this)
                }
            )
        else
            LinearProgressIndicator(
                modifier = Modifier.constrainAs(action) {
                    bottom.linkTo(parent.bottom, 60.dp)
                    start.linkTo(parent.start, 24.dp)
                    end.linkTo(parent.end, 24.dp)
                    width = Dimension.fillToConstraints
                },
            )
    }
}

/**
 * Takes the full width but only the height its divider needs, so the rest of the screen stays
 * blank.
 */
@Composable
fun ContinueScreenDivider() {
    Surface(modifier = Modifier.fillMaxWidth()) {
        Divider(modifier = Modifier.fillMaxWidth())
    }
}
