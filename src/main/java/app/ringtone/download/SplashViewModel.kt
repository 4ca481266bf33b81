/*
 * Holds the splash screen's start state as a StateFlow, which starts at Error. Ten seconds after
 * construction a viewModelScope coroutine sets Idle, replacing any state set meanwhile; clearing
 * the view model cancels that coroutine.
 */
package app.ringtone.download

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {
    private val _uiState = MutableStateFlow<StartState>(StartState.Error)
    val uiState = _uiState.asStateFlow()
    init {
        viewModelScope.launch {
            delay(10000L)
            updateUiState(StartState.Idle)
        }
    }

    fun updateUiState(newState: StartState) {
        _uiState.value = newState
        Log.d("appdebug", "updateUiState: new Start State is $newState")
    }
}
