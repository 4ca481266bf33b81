/*
 * Draws the app's top bar: a drawer toggle, a title that can be swapped for a search field, and
 * optional search and menu actions. Whether the search field is open is kept in local saveable
 * state. The query text, the menu selection and the drawer belong to the caller, which gets them
 * through the callbacks and the passed DrawerState. Whenever search is disabled or the field is
 * closed, the caller is sent an empty query, so a filter never outlives the visible field.
 */
package app.ui

import android.util.Log

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

import app.ringtone.download.ListMode

import kotlinx.coroutines.launch

/**
 * The opt-in is required because TopAppBar and basicMarquee are marked experimental in their
 * libraries.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun AppScaffold(
    modifier: Modifier = Modifier,
    showSearch: Boolean = false,
    showMenuIcon: Boolean = true,
    topAppBarTitle: String = "",
    onSearchTextChange: (String) -> Unit = {},
    onMenuItemSelected: (ListMode) -> Unit = {},
    currentSelectedMenuItem: ListMode,
    drawerState: DrawerState,
) {
    // rememberSaveable keeps the field open or closed across configuration changes such as
    // rotation; it starts hidden.
    var searchFieldVisible by rememberSaveable { mutableStateOf(false) }

    // The scope is tied to this composable's lifetime and is needed because DrawerState.open and
    // close are suspend functions.
    val coroutineScope = rememberCoroutineScope()

    // Search disabled: clear the query and hide the field
    if (!showSearch) {
        // This runs during composition, so it repeats on every recomposition while showSearch
        // stays false; the callback must tolerate repeated empty strings.
        onSearchTextChange("")
        searchFieldVisible = false
    }

    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        title = {
            if (searchFieldVisible) {
                // Closing the field through onBack both hides it and clears the query, matching
                // the Close action button below.
                SearchTopBar(
                    Modifier
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(20))
                        .padding(4.dp)
                        .fillMaxWidth(),
                    null,
                    null,
                    "Search",
                    onValueChange = onSearchTextChange,
                    onBack = {
                        searchFieldVisible = false
                        onSearchTextChange("")
                    },
                )
            } else {
                // With maxLines = 1, a title wider than the bar scrolls sideways instead of
                // wrapping.
                Text(
                    text = topAppBarTitle,
                    modifier = Modifier.basicMarquee(),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = {
                Log.d("appdebug", "onCreate: On nav button click")
                coroutineScope.launch {
                    drawerState.apply {
                        // A closed drawer opens; in any other state it is closed.
                        if (isClosed) open() else close()
                    }
                }
            }) {
                Icon(
                    imageVector = if (drawerState.isClosed) {
                        Icons.Default.Menu
                    }
                    else Icons.Default.Close,
                    contentDescription = "Menu",
                )
            }
        },
        actions = {
            if (showSearch) {
                // Toggling off also clears the query: after typing "bell" and tapping Close, the
                // caller receives "".
                IconButton(
                    onClick = {
                        searchFieldVisible = !searchFieldVisible
                        if (!searchFieldVisible) onSearchTextChange("")
                    }
                ) {
                    Icon(
                        imageVector = if (searchFieldVisible)
                            Icons.Default.Close
                        else Icons.Default.Search,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
            if (showMenuIcon) {
                // The selected ListMode is forwarded unchanged, and clicks go straight to
                // onMenuItemSelected; the painters are remembered so recompositions reuse them.
                ShowIconMenu(
                    iconList = listOf(rememberVectorPainter(Icons.Outlined.Info), rememberVectorPainter(Icons.Outlined.Settings)),
                    onMenuItemClicked = onMenuItemSelected,
                    selectedMenuItem = currentSelectedMenuItem,
                )
            }
        }
    )
}
