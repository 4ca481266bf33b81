/*
 * Builds RingtoneDownloadViewModel instances for ViewModelProvider and passes in the context, the
 * shared selection view model and the DAO, which may be null.
 */
package app.ringtone.download

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.model.RingtoneDao

class RingtoneViewModelFactory(
    private val context: Context,
    private val sharedViewModel: SharedRingtoneViewModel,
    private val repository: RingtoneDao?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true for RingtoneDownloadViewModel or any supertype of it, so the cast to T
        // below holds; every other class throws.
        if (modelClass.isAssignableFrom(RingtoneDownloadViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return (RingtoneDownloadViewModel(
                context,
                sharedViewModel,
                repository
            ) as T)
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
