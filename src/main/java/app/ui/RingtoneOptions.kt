/*
 * Builds a scrollable panel of full-width buttons, one per ringtone action, and hands the chosen
 * UserAction to the caller through onUserAction. The selected ringtone comes from the shared view
 * model and only decides which heart icon the favorite button shows. When hideExtras is set, the
 * widget and favorite buttons are left out. While the download view model reports LOADING, a
 * spinner overlay sits on top of the buttons.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.RingVolume
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.lannolin.bestringtonesfreedownload.R

import app.ringtone.download.SharedRingtoneViewModel
import app.ringtone.download.DownloadState
import app.ringtone.download.DownloadStateViewModel

import app.permission.UserAction

import app.theme.gradientEndColor
import app.theme.gradientStartColor

@Composable
fun ringtoneOptionsSheet(
    modifier: Modifier = Modifier,
    onUserAction: (UserAction) -> Unit,
    hideExtras: Boolean,
    snackbarHostState: SnackbarHostState,
    sharedViewModel: SharedRingtoneViewModel,
    optionsViewModel: DownloadStateViewModel
){
    // observeAsState subscribes this composable to the selected ringtone, so a change such as
    // toggling the favorite flag recomposes the sheet and swaps the heart icon. Before any value
    // arrives it is null, and the ?. and == true check then falls back to the outline heart.
    val selectedRingtoneState = sharedViewModel.selectedRingtone.observeAsState()
    val selectedRingtone = selectedRingtoneState.value
    val scrollState = rememberScrollState()
    // mutableMapOf keeps insertion order, so the buttons below appear in exactly this order. Each
    // entry maps an action to its icon and label. The map is rebuilt on every recomposition, which
    // keeps the labels and the favorite icon current.
    val buttonConfig = mutableMapOf(
        Pair(UserAction.RINGTONE, Pair(Icons.Outlined.RingVolume, stringResource(R.string.set_as_ringtone))),
        Pair(UserAction.CONTACT_RINGTONE, Pair(Icons.Outlined.Person, stringResource(R.string.set_as_contact_ringtone))),
        Pair(UserAction.NOTIFICATION, Pair(Icons.Outlined.Notifications, stringResource(R.string.set_as_notification))),
        Pair(UserAction.ALARM, Pair(Icons.Outlined.Alarm, stringResource(R.string.set_as_alarm))),
        Pair(UserAction.TIMER, Pair(Icons.Outlined.Timer, stringResource(R.string.set_timer))),
        Pair(UserAction.WIDGET, Pair(Icons.Outlined.Widgets, stringResource(R.string.set_as_widget))),
        Pair(UserAction.FAVORITE, Pair(
            if( selectedRingtone?.isFavorite == true) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            stringResource(R.string.set_as_favorite),
        )),
        Pair(UserAction.EDIT_RINGTONE, Pair(Icons.Outlined.Edit, stringResource(R.string.edit_ringtone)))
    )
    // Removing entries after the map is built leaves the order of the rest unchanged, so the count
    // drops from eight buttons to six.
    if (hideExtras) {
        buttonConfig.remove(UserAction.WIDGET)
        buttonConfig.remove(UserAction.FAVORITE)
    }
    // The Box lets the loading overlay stack above the column, and fillMaxSize gives that overlay
    // the whole sheet area to cover.
    Box(modifier = modifier
        .fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(16.dp),
        ) {
            // Each entry is split into its action key and its icon and label. The click lambda
            // captures that key, so every button reports its own action.
            buttonConfig.forEach { (key, data) ->
                val (icon, label) = data
                Button(
                    onClick = {
                        onUserAction.invoke(key)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            if(key == UserAction.EDIT_RINGTONE) listOf(gradientStartColor(), gradientEndColor())
                            else listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                        )
                    )
                ){
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon and the text follow the same colour rule as the border:
                        // secondary for EDIT_RINGTONE and primary otherwise, which sets the edit
                        // action apart visually.
                        Icon(
                            imageVector = icon,
                            contentDescription = "",
                            tint = if(key == UserAction.EDIT_RINGTONE) MaterialTheme.colorScheme.secondary
                            else MaterialTheme.colorScheme.primary
                        )
                        Spacer(modifier = Modifier.width(16.dp))
                        Text(
                            text = label,
                            color = if(key == UserAction.EDIT_RINGTONE) MaterialTheme.colorScheme.secondary
                            else MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
        }

        // matchParentSize sizes the overlay to the Box after the column is measured. The overlay
        // then covers exactly the button area without changing the Box's own size.
        if (optionsViewModel.downloadState == DownloadState.LOADING) {
            // Covers the buttons and swallows their clicks while loading
            Box(modifier = Modifier
                .matchParentSize()
                .clickable(
                    onClick = {}
                )
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary,
                ) // Show loading indicator
            }
        }
    }

}
