/*
 * Builds a ringtone trimming screen in Compose, with start and end time controls, a View-based
 * waveform with two markers, the file title, fade switches, play, zoom, a save button and a busy
 * overlay. Every value shown is read from RingtoneEditViewModel during composition, and every
 * control passes one of its methods as the callback. The waveform layout is inflated once in the
 * AndroidView factory, which hands the view model the layout, the waveform and both markers and
 * makes it their listener before calling initEditor, so the editor starts with all its views in
 * place. The update block is empty, so later recompositions never touch those views. Text sizes
 * follow the device's screen-size class.
 */
package app.ui

import android.content.res.Configuration
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.lannolin.bestringtonesfreedownload.MarkerView
import com.lannolin.bestringtonesfreedownload.R
import com.lannolin.bestringtonesfreedownload.WaveformView

import app.ringtone.download.RingtoneEditViewModel

/**
 * Needs a non-null view model despite the null default: the first viewModel!! in the header row
 * throws on null, and from there the parameter is smart-cast to non-null, which is why later calls
 * drop the safe-call operator.
 */
@Composable
fun EditRingtoneScreen(
    modifier: Modifier = Modifier,
    viewModel: RingtoneEditViewModel? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    Box(
        modifier = modifier
    ) {

        // Forces left-to-right inside the column so the start time and start marker stay on the
        // left and the end ones on the right in any locale. The save button and overlay sit
        // outside this provider and follow the device direction.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr
        ) {
            // The six weighted rows sum to 102, so each gets its weight's share of the column
            // height; for example the waveform row gets 42/102, about 41 percent.
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 3:2:3 weights give each time control 3/8 of the row width and the duration
                // text the middle 2/8.
                Row(
                    modifier = Modifier
                        .weight(8f)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Start time with decrease/increase controls
                    TimeConstraintLayout(
                        modifier = Modifier.weight(3f),
                        time = viewModel?.getStartTimeText(),
                        startAction = viewModel!!::moveStartLeft,
                        endAction = viewModel::moveStartRight
                    )

                    // Shows the selection length between the two time controls, in the same
                    // screen-dependent text size.
                    Text(
                        modifier = Modifier.weight(2f),
                        text = viewModel.getDurationText(),
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Black,
                        fontSize = getTextSize(),
                        textAlign = TextAlign.Center
                    )

                    // End time with decrease/increase controls
                    TimeConstraintLayout(
                        modifier = Modifier.weight(3f),
                        time = viewModel.getEndTimeText(),
                        startAction = viewModel::moveEndLeft,
                        endAction = viewModel::moveEndRight
                    )
                }

                // Container for WaveformView and its markers
                Row(
                    modifier = Modifier.weight(42f)
                ) {
                    // Inflates the waveform layout and hands its views to the view model
                    AndroidView(
                        factory = { context ->
                            android.util.Log.w("appdebug", "EditRingtoneScreen: FACTORY BLOCK EXECUTED!!!!")
                            val rootView = LayoutInflater.from(context).inflate(R.layout.waveformview, null)
                            viewModel?.setWaveformLayout(rootView as RelativeLayout)
                            viewModel?.setWaveformView(rootView.findViewById<WaveformView?>(R.id.waveform))
                            viewModel?.getWaveformView()?.setListener(viewModel)
                            viewModel?.setStartMarker(rootView.findViewById<MarkerView?>(R.id.startmarker))
                            viewModel?.getStartMarker()?.setListener(viewModel)
                            viewModel?.getStartMarker()?.alpha = 1F
                            viewModel?.getStartMarker()?.isFocusable = true
                            viewModel?.getStartMarker()?.isFocusableInTouchMode = true
                            viewModel?.setEndMarker(rootView.findViewById<MarkerView?>(R.id.endmarker))
                            viewModel?.getEndMarker()?.setListener(viewModel)
                            viewModel?.getEndMarker()?.alpha = 1f
                            viewModel?.getEndMarker()?.isFocusable = true
                            viewModel?.getEndMarker()?.isFocusableInTouchMode = true
                            viewModel?.initEditor()
                            rootView
                        },
                        modifier = Modifier,
                        update = { view -> }
                    )
                }

                // Holds 6/102 of the column height and spans the full width so the centered title
                // lines up with the waveform above it.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(6f),
                    text = viewModel!!.getFileTitle(),
                    fontSize = getTextSize(),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onBackground
                )

                // Fade In/Out Switches
                Row(
                    modifier = Modifier.fillMaxWidth().weight(8f),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // SpaceBetween pushes the fade-in switch to the left edge and the fade-out
                    // switch to the right; each only forwards its click to the view model.
                    FadeInSwitch(
                        onFadeInClicked = viewModel::onFadeInClick
                    )

                    FadeOutSwitch(
                        onFadeOutClicked = viewModel::onFadeOutClick
                    )
                }

                // Gives the play button the largest share after the waveform, 30/102, and aligns
                // it to the end; the button sizes itself from this row's height.
                Row(
                    modifier = Modifier.fillMaxWidth().weight(30f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {

                    // Play/Stop button
                    PlayStopButton(
                        isPlaying = viewModel.isPlaying(),
                        onButtonClick = viewModel::playFromStartMarker
                    )
                }

                // Zoom controls
                Row(
                    modifier = Modifier.fillMaxWidth().weight(8f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // A fixed 48 dp height inside an 8/102 row, so the controls keep their size
                    // instead of scaling with the screen.
                    ZoomControls(
                        modifier = Modifier.height(48.dp),
                        onZoomIn = viewModel::zoomInOneStep,
                        onZoomOut = viewModel::zoomOutOneStep
                    )

                }
            }
        }

        // Save button
        FloatingActionButton(
            containerColor = MaterialTheme.colorScheme.primary,
            onClick = viewModel!!::saveTrimmedRingtone,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp, bottom = 16.dp),
            shape = MaterialTheme.shapes.small.copy(all = CornerSize(50))
        ) {
            // A null content description leaves the icon unlabelled for accessibility services.
            Icon(imageVector = Icons.Default.Check, contentDescription = null)
        }

        // Drawn last in the Box, so it lies over the column and the save button. Its full-size
        // clickable takes every tap while busy, but only calls requestStop when a progress value
        // exists. With no progress, taps are swallowed and do nothing.
        if (viewModel.isBusy()) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { if (viewModel.getProgress() != null) { viewModel.requestStop() } }
            ) {
                // No progress value means the view model reports no fraction, so an indeterminate
                // spinner is shown. The -170 dp offset lifts both spinners above the center of the
                // screen.
                if (viewModel.getProgress() == null) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .offset(y = -170.dp)
                            .size(50.dp),
                        color = MaterialTheme.colorScheme.onBackground,
                        strokeWidth = 5.dp,
                    )
                } else {
                    // The !! depends on getProgress returning the same non-null value it returned
                    // a moment earlier in the check above. Material3 draws progress as a fraction,
                    // so 0.5 fills half the ring.
                    CircularProgressIndicator(
                        progress = viewModel.getProgress()!!,
                        modifier = Modifier
                            .offset(y = -170.dp)
                            .size(50.dp),
                        color = MaterialTheme.colorScheme.onBackground,
                        strokeWidth = 5.dp,
                    )
                }
            }
        }
    }
}

/**
 * PlayStopButton Composable: shows a play or stop icon depending on [isPlaying].
 */
@Composable
fun PlayStopButton(
    isPlaying: Boolean = false,
    onButtonClick: () -> Unit
) {
    // The icon reflects the state the view model reports at composition time. The click handler is
    // always playFromStartMarker, whichever icon is shown.
    val iconResource = if (isPlaying) {
        R.drawable.ic_stop_button
    } else {
        R.drawable.ic_play_button
    }

    // painterResource loads the drawable within composition, so switching between the two icons
    // only needs a recomposition.
    val painter = painterResource(id = iconResource)
    // Its height is 40 percent of the height available to it and aspectRatio(1f) makes it square;
    // in a 200 dp high row it is 80 by 80 dp. The empty description gives screen readers nothing
    // to announce.
    Image(
        painter = painter,
        contentDescription = "",
        modifier = Modifier
            .fillMaxHeight(0.4f)
            .aspectRatio(1f)
            .clickable { onButtonClick() }
    )
}

/**
 * Masks screenLayout down to its size bits and compares them with LARGE. The size constants rise
 * from small through xlarge, so both large and xlarge return true. An undefined size is 0 and
 * returns false.
 */
@Composable
fun isLargeScreen(): Boolean {
    val configuration = LocalConfiguration.current
    return (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * Composable because isLargeScreen reads LocalConfiguration, so it can only be called during
 * composition. It returns 22 sp on large and xlarge screens and 14 sp on all others.
 */
@Composable
fun getTextSize(): TextUnit = if (isLargeScreen()) 22.sp else 14.sp
