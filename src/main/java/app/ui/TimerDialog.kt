/*
 * Builds a dialog body where the user picks a timer length from a fixed list of labelled
 * durations, then confirms or cancels. The labels and their lengths in seconds share one array. A
 * platform NumberPicker, embedded through AndroidView, shows the labels and works by array index,
 * while the composable's remembered state holds the chosen length in seconds. Picker changes pass
 * through onTimerValueChanged, which turns the index back into seconds. The confirm button hands
 * those seconds to the caller, and cancel only calls onDismissRequest.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.dialogShape
import com.lannolin.bestringtonesfreedownload.R

@Composable
fun TimerDialog(
    modifier: Modifier = Modifier,
    onSetTimerOkButtonClicked: (timerValue: Int) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Order matters because a picker position is an index into this array, so position 7 maps to
    // 60 seconds and the last position, 14, maps to 3600.
    val timerValues = arrayOf(
        "5 sec" to 5,
        "10 sec" to 10,
        "15 sec" to 15,
        "20 sec" to 20,
        "25 sec" to 25,
        "30 sec" to 30,
        "45 sec" to 45,
        "1 min" to 60,
        "2 min" to 120,
        "5 min" to 300,
        "10 min" to 600,
        "20 min" to 1200,
        "30 min" to 1800,
        "45 min" to 2700,
        "1 h" to 3600
    )
    // Holds seconds, not an index. Starting at 15 opens the picker on index 2, the "15 sec" entry,
    // and it is the value confirm reports if the picker is never moved.
    var selectedTimer by remember {
        mutableStateOf(15)
    }

    Surface(
        modifier = modifier.clip(dialogShape),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(MaterialTheme.colorScheme.primary),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.set_timer),
                    color = MaterialTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(18.dp))
            // The factory runs when the view is created, so selectedTimer sets the starting index
            // only then. After that the picker keeps its own position and only writes changes back
            // into selectedTimer.
            AndroidView(
                factory = {
                    // The picker takes the index of the entry that holds these seconds.
                    createNumberPicker(timerValues, timerValues.indexOfFirst { entry -> entry.second == selectedTimer }, it) { newValue ->
                        selectedTimer = newValue
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                Spacer(modifier = Modifier.width(16.dp))
                // Cancel only forwards to onDismissRequest, and no picker selection is reported.
                OutlinedButton(
                    onClick = onDismissRequest,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                ) {
                    Text(text = stringResource(id = R.string.cancel))
                }
                Spacer(modifier = Modifier.width(16.dp))
                // Confirm passes the selected seconds rather than the picker index, and this
                // handler does not call onDismissRequest itself.
                OutlinedButton(
                    onClick = { onTimerOkClicked(onSetTimerOkButtonClicked, selectedTimer) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                ) {
                    Text(text = stringResource(id = R.string.set_timer))
                }
                Spacer(modifier = Modifier.width(16.dp))
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Inflates the picker from a layout resource without a parent and sets its range from 0 to size
 * minus 1, which is 0 to 14 for 15 entries. The range is set before displayedValues and value, so
 * there is one label for every index and the starting index falls inside the range.
 */
private fun createNumberPicker(
    timerValues: Array<Pair<String, Int>>,
    selected: Int,
    context: Context,
    onValueChanged: (Int) -> Unit
): NumberPicker {
    return (LayoutInflater.from(context).inflate(R.layout.number_picker, null, false) as NumberPicker).apply {
        minValue = 0
        maxValue = timerValues.size - 1
        displayedValues = timerValues.map { it.first }.toTypedArray()
        value = selected
        // The old value is ignored, and only the new index is passed on for conversion to seconds.
        setOnValueChangedListener { _, _, newVal ->
            onTimerValueChanged(timerValues, newVal, onValueChanged)
        }
    }
}

/**
 * Maps a picker index to its seconds and passes them to the caller; for example, index 10 gives
 * 600. It also writes the chosen seconds to the debug log.
 */
private fun onTimerValueChanged(
    timerValues: Array<Pair<String, Int>>,
    newVal: Int,
    onValueChanged: (Int) -> Unit
) {
    onValueChanged(timerValues[newVal].second)
    Log.d("appdebug", "setTimerDialog: selected value is ${timerValues[newVal].second}")
}

private fun onTimerOkClicked(
    onSetTimerOkButtonClicked: (Int) -> Unit,
    selected: Int
) {
    onSetTimerOkButtonClicked(selected)
}
