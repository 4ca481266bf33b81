/*
 * Holds Compose lambdas for a timer dialog: cancel and set button labels drawn as Text in the
 * theme's primary colour, plus a TimerDialog with empty callbacks. The getters hand back those
 * same stored lambdas.
 */
package app.ui

import com.lannolin.bestringtonesfreedownload.R

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Held in an object so every caller reuses the same lambda instances instead of allocating new
 * ones.
 */
object TimerDialogComposables {

    /**
     * The RowScope receiver lets this fill a button's content slot. The label is read from
     * resources at each composition, so it follows the current locale.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel),
            color = MaterialTheme.colorScheme.primary
        )
    }

    val setButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.set),
            color = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Both callbacks are no-ops.
     */
    val placeholderLambda: @Composable () -> Unit = {
        TimerDialog(
            onSetTimerOkButtonClicked = {},
            onDismissRequest = {}
        )
    }

    /**
     * Returns the stored instance instead of building a new lambda, so every read gets the same
     * object.
     */
    val cancelButtonLambdaValue: @Composable RowScope.() -> Unit
        get() = cancelButtonLambda

    val setButtonLambdaValue: @Composable RowScope.() -> Unit
        get() = setButtonLambda
}
