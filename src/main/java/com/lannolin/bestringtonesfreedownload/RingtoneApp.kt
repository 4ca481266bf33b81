/*
 * Builds the app's Compose root: a modal drawer around a scaffold whose top bar drives a search
 * query and a list mode, and a navigation host with three screens and three dialogs. RingtoneApp
 * creates saveable state holders for the title, search visibility and search text, and passes them
 * by reference to the helpers and to buildNavGraph, where each screen writes the title as it
 * composes. The list filter reads the search text and the list mode read in the current
 * composition, so a mode change in SharedRingtoneViewModel reaches the list through recomposition.
 * Back presses go through ResumedBackHandler: the drawer's handlers are enabled only while the
 * drawer is open, and the screens' handlers only while it is closed.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import app.ads.AdManager
import ads.BannerAdView
import app.permission.PlaybackState
import app.permission.UserAction
import app.permission.ViewModelLifecycleEffect
import app.model.Ringtone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ringtone.AppPrefs
import app.ui.AppScaffold
import app.ui.RateDialogResult
import app.ui.EditRingtoneScreen
import app.ui.RateDialog
import app.ui.InfoScreen
import app.ui.RingtoneList
import app.ui.ringtoneOptionsSheet
import app.ui.TimerDialog
import app.ui.GuideDialog
import app.ringtone.download.DownloadStateViewModel
import app.ringtone.download.ListMode
import app.ringtone.download.RingtoneDownloadViewModel
import app.ringtone.download.RingtoneEditViewModel
import app.ringtone.download.RingtonePlayerViewModel
import app.ringtone.download.SharedRingtoneViewModel

/**
 * Default body for the optional callback parameters, so callers may omit them.
 */
private fun emptyAction() = Unit

/**
 * Filter used by the ringtone list: a case-insensitive substring match of the search text against
 * fileName or categoryName, and in FAVORITES mode the ringtone must also be a favorite. Example:
 * the query "bell" keeps a file named "Church Bells". An empty query keeps every ringtone, because
 * contains("") is true for any string.
 */
private fun matchesRingtone(
    currentSelectedListMode: ListMode,
    searchText: MutableState<String>,
    ringtone: Ringtone
): Boolean {
    // The search text is read twice, but both reads return the same value within one call.
    val matchesText =
        ringtone.fileName.contains(readSearchText(searchText), ignoreCase = true) ||
                ringtone.categoryName.contains(readSearchText(searchText), ignoreCase = true)

    // Every mode other than FAVORITES uses the text match alone.
    return if (currentSelectedListMode == ListMode.FAVORITES) {
        matchesText && ringtone.isFavorite
    } else {
        matchesText
    }
}

/**
 * The initial title is the app_name resource, which is the same title the RINGTONES_LIST screen
 * writes when it composes.
 */
private fun createAppTitleState(
    context: Context
): MutableState<String> =
    mutableStateOf(
        context.resources.getString(R.string.app_name)
    )

private fun readTitle(
    state: MutableState<String>
): String =
    state.value

private fun writeTitle(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

/**
 * Used for search visibility, which stays false until the LaunchedEffect in RingtoneApp sees the
 * first destination.
 */
private fun createFalseState():
        MutableState<Boolean> =
    mutableStateOf(false)

private fun readBoolean(
    state: MutableState<Boolean>
): Boolean = state.value

/**
 * These public setters and getters only delegate to the private readers and writers below, so
 * callers can change the shared state holders without touching .value.
 */
fun setHostResumed(
    state: MutableState<Boolean>,
    value: Boolean
) {
    writeHostResumed(state, value)
}

fun setSearchVisible(
    state: MutableState<Boolean>,
    value: Boolean
) {
    writeSearchVisible(state, value)
}

fun setSearchText(
    state: MutableState<String>,
    value: String
) {
    writeSearchText(state, value)
}

fun getTopTitle(
    state: MutableState<String>
): String {
    return readTitle(state)
}

fun setTopTitle(
    state: MutableState<String>,
    value: String
) {
    writeTitle(state, value)
}

// Handles back presses only while the host lifecycle is resumed.
@Composable
fun ResumedBackHandler(
    enabled: Boolean,
    onOpen: () -> Unit = { emptyAction() }
) {

    // Starts false, so no back handler exists until the first onResume. An observer added to a
    // lifecycle that is already resumed receives onResume at once.
    val hostResumedState = rememberSaveable { createHostResumedState() }

    // The resumed flag is true only between onResume and onPause, so no back handler is registered
    // while the host is paused or stopped.
    val observer = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            setHostResumed(hostResumedState, true)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            setHostResumed(hostResumedState, false)
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is added once per lifecycle and removed when this
    // composable leaves composition. The registered observer writes the same remembered state as
    // later compositions read.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // When the host is not resumed, no BackHandler is composed here, so back presses go to other
    // handlers or to the system.
    if (readHostResumed(hostResumedState)) {
        BackHandler(enabled = enabled) { invokeAction(onOpen) }
    }
}

private fun createHostResumedState():
        MutableState<Boolean> =
    mutableStateOf(false)

private fun readHostResumed(
    state: MutableState<Boolean>
): Boolean = state.value

private fun writeHostResumed(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun invokeAction(
    action: () -> Unit
) {
    action()
}

/**
 * Owns the top-level UI state. The onBack callback is reached only from the list screen's back
 * handler, and only when the list is not in favorites mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RingtoneApp(
    activity: Activity,
    onBack: () -> Unit = { emptyAction() },
    sharedViewModel: SharedRingtoneViewModel,
    downloadViewModel: RingtoneDownloadViewModel,
    onAddRingtoneClick: () -> Unit = { emptyAction() }
) {
    val navController = rememberNavController()
    // Runs on every composition and hands the controller to the shared view model so that code
    // outside this composable can navigate.
    sharedViewModel.setAppNavController(navController)
    val coroutineScope = rememberCoroutineScope()
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = currentBackStackEntry?.destination
    val snackbarHostState = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val context = LocalContext.current
    // The initializer runs only once; after that, the title is changed only by the destinations in
    // the nav graph.
    val topAppBarTitle = rememberSaveable { createAppTitleState(context) }
    val searchVisible = rememberSaveable { createFalseState() }
    val searchText = rememberSaveable { createSearchState() }
    // Read once per composition and captured by filterLambda, the top bar and the nav graph, so
    // all three see the mode from the composition that built them.
    var currentSelectedListMode = sharedViewModel.listMode
    val uriHandler = LocalUriHandler.current

    val filterLambda: (Ringtone) -> Boolean = { ringtone ->
        matchesRingtone(currentSelectedListMode, searchText, ringtone)
    }

    // Reruns on every destination change. Search is visible on every route except EDIT_RINGTONE,
    // and a null destination leaves the previous value unchanged.
    LaunchedEffect(currentDestination) {
        Log.d("appdebug", "RingtoneApp: Current destination: ${currentDestination.toString()}")
        currentDestination?.let {
            setSearchVisible(searchVisible, it.route != "EDIT_RINGTONE")
        }
    }

    Log.d("appdebug", "RingtoneApp: Showing MAIN APP")

    ModalNavigationDrawer(
        drawerContent = {
            ResumedBackHandler(
                enabled = drawerState.isOpen,
                onOpen = { coroutineScope.launch { drawerState.close() } }
            )
            ModalDrawerSheet {
                InfoScreen(activity)
            }
        },
        drawerState = drawerState,
        gesturesEnabled = readBoolean(searchVisible),
        content = {
            Scaffold(
                modifier = Modifier,
                topBar = {
                    Column {
                        // Both the search field and the menu icon appear only on the list route.
                        AppScaffold(
                            showSearch = currentDestination?.route == "RINGTONES_LIST",
                            showMenuIcon = currentDestination?.route == "RINGTONES_LIST",
                            topAppBarTitle = getTopTitle(topAppBarTitle),
                            onSearchTextChange = { searchFor -> updateSearchQuery(searchText, searchFor) },
                            onMenuItemSelected = { newListMode -> changeListMode(sharedViewModel, newListMode) },
                            currentSelectedMenuItem = currentSelectedListMode,
                            drawerState = drawerState
                        )
                    }
                },
                snackbarHost = {
                    SnackbarHost(
                        snackbarHostState,
                        snackbar = { snackbarData -> Snackbar(snackbarData) }
                    )
                }
            ) { innerPadding ->
                ResumedBackHandler(
                    enabled = drawerState.isOpen,
                    onOpen = { handleBackPress(drawerState, coroutineScope) }
                )
                // Only the scaffold's top inset is applied; the bottom padding is not used.
                NavHost(
                    navController = navController,
                    startDestination = "RINGTONES_LIST",
                    modifier = Modifier.padding(top = innerPadding.calculateTopPadding())
                ) {
                    // The state holders are passed by reference, so the title that destinations
                    // write is the same state the top bar reads.
                    buildNavGraph(
                        context,
                        drawerState,
                        topAppBarTitle,
                        sharedViewModel,
                        navController,
                        filterLambda,
                        onAddRingtoneClick,
                        currentSelectedListMode,
                        onBack,
                        downloadViewModel,
                        snackbarHostState,
                        uriHandler
                    )
                }
            }
        }
    )
}

private fun createSearchState(): MutableState<String> =
    mutableStateOf("")

private fun writeSearchVisible(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun writeSearchText(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun readSearchText(
    state: MutableState<String>
): String = state.value

/**
 * Writes the new query into the saveable state that matchesRingtone reads on the next
 * recomposition.
 */
private fun updateSearchQuery(
    searchText: MutableState<String>,
    searchFor: String
) {
    setSearchText(searchText, searchFor)
}

/**
 * The mode change is stored in the shared view model, and RingtoneApp reads it back on
 * recomposition.
 */
private fun changeListMode(
    viewModel: SharedRingtoneViewModel,
    newListMode: ListMode
) {
    viewModel.setListMode(newListMode)
}

/**
 * drawerState.close() suspends while the drawer animates, so it is launched in the composition's
 * scope and is cancelled if that scope leaves composition.
 */
private fun handleBackPress(
    drawerState: DrawerState,
    coroutineScope: CoroutineScope
) {

    Log.d(
        "appdebug",
        "RingtoneApp: backhandler executed drawerstate isOpen = " +
                drawerState.isOpen
    )

    coroutineScope.launch {
        drawerState.close()
    }
}

/**
 * Registers the three screen routes and the three dialog routes on the host. Screens set the
 * shared title and place a back handler that is active only while the drawer is closed.
 */
private fun NavGraphBuilder.buildNavGraph(
    context: Context,
    drawerState: DrawerState,
    topAppBarTitle: MutableState<String>,
    sharedViewModel: SharedRingtoneViewModel,
    navController: NavHostController,
    filterLambda: (Ringtone) -> Boolean,
    onAddRingtoneClick: () -> Unit,
    currentSelectedListMode: ListMode,
    onBack: () -> Unit,
    downloadViewModel: RingtoneDownloadViewModel,
    snackbarHostState: SnackbarHostState,
    localUriHandler: UriHandler
) {

    // The title is reset on each composition of this route, which overrides any title left by the
    // options or edit screen.
    composable("RINGTONES_LIST") {
        setTopTitle(topAppBarTitle, context.resources.getString(R.string.app_name))

        // The initializer runs only when no view model exists yet for this back stack entry, so
        // the player survives recompositions of the route.
        val viewModel: RingtonePlayerViewModel =
            viewModel { createPlayerViewModel(context) }

        ViewModelLifecycleEffect(
            viewModel,
            context
        )

        Column {
            // A row click opens the options screen, and the play action goes straight to the
            // player view model. filterLambda decides which ringtones are shown.
            RingtoneList(
                viewModel,
                Modifier.weight(1f),
                { ringtone ->
                    onRingtoneClick(
                        context,
                        navController,
                        sharedViewModel,
                        ringtone
                    )
                },
                viewModel::play,
                filterLambda,
                onAddRingtoneClick
            )
            BannerAdView()
        }

        // While favorites are shown, back switches to all ringtones instead of leaving; otherwise
        // back goes to onBack.
        ResumedBackHandler(
            enabled = !drawerState.isOpen,
            onOpen = {
                leaveFavoritesOrBack(
                    currentSelectedListMode,
                    sharedViewModel,
                    onBack
                )
            }
        )
    }

    composable("RINGTONE_OPTIONS") {
        // Uses the selected ringtone's fileName, or an empty title if nothing is selected.
        setTopTitle(topAppBarTitle, sharedViewModel.selectedRingtone.value?.fileName ?: "")

        val viewModel: DownloadStateViewModel =
            viewModel {
                createDownloadStateViewModel(
                    downloadViewModel,
                    sharedViewModel
                )
            }

        Column {
            // User actions are forwarded to MainActivity. If the context is not a MainActivity,
            // the safe cast yields null and the action is dropped.
            ringtoneOptionsSheet(
                Modifier.weight(1f),
                { userAction -> handleUserAction(context, userAction) },
                sharedViewModel.isRingtonesLoaded,
                snackbarHostState,
                sharedViewModel,
                viewModel
            )
            BannerAdView()
        }

        ResumedBackHandler(
            enabled = !drawerState.isOpen,
            onOpen = { onBackToList(context, navController) }
        )
    }

    composable("EDIT_RINGTONE") {
        // The edit view model is created first, because the title below is read from it.
        val editRingtoneViewModel: RingtoneEditViewModel =
            viewModel {
                createEditViewModel(
                    context,
                    sharedViewModel
                )
            }

        setTopTitle(topAppBarTitle, editRingtoneViewModel.getFileTitle())

        Column {
            EditRingtoneScreen(
                Modifier.weight(1f),
                editRingtoneViewModel
            )
            BannerAdView()
        }

        ResumedBackHandler(
            enabled = !drawerState.isOpen,
            onOpen = { onEditDone(navController, editRingtoneViewModel) }
        )
    }

    // The two flags dismiss the dialog on a back press and on a tap outside it.
    dialog(
        "SET_TIMER_DIALOG",
        dialogProperties = DialogProperties(true, true)
    ) {
        TimerDialog(
            onSetTimerOkButtonClicked = { timer ->
                onTimerSelected(
                    context,
                    navController,
                    timer
                )
            },
            onDismissRequest = {
                onTimerDismiss(navController)
            }
        )
    }

    dialog(
        "RATE_DIALOG",
        dialogProperties = DialogProperties(true, true)
    ) {
        RateDialog(
            onRateDialogDismissed = { dialogResult ->
                handleRateResult(
                    localUriHandler,
                    navController,
                    dialogResult
                )
            }
        )
    }

    dialog(
        "WIDGET_DIALOG",
        dialogProperties = DialogProperties(true, true)
    ) {
        GuideDialog(
            onDismissRequest = { dismissWidgetDialog(navController) }
        )
    }
}

private fun createPlayerViewModel(
    context: Context
): RingtonePlayerViewModel {
    return RingtonePlayerViewModel(context)
}

/**
 * Shows an interstitial with an empty completion callback, then resets the ringtone's playback
 * status, selects it and clears isRingtonesLoaded before opening the options route.
 */
private fun onRingtoneClick(
    context: Context,
    navController: NavHostController,
    sharedViewModel: SharedRingtoneViewModel,
    ringtone: Ringtone
) {

    AdManager.showInterstitial(context as Activity) { noopAction() }

    ringtone.status = PlaybackState.STOPPED

    sharedViewModel.selectRingtone(ringtone)

    sharedViewModel.isRingtonesLoaded = false

    // With singleTop, repeated taps while the options screen is on top do not stack duplicate
    // copies of it.
    navController.navigate("RINGTONE_OPTIONS") {
        applySingleTop(this)
    }
}

private fun applySingleTop(
    builder: NavOptionsBuilder
) {
    builder.launchSingleTop = true
}

/**
 * Back from the list follows this rule: favorites mode falls back to the full list, and any other
 * mode calls onListBack.
 */
private fun leaveFavoritesOrBack(
    currentSelectedListMode: ListMode,
    sharedViewModel: SharedRingtoneViewModel,
    onListBack: () -> Unit
) {

    if (
        currentSelectedListMode ==
        ListMode.FAVORITES
    ) {

        sharedViewModel.setListMode(
            ListMode.ALL_RINGTONES
        )

    } else {
        onListBack()
    }
}

private fun createDownloadStateViewModel(
    downloadViewModel: RingtoneDownloadViewModel,
    sharedViewModel: SharedRingtoneViewModel
): DownloadStateViewModel {
    return DownloadStateViewModel(
        downloadViewModel,
        sharedViewModel
    )
}

private fun handleUserAction(
    context: Context,
    userAction: UserAction
) {

    (context as? MainActivity)
        ?.handleUserAction(userAction)
}

/**
 * Counts each return to the list in preferences and calls AdManager.initialize before popping the
 * options screen. The context must be a MainActivity or the cast throws.
 */
private fun onBackToList(
    context: Context,
    navController: NavHostController
) {

    AppPrefs.incrementBackToMainCount()

    AdManager.initialize(
        context as MainActivity
    ) { noopAction() }

    navController.popBackStack()
}

private fun noopAction() {}

private fun createEditViewModel(
    context: Context,
    sharedViewModel: SharedRingtoneViewModel
): RingtoneEditViewModel {

    return RingtoneEditViewModel(
        context,
        sharedViewModel
    )
}

/**
 * Navigates up first and then calls cleanup on the edit view model.
 */
private fun onEditDone(
    navController: NavHostController,
    editRingtoneViewModel: RingtoneEditViewModel
) {

    navController.navigateUp()

    editRingtoneViewModel.cleanup()
}

/**
 * Passes the value chosen in TimerDialog to the activity's scheduleTimer, then closes the dialog.
 * The context must be a MainActivity.
 */
private fun onTimerSelected(
    context: Context,
    navController: NavHostController,
    timer: Int
) {

    (context as MainActivity)
        .scheduleTimer(timer)

    navController.navigateUp()
}

/**
 * Removes the dialog entry from the back stack, as navigateUp does in the OK path.
 */
private fun onTimerDismiss(
    navController: NavHostController
) {
    navController.popBackStack()
}

/**
 * POSITIVE and NEGATIVE both mark the app as rated, and only POSITIVE opens the store page for
 * this app's package name. NOT_NOW changes nothing, so the app is not marked as rated. Every
 * result then closes the dialog.
 */
private fun handleRateResult(
    localUriHandler: UriHandler,
    navController: NavHostController,
    dialogResult: RateDialogResult
) {
    when (
        dialogResult
    ) {

        RateDialogResult.POSITIVE -> {

            AppPrefs.setAppRated()

            localUriHandler
                .openUri(
                    "https://play.google.com/store/apps/details?id=" +
                            BaseApplication.getInstance().packageName
                )
        }

        RateDialogResult.NEGATIVE -> {
            AppPrefs.setAppRated()
        }

        RateDialogResult.NOT_NOW -> {
        }
    }

    navController.navigateUp()
}

/**
 * Closing the guide dialog only removes its entry from the back stack.
 */
private fun dismissWidgetDialog(
    navController: NavHostController
) {
    navController.navigateUp()
}
