/*
 * Shows an icon button for the selected ListMode that opens a dropdown of all icons. Picking an
 * icon reports the matching ListMode and closes the menu. Open or closed is held in one remembered
 * Boolean state, read and written through the isExpanded and setExpanded extensions. Icon
 * positions and ListMode ordinals must line up for both lookups to work.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import app.ringtone.download.ListMode

@Composable
fun ShowIconMenu(
    iconList: List<Painter>,
    selectedMenuItem: ListMode,
    onMenuItemClicked: (ListMode) -> Unit,
) {
    // remember keeps the open flag across recompositions, starting closed.
    val showDropDownMenu = remember { mutableStateOf(false) }
    fun onItemClick(index: Int) {
        // Maps position to constant by declaration order: index 1 gives the second ListMode. This
        // throws if iconList has more entries than ListMode has constants.
        onMenuItemClicked(ListMode.values().get(index))
        showDropDownMenu.setExpanded(false)
    }
    Box(  //the DopDownMenu anchor elements
        contentAlignment = Alignment.TopStart
    ) {
        // Tapping the button while the menu is open closes it.
        val toggleMenu: () -> Unit = { showDropDownMenu.setExpanded(!showDropDownMenu.isExpanded) }
        IconButton(
            onClick = toggleMenu
        ) {
            // Indexed by ordinal: a mode with ordinal 2 shows iconList[2].
            Icon(
                painter = iconList[selectedMenuItem.ordinal],
                contentDescription = "",
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        val closeMenu: () -> Unit = { showDropDownMenu.setExpanded(false) }
        // Dismissing by an outside tap or back closes the menu without reporting a selection.
        DropdownMenu(
            expanded = showDropDownMenu.isExpanded,
            onDismissRequest = closeMenu,
            modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh)
        ) {
            iconList.forEachIndexed { index, painter ->
                val onItemClick: () -> Unit = { onItemClick(index) }
                IconButton(
                    onClick = onItemClick
                ) {
                    Icon(
                        painter = painter,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}

private val MutableState<Boolean>.isExpanded: Boolean get() = this.value

private fun MutableState<Boolean>.setExpanded(expanded: Boolean) {
    this.value = expanded
}
