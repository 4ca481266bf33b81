/*
 * Keeps a sorted, observable list of the stored ringtones and drives one MediaPlayerController, so
 * that tapping a row starts, stops or switches playback. Rows go from the DAO's LiveData through
 * ringtonesObserver, which sorts them and posts them to ringtones. play() only sends player
 * commands. Row statuses change later, when the listener from getPlaybackStateListener maps player
 * states onto the list. currentRingtone is shared state: play() sets it, and the listener,
 * setActive and releasePlayer read or clear it.
 */
package app.ringtone.download

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import app.model.Ringtone
import app.permission.MediaPlayerController
import app.permission.PlaybackState
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import com.lannolin.bestringtonesfreedownload.data.hasAnyLocation
import com.lannolin.bestringtonesfreedownload.data.resolveExistingUri
import java.lang.ref.WeakReference

/**
 * ViewModel responsible for:
 *  - Loading ringtone data from the database
 *  - Initializing the media player
 *  - Managing playback state
 *  - Handling player errors
 */
class RingtonePlayerViewModel(
    context: Context
) : ViewModel(), PlayerController, ErrorHandler {
    /**
     * Held weakly so the view model does not keep the context alive. Once the context is gone,
     * play() gets no resolved uri and streams locationOriginal instead.
     */
    private val contextRef = WeakReference(context)

    private val mutableRingtones: MutableLiveData<List<Ringtone>> = MutableLiveData()
    /**
     * If getDatabase yields null, allRingtones is null as well, no observer is registered and
     * ringtones never gets a value.
     */
    private var db = RingtonesDB.getDatabase(BaseApplication.getInstance())
    /**
     * The row the listener marks with player states. Null means none is selected.
     */
    private var currentRingtone: Ringtone? = null
    private val player = MediaPlayerController()

    val ringtones: LiveData<List<Ringtone>> = mutableRingtones

    private val allRingtones = db?.getRingtoneDao()?.getAll()
    /** Removed in onCleared, so a cleared view model gets no more database emissions. */
    private val ringtonesObserver: Observer<List<Ringtone>>

    init {

        ringtonesObserver = Observer { loadedRingtones ->
            val ringtoneComparator = { o1: Ringtone?, o2: Ringtone? ->
                when {
                    // Rows in the "Best Ringtones Free Download" category sort first, the latest
                    // catalogue entry first; the rest are ordered by category name, a null name
                    // first.
                    o1?.categoryName == "Best Ringtones Free Download" && o2?.categoryName == o1?.categoryName -> compareValues(o2?.id, o1?.id)
                    o1?.categoryName == "Best Ringtones Free Download" -> -1
                    o2?.categoryName == "Best Ringtones Free Download" -> 1
                    else -> {
                        compareValues(o1?.categoryName, o2?.categoryName)
                    }
                }
            }

            // Sorts the emitted list in place. For example, Best Ringtones Free Download rows with
            // ids 3 and 7, a row with a null category and an Alarm row end up ordered as id 7, id
            // 3, the null-category row, then Alarm.
            java.util.Collections.sort(loadedRingtones,ringtoneComparator)

            // The posted list replaces the current one, so statuses set earlier by
            // applyStateToList are not carried over.
            mutableRingtones.postValue(loadedRingtones)
        }
        allRingtones?.observeForever(ringtonesObserver)
    }

    override fun onCleared() {
        super.onCleared()
        allRingtones?.removeObserver(ringtonesObserver)
    }

    override fun onError(throwable: Throwable) = super.onError(throwable)

    override fun initPlayer(context: Context, playbackStateListener: Player.Listener) = player.initPlayer(context, playbackStateListener)


    /**
     * Tapping the row shown as PLAYING stops the player, and tapping the row shown as LOADING
     * stops the pending playback. Any other tap stops whatever is active and starts the tapped
     * ringtone. No status is written here.
     */
    fun play(ringtone: Ringtone) {

        when {
            ringtone.status == PlaybackState.PLAYING && player.isPlaying() -> {
                player.stopPlayer()
                currentRingtone = null
            }
            ringtone.status == PlaybackState.LOADING && player.isLoading() -> {
                player.stopPlayback()
                currentRingtone = null
            }
            else -> {

                // A pending load anywhere in the list, or a running playback, is stopped first, so
                // the new ringtone does not start on top of it.
                if (mutableRingtones.value?.any { it.status == PlaybackState.LOADING } == true){
                    player.stopPlayer()
                    currentRingtone = null
                } else if (player.isPlaying()){
                    player.stopPlayer()
                    currentRingtone = null
                }

                currentRingtone = ringtone
                val context = contextRef?.get()

                // A stored location is used only when the context still exists and
                // resolveExistingUri returns a uri.
                val uri = context?.let { ringtone.resolveExistingUri(it) }
                if (ringtone.hasAnyLocation() && uri != null) {
                    player.playMedia(uri)
                } else {
                    // Fallback: stream from locationOriginal
                    if (ringtone.locationOriginal.trim() != "") {
                        player.playMedia(Uri.parse(ringtone.locationOriginal))
                    }
                }
            }
        }
    }

    override fun isPlayerReleased(): Boolean = player.isReleased()

    override fun releasePlayer() = player.releasePlayer(currentRingtone != null)

    /**
     * Gives the matching row the state and every other row STOPPED, matching by id because the
     * list holds copies. A null ringtone stops all rows. For example, ids 1, 2, 3 with ringtone id
     * 2 and PLAYING give STOPPED, PLAYING, STOPPED. The list must already be loaded, and setValue
     * needs the main thread.
     */
    private fun applyStateToList(
        ringtone: Ringtone?,
        state: PlaybackState
    ) {
        val updatedRingtones = mutableRingtones.value!!.map {
            if (ringtone != null && it.id == ringtone.id) {
                it.copy(status = state)
            } else {
                it.copy(status = PlaybackState.STOPPED)
            }
        }

        mutableRingtones.value = updatedRingtones
    }


    /**
     * READY shows as PLAYING and BUFFERING as LOADING. IDLE, ENDED and any other state stop every
     * row and clear currentRingtone, so a later READY without a new play() marks no row.
     */
    override fun getPlaybackStateListener() = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_READY")

                    applyStateToList(currentRingtone, PlaybackState.PLAYING)
                }
                Player.STATE_BUFFERING -> {
                    Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_BUFFERING")
                    applyStateToList(currentRingtone, PlaybackState.LOADING)
                }
                Player.STATE_IDLE -> {
                    Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE")
                    applyStateToList(currentRingtone, PlaybackState.STOPPED)
                    currentRingtone = null
                }
                Player.STATE_ENDED -> {
                    Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE")
                    applyStateToList(currentRingtone, PlaybackState.STOPPED)
                    currentRingtone = null
                }
                else  -> {
                    // Unexpected states are also reported through onError.
                    Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE")
                    applyStateToList(currentRingtone, PlaybackState.STOPPED)
                    currentRingtone = null
                    val e = Exception("onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE")
                    onError(e)
                }
            }
        }

        // Clears the selection but leaves the list alone. Only HTTP data source failures are
        // reported: a bad response code as a new exception with its code and message, and other
        // HTTP failures by their inner cause when there is one.
        override fun onPlayerError(error: PlaybackException) {
            val cause = error.cause
            currentRingtone = null
            if (cause is HttpDataSource.HttpDataSourceException) {
                if (cause is HttpDataSource.InvalidResponseCodeException) {
                    val invalidResponseCodeException = cause as HttpDataSource.InvalidResponseCodeException?
                    onError(
                        Exception(
                            "Response code: " + invalidResponseCodeException!!.responseCode + "  message: " + invalidResponseCodeException.message
                        )
                    )
                } else if (cause.cause != null) {
                    onError(cause.cause!!)
                }
            }
        }
    }

    /**
     * Going inactive forgets the selected ringtone before isActive is passed to releasePlayer.
     */
    override fun setActive(isActive: Boolean) {

        if (!isActive)
        {
            currentRingtone = null
        }

        player.releasePlayer(isActive)
    }
}
