/*
 * Draws a single-line search field with optional leading and trailing icons, plus a faint
 * placeholder that shows while the field is empty. The typed text lives in a rememberSaveable
 * MutableState. Each edit writes that state and then forwards the new string to onValueChange. A
 * back press clears the state and then calls onBack. Pressing Done hides the software keyboard.
 * Focus is requested once, when the bar enters composition.
 */
package app.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import com.lannolin.bestringtonesfreedownload.ResumedBackHandler

@Composable
fun SearchTopBar(
    modifier: Modifier = Modifier,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    placeholder: String = "Placeholder",
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    onValueChange: (String) -> Unit = {},
    onBack: () -> Unit = {}
) {
    // The same MutableState object is passed to every helper, so they all read and write one
    // value.
    var text = rememberSaveable { createTextState() }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // The back lambda is rebuilt only when onBack or the state object changes, so
    // ResumedBackHandler receives the same callback across ordinary recompositions.
    val onBackClick = remember(onBack, text) {
        { onBackPressed(onBack, text) }
    }

    ResumedBackHandler(
        true,
        onBackClick
    )

    val fieldModifier = modifier
        .fillMaxWidth()
        .focusRequester(focusRequester)

    // Reading the state here makes each new value recompose the field.
    val fieldValue = getText(text)
    val fieldCursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface)
    val fieldTextStyle = textStyle.copy(
        color = MaterialTheme.colorScheme.onSurface
    )
    val fieldKeyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
    // Keyed on the controller, so the Done action always hides through the controller that is
    // current at the time.
    val fieldKeyboardActions = remember(keyboardController) {
        KeyboardActions(
            onDone = {
                hideKeyboardAction(keyboardController, this)
            }
        )
    }
    // The wrapper is rebuilt only when the state object or onValueChange changes.
    val onFieldValueChange = remember(text, onValueChange) {
        { newString: String ->
            onTextChanged(
                onValueChange,
                text,
                newString
            )
        }
    }

    BasicTextField(
        value = fieldValue,
        onValueChange = onFieldValueChange,
        modifier = fieldModifier,
        enabled = true,
        readOnly = false,
        textStyle = fieldTextStyle,
        keyboardOptions = fieldKeyboardOptions,
        keyboardActions = fieldKeyboardActions,
        singleLine = true,
        maxLines = 1,
        minLines = 1,
        cursorBrush = fieldCursorBrush,
        decorationBox = { innerTextField ->
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                leadingIcon?.invoke()

                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // show the placeholder only while nothing has been typed
                    if (getText(text).isEmpty()) {
                        Text(
                            text = placeholder,
                            style = textStyle.copy(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = .3f)
                            )
                        )
                    }

                    // Placed after the placeholder, so the real text is drawn above it inside the
                    // Box.
                    innerTextField()
                }

                trailingIcon?.invoke()
            }
        }
    )

    // focus the field as soon as the bar is shown
    DisposableEffect(Unit) {
        // The effect is keyed on Unit, so it runs only when the bar first enters composition. By
        // then the focusRequester modifier is attached.
        requestFocusEffect(focusRequester, this)
    }
}

private fun onTextChanged(
    onValueChange: (String) -> Unit,
    text: MutableState<String>,
    newString: String
) {
    // The state is updated before the caller is told, so the field already shows newString when
    // onValueChange runs. For example, typing "a" into "" sets the state to "a" first, then calls
    // onValueChange("a").
    setText(text, newString)

    onValueChange(newString)
}

private fun requestFocusEffect(
    focusRequester: FocusRequester,
    scope: DisposableEffectScope
): DisposableEffectResult {
    focusRequester.requestFocus()

    // Nothing was set up here that needs undoing, so leaving composition has no cleanup to do.
    return EmptyDisposable()
}

private fun createTextState(): MutableState<String> = mutableStateOf<String>("")

private fun getText(text: MutableState<String>) =
    text.value

private fun setText(text: MutableState<String>, newString: String) {
    text.value = newString
}

private fun onBackPressed(onBack: () -> Unit, text: MutableState<String>) {
    Log.d("appdebug", "TopAppBar: OnBack pressed")
    // Clearing happens before onBack, so if the bar stays on screen afterwards, it shows the
    // placeholder again.
    setText(text, "")
    onBack()
}

private fun hideKeyboardAction(
    controller: SoftwareKeyboardController?,
    scope: KeyboardActionScope
) {
    // The controller is null when the composition provides none, and then Done leaves the keyboard
    // as it is.
    controller?.hide()
}
