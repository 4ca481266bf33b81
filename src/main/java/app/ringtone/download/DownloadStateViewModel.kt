/*
 * Mirrors the download state of the currently selected ringtone into Compose state. On
 * construction it observes the download view model's map of download id to state forever, and it
 * stops observing in onCleared; each map emission looks up the selected ringtone's downloadId and
 * copies that entry's state.
 */
package app.ringtone.download

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

class DownloadStateViewModel(
    private val downloadViewModel: RingtoneDownloadViewModel,
    private val sharedViewModel: SharedRingtoneViewModel
) : ViewModel() {

    private val _downloadState = mutableStateOf(DownloadState.IDLE)
    val downloadState: DownloadState
        get() = _downloadState.value

    private fun setDownloadState(downloadState: DownloadState) {
        _downloadState.value = downloadState
    }

    private val downloadObserver = Observer<Map<Long, Pair<*, DownloadState>>> { downloadStatusMap ->
        val ringtone = sharedViewModel.selectedRingtone.value
        val downloadId  = ringtone?.downloadId
        // If no ringtone is selected, its downloadId is null, or the map lacks that id, the state
        // keeps its last value.
        downloadId?.let { id ->
            downloadStatusMap[id]?.let {
                setDownloadState(it.second)
            }
        }
    }

    init {
        downloadViewModel.downloadStates.observeForever(downloadObserver)
    }

    override fun onCleared() {
        super.onCleared()
        downloadViewModel.downloadStates.removeObserver(downloadObserver)
    }
}
