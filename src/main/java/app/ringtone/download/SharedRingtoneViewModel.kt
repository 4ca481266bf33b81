package app.ringtone.download

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import app.model.Ringtone

/**
 * Holds the current ringtone selection and list mode. Only the selection is written to the
 * SavedStateHandle; the list mode and navigation controller reset after the process is recreated.
 */
class SharedRingtoneViewModel(private val savedState: SavedStateHandle) : ViewModel() {
    val _selectedRingtone = MutableLiveData<Ringtone>()
    val selectedRingtone: LiveData<Ringtone> = _selectedRingtone

    var isRingtonesLoaded = false

    private val _listMode = mutableStateOf(ListMode.ALL_RINGTONES)
    val listMode: ListMode
        get() = _listMode.value

    private var _appNavController: NavHostController? = null

    val appNavController: NavHostController?
        get() = _appNavController

    fun setListMode(listMode: ListMode) {
        _listMode.value = listMode
    }

    fun setAppNavController(appNavController: NavHostController?) {
        _appNavController = appNavController
    }

    fun selectRingtone(ringtone: Ringtone) {
        // Written to the handle first so init can restore it after process recreation. This
        // requires Ringtone to be a type a Bundle can store.
        savedState["selected_ringtone"] = ringtone
        _selectedRingtone.value = ringtone
    }

    init {
        // This stays null until a ringtone has ever been selected.
        _selectedRingtone.value = savedState["selected_ringtone"]
    }

}
