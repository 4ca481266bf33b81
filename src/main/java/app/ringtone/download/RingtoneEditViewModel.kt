/*
 * Drives a screen for trimming audio. It copies the selected ringtone into the cache, decodes it
 * on a background thread into a SoundFile, and feeds a waveform view and two marker views. The
 * marker pixel positions define the range to keep. Touch, fling, key and zoom callbacks change
 * startPos, endPos and the scroll offset, and most of them end in updateViews, which also tracks
 * the playhead, decays flings and eases scrolling. A main-thread runnable repeating every 100 ms
 * turns those positions into the time labels held as Compose state. Saving writes the selected
 * frames on another thread, then opens the options screen.
 */
package app.ringtone.download

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.Ringtone
import app.permission.AudioPlayer
import app.permission.RingtoneInfo
import app.ringtone.AppPrefs
import app.ringtone.MediaHelper
import com.lannolin.bestringtonesfreedownload.MainActivity
import com.lannolin.bestringtonesfreedownload.MarkerView
import com.lannolin.bestringtonesfreedownload.R
import com.lannolin.bestringtonesfreedownload.WaveformView
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFile
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Keeps only a weak reference to the context and casts it to MainActivity wherever an activity is
 * needed. It implements both listener interfaces, so the waveform and the markers report their
 * gestures to this object.
 */
class RingtoneEditViewModel(
    context: Context,
    val sharedViewModel: SharedRingtoneViewModel
) : ViewModel(), ErrorHandler, MarkerView.Listener, WaveformView.Listener {

    private val contextRef = WeakReference(context)
    private var viewWidth = 0
    /**
     * Largest pixel position of the waveform at the current zoom. clampToRange keeps marker and
     * scroll positions within 0..maxPixels.
     */
    private var maxPixels = 0
    /**
     * Selection bounds in waveform pixels at the current zoom, not in time. Each zoom reloads them
     * from the waveform view through readZoomedPositions.
     */
    private var startPos = 0
    private var endPos = 0
    private var startMarkerVisible = false
    private var endMarkerVisible = false
    /**
     * Positions last written to the start and end labels. Setting them to -1 makes the next
     * runnable pass rewrite both labels.
     */
    private var oldStartPos = 0
    private var oldEndPos = 0
    /**
     * Waveform pixel shown at the left edge of the view. updateViews moves it toward targetOffset
     * a step at a time.
     */
    private var scrollOffset = 0
    private var targetOffset = 0
    /**
     * Set from onFling in pixels per second, negated. Each updateViews pass scrolls by a thirtieth
     * of it and cuts it by 80 toward zero.
     */
    private var flingVelocity = 0
    /**
     * Playback window in milliseconds, chosen by playFrom. updateViews pauses once the position
     * reaches playEndMs, and a tap while playing seeks only inside this window.
     */
    private var playStartMs = 0
    private var playEndMs = 0
    private var uiHandler: Handler? = null
    private var player: AudioPlayer? = null
    private var dragging = false
    /**
     * Touch state captured at touch-down or marker-down. Drags and taps measure their movement
     * from these values.
     */
    private var touchDownX = 0f
    private var scrollAtTouch = 0
    private var startMarkerAtDrag = 0
    private var endMarkerAtDrag = 0
    private var touchDownTime = 0L
    private var density = 0f
    private var startMarkerOffset = 0
    private var endMarkerOffset = 0
    private var markerTopMargin = 0
    private var markerBottomMargin = 0
    private var loadThread: Thread? = null
    private var workerThread: Thread? = null
    private var saveThread: Thread? = null
    private var lastProgressTime = 0L
    /**
     * Read by the decode progress callback on the load thread. cleanup and requestStop clear it to
     * end loading.
     */
    private var loading = false
    private var saving = false
    /**
     * Tells the load thread to pop the screen instead of showing the waveform once decoding
     * returns.
     */
    private var stopRequested = false
    private var dialog: AlertDialog? = null
    private var soundFile: SoundFile? = null
    private var tempFile: File? = null
    private lateinit var ringtoneForEdit: Ringtone
    private var artist: String? = null
    private var title: String? = null
    private var waveformView: WaveformView? = null
    private var waveformLayout: RelativeLayout? = null
    private var startMarker: MarkerView? = null
    private var endMarker: MarkerView? = null
    /**
     * True between a marker key move and onMarkerKeyUp. While true, a scroll that has not reached
     * its target does not by itself trigger a refresh from onWaveformDrawn.
     */
    private var markerDragging = false
    private val sensitivity = 0.01
    /**
     * Compose state read by the screen through the getters below. The setters can be called from
     * worker threads as well as the main thread.
     */
    private val busy = mutableStateOf(false)
    private val progress = mutableStateOf<Float?>(null)
    private val startTimeText = mutableStateOf("00:00:00")
    private val endTimeText = mutableStateOf("00:00:00")
    private val durationText = mutableStateOf("00:00:00")
    private val fileTitle = mutableStateOf("")
    private val fileInfo = mutableStateOf("")
    private val playing = mutableStateOf(false)
    private val editSuffix = "_edited_"
    /**
     * Set by the fade switches; the save fades the start (end) of the written range when set.
     */
    private var fadeIn = false
    private var fadeOut = false
    private val defaultTitle = "MP3 Ringtones"

    fun onFadeInClick(enabled: Boolean) {
        fadeIn = enabled
    }

    fun onFadeOutClick(enabled: Boolean) {
        fadeOut = enabled
    }

    fun zoomWaveformIn(z: Boolean) {
        zoomIn(z)
    }

    fun zoomWaveformOut(z: Boolean) {
        zoomOut(z)
    }

    fun reportError(exception: Exception) {
        viewModelScope.launch(Dispatchers.Main) {
            onError(exception)
        }
    }

    /**
     * Resets editor state, reads the selected ringtone from AppPrefs and starts loading it. It
     * needs the waveform view and both markers to be set first, because computeScale ends in
     * updateViews, which dereferences them.
     */
    fun initEditor() {
        Log.v("appdebug", "Edit view model initialized")
        player = null
        setPlaying(false)
        setFileInfo("")
        dialog = null
        loadThread = null
        workerThread = null
        saveThread = null
        ringtoneForEdit = AppPrefs.getSelectedRingtone()
        soundFile = null
        markerDragging = false
        // A previous init's runnable is removed, so only one keeps reposting.
        uiHandler?.removeCallbacks(updateRunnable)
        uiHandler = Handler(Looper.getMainLooper())
        computeScale()
        uiHandler?.postDelayed(updateRunnable, 100L)
        loadSoundFile()
    }

    /**
     * Derives pixel margins from the display density, for example 15 dp at density 2.0 gives 30
     * px. It then resets the label cache so the next runnable pass rewrites both times.
     */
    private fun computeScale() {
        val displayMetrics = DisplayMetrics()
        (contextRef.get() as? MainActivity)?.windowManager?.defaultDisplay?.getMetrics(
            displayMetrics
        )
        density = displayMetrics.density
        startMarkerOffset = (0f * density).toInt()
        endMarkerOffset = (0f * density).toInt()
        markerTopMargin = (15f * density).toInt()
        markerBottomMargin = (15f * density).toInt()
        endProgress()
        maxPixels = 0
        oldStartPos = -1
        oldEndPos = -1
        // Reattaches an already decoded file when the waveform view does not hold it yet, so
        // maxPixels matches the current view.
        if (soundFile != null && !waveformView!!.hasSoundFile()) {
            waveformView?.setSoundFile(soundFile)
            waveformView?.applyDensity(density)
            maxPixels = waveformView?.maxPos() ?: 0
        }
        startMarkerVisible = true
        endMarkerVisible = true
        updateViews()
    }

    private fun clampToRange(i: Int): Int {
        if (i < 0) {
            return 0
        }
        if (i > maxPixels) {
            return maxPixels
        }
        return i
    }

    /**
     * Runs one frame: it follows playback, applies fling or easing, and then positions the
     * waveform and the markers. It invalidates the waveform, and onWaveformDrawn calls back here
     * while the scroll is easing, audio is playing or a fling is active. That loop repeats this
     * method every frame until none of those holds.
     */
    @Synchronized
    private fun updateViews() {
        // While playing, the target keeps the playhead centred in the view. Playback stops here
        // once the player position reaches the end of the window.
        if (isPlaying()) {
            val now = player?.getCurrentPosition() ?: 0
            val frames = waveformView?.millisecsToPixels(now) ?: 0
            waveformView?.setPlayback(frames)
            setScrollTarget(frames - viewWidth / 2)
            if (now >= playEndMs) {
                pausePlayback()
            }
        }
        if (!dragging) {
            if (flingVelocity != 0) {
                // Fling: move by a fraction of the velocity and let it decay
                val offsetDelta = flingVelocity / 30
                // Example: a velocity of 400 moves 13 px and leaves 320, then the next frame moves
                // 10 px and leaves 240. Hitting either end of the scroll range stops the fling at
                // once.
                if (flingVelocity > 80) {
                    flingVelocity -= 80
                } else if (flingVelocity < -80) {
                    flingVelocity += 80
                } else {
                    flingVelocity = 0
                }
                scrollOffset += offsetDelta
                if (scrollOffset + viewWidth / 2 > maxPixels) {
                    scrollOffset = maxPixels - viewWidth / 2
                    flingVelocity = 0
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0
                    flingVelocity = 0
                }
                targetOffset = scrollOffset
            } else {
                // Ease the scroll offset towards its target
                val offsetDelta = targetOffset - scrollOffset
                // Example: a gap of 55 px moves 5 px this frame. A gap of 7 px moves 1 px, so the
                // offset lands exactly on the target.
                scrollOffset += when {
                    offsetDelta > 10 -> offsetDelta / 10
                    offsetDelta > 0 -> 1
                    offsetDelta < -10 -> offsetDelta / 10
                    offsetDelta < 0 -> -1
                    else -> 0
                }
            }
        }
        waveformView?.setParameters(startPos, endPos, scrollOffset)
        waveformView?.invalidate()

        // A marker that would sit fully left of the view is pinned to x = 0 and made transparent.
        // Making it visible again is posted to the handler rather than applied in place.
        var startX = startPos - scrollOffset - startMarkerOffset
        if (startX + startMarker!!.width >= 0) {
            if (!startMarkerVisible) {
                uiHandler?.postDelayed({
                    startMarkerVisible = true
                    startMarker?.alpha = 1.0f
                }, 0L)
            }
        } else {
            if (startMarkerVisible) {
                startMarker?.alpha = 0.0f
                startMarkerVisible = false
            }
            startX = 0
        }

        // The end marker's right edge is placed at endPos, so the marker is drawn inside the
        // selection.
        var endX = endPos - scrollOffset - endMarker!!.width + endMarkerOffset
        if (endX + endMarker!!.width >= 0) {
            if (!endMarkerVisible) {
                uiHandler?.postDelayed({
                    endMarkerVisible = true
                    endMarker?.alpha = 1.0f
                }, 0L)
            }
        } else {
            if (endMarkerVisible) {
                endMarker?.alpha = 0.0f
                endMarkerVisible = false
            }
            endX = 0
        }

        // The start marker sits markerTopMargin below the top of the layout. Its negative right
        // and bottom margins equal its own size.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(
            startX,
            markerTopMargin,
            -startMarker!!.width,
            -startMarker!!.height
        )
        startMarker?.layoutParams = params

        val endMarkerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The end marker is placed at the bottom of the waveform, markerBottomMargin above its
        // measured height.
        endMarkerParams.setMargins(
            endX,
            waveformView!!.measuredHeight - endMarker!!.height - markerBottomMargin,
            -startMarker!!.width,
            -startMarker!!.height
        )
        endMarker?.layoutParams = endMarkerParams
    }

    /**
     * Runs on the main thread after a save. An output of 512 bytes or less is deleted and reported
     * in an alert, and the method returns without navigating.
     */
    private fun onAudioFileReady(file: File) {
        if (file.length() <= 512) {
            file.delete()
            val builder = AlertDialog.Builder(
                contextRef.get() as MainActivity
            )
            builder.setTitle(R.string.alert_title_failure)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(R.string.alert_ok_button, null)
                .setCancelable(false)
                .show()
            return
        }
        // The edited ringtone, which now points at the new file, becomes the shared selection that
        // the options screen reads.
        sharedViewModel.selectRingtone(ringtoneForEdit)
        sharedViewModel.isRingtonesLoaded = true
        // The options lambda runs before navigating, so the editor is still the current entry and
        // the previous one is the screen it was opened from. An existing RINGTONE_OPTIONS entry
        // there is replaced; otherwise the editor is popped so Back doesn't return to it.
        sharedViewModel.appNavController?.navigate("RINGTONE_OPTIONS") {
            val routeName =
                sharedViewModel.appNavController?.previousBackStackEntry?.destination?.route
            if (routeName == "RINGTONE_OPTIONS") {
                popUpTo("RINGTONE_OPTIONS") { inclusive = true }
            } else {
                popUpTo("EDIT_RINGTONE") { inclusive = true }
            }
        }
        cleanup()
    }

    /**
     * Called on the main thread once decoding finishes. It attaches the file to the waveform,
     * resets all scrolling, and selects the first 10 seconds, clipped to the file length when the
     * file is shorter.
     */
    private fun finishOpeningSoundFile() {
        Log.d("appdebug", "finishOpeningSoundFile: mSoundFile = $soundFile")
        waveformLayout?.visibility = View.VISIBLE
        waveformView?.setSoundFile(soundFile)
        waveformView?.applyDensity(density)
        maxPixels = waveformView?.maxPos() ?: 0
        oldStartPos = -1
        oldEndPos = -1
        dragging = false
        scrollOffset = 0
        targetOffset = 0
        flingVelocity = 0
        updateDefaultSelection()
        if (endPos > maxPixels) {
            endPos = maxPixels
        }
        val filetype = soundFile?.getFiletype()
        val sampleRate = soundFile?.getSampleRate()
        val bitrate = soundFile?.getAvgBitrateKbps()
        val duration = formatTimeAt(maxPixels)
        setFileInfo("$filetype, $sampleRate Hz, $bitrate kbps, $duration ")
        updateViews()
    }

    /**
     * Ignored while a drag is active. Otherwise it clamps the target so the view's centre never
     * passes maxPixels. For example, with maxPixels 1000 and viewWidth 400, a request for 900
     * becomes 800, and a negative request becomes 0.
     */
    private fun setScrollTarget(i: Int) {
        if (dragging) {
            return
        }
        targetOffset = i
        if (i + viewWidth / 2 > maxPixels) {
            targetOffset = maxPixels - viewWidth / 2
        }
        if (targetOffset < 0) {
            targetOffset = 0
        }
    }

    private val updateRunnable: Runnable = object : Runnable {
        override fun run() {
            if (startPos != oldStartPos) {
                setStartTimeText(formatTimeAt(startPos))
                oldStartPos = startPos
            }
            if (endPos != oldEndPos) {
                setEndTimeText(formatTimeAt(endPos))
                oldEndPos = endPos
            }
            setDurationText(formatTimeAt(endPos - startPos))
            // Reposts itself every 100 ms until cleanup removes it. The start and end labels are
            // rewritten only when their positions change.
            uiHandler!!.postDelayed(this, 100L)
        }
    }

    /**
     * Formats a pixel position as minutes, seconds and hundredths. For example, 75.5 seconds gives
     * "01:15:50". It falls back to zeros until the waveform is initialised.
     */
    private fun formatTimeAt(i: Int): String {
        waveformView?.let { loadedWaveform ->
            if (loadedWaveform.isInitialized()) {
                val seconds = loadedWaveform.pixelsToSeconds(i)
                val v = seconds.toInt()
                val v1 = seconds % 1
                return String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    v / 60,
                    v % 60,
                    (100.0 * v1).toInt()
                )
            }
        }
        return "00:00:00"
    }

    private fun scrollToStartMarker() {
        scrollToAndRefresh(startPos - viewWidth / 2)
    }

    /**
     * Based on nanoTime, so it is monotonic and used only for time differences, never as
     * wall-clock time.
     */
    private fun currentTimeMillis() = System.nanoTime() / 1000000L

    private fun scrollToStartMarkerSilently() {
        setScrollTarget(startPos - viewWidth / 2)
    }

    /**
     * A null progress means an indeterminate indicator, and 0 starts a determinate one.
     */
    private fun beginProgress(indeterminate: Boolean) {
        setBusy(true)
        setProgress(if (indeterminate) null else 0.0f)
    }

    private fun endProgress() {
        setBusy(false)
    }

    /**
     * The default selection is the first 10 seconds, converted to pixels at the current zoom.
     */
    private fun updateDefaultSelection() {
        startPos = waveformView?.secondsToPixels(0.0) ?: 0
        endPos = waveformView?.secondsToPixels(10.0) ?: 0
    }

    private fun scrollToAndRefresh(i: Int) {
        setScrollTarget(i)
        updateViews()
    }

    private fun scrollToEndMarker() {
        scrollToAndRefresh(endPos - viewWidth / 2)
    }

    private fun scrollToEndMarkerSilently() {
        setScrollTarget(endPos - viewWidth / 2)
    }

    /**
     * Blocks the caller until the thread ends. An interruption is swallowed, in which case the
     * wait ends early.
     */
    private fun joinThread(thread: Thread?) {
        if (thread != null && thread.isAlive) {
            try {
                thread.join()
            } catch (ignored: InterruptedException) {
            }
        }
    }

    /**
     * Copies the ringtone's URI into a cache file and reads its title and artist before decoding
     * starts on a new thread.
     */
    private fun loadSoundFile() {
        val uri = Uri.parse(ringtoneForEdit.locationFileSystem)
        tempFile = MediaHelper.copyUriToCache(
            uri,
            "temp",
            contextRef.get() as MainActivity
        )
        Log.d("appdebug", "loadFromFile: ")
        val ringtoneInfo = RingtoneInfo(contextRef.get() as MainActivity, ringtoneForEdit)
        title = ringtoneInfo.title
        artist = ringtoneInfo.artist
        setFileTitle(title ?: "")
        lastProgressTime = currentTimeMillis()
        loading = true
        stopRequested = false
        beginProgress(false)
        loadThread = object : Thread() {
            override fun run() {
                try {
                    // The decoder calls this lambda with its progress. The progress state is
                    // updated at most once per 100 ms, and the current loading flag is returned to
                    // the decoder each time.
                    soundFile = SoundFile.create(tempFile?.absolutePath) { d ->
                        val currentTimeMillis = currentTimeMillis()
                        if (currentTimeMillis - lastProgressTime > 100) {
                            setProgress(d.toFloat())
                            lastProgressTime = currentTimeMillis
                        }
                        loading
                    }
                    // A null result is reported as a format error. A name with fewer than two
                    // dot-separated parts gets the no-extension message. Otherwise the last part
                    // is appended, so "clip.ogg" yields the bad-extension text followed by "ogg".
                    if (soundFile == null) {
                        Log.d("appdebug", "run: mSoundFile is null")
                        endProgress()
                        val fileNameLower = tempFile?.name?.lowercase(Locale.getDefault())
                        // Dot-separated parts of the file name, without trailing empty parts
                        val nameParts = fileNameLower?.let { Regex("\\.").split(it, 0) }
                            ?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()
                        val exception = Exception(
                            if (nameParts != null && nameParts.size < 2) {
                                (contextRef.get() as MainActivity).resources.getString(R.string.no_extension_error)
                            } else {
                                (contextRef.get() as MainActivity).resources.getString(R.string.bad_extension_error) + " " + nameParts!![nameParts.size - 1]
                            }
                        )
                        reportError(exception)
                        return
                    }
                    player = AudioPlayer(soundFile)
                } catch (e1: Exception) {
                    endProgress()
                    reportError(e1)
                    return
                }
                // The load thread does not touch the views itself. It posts the waveform setup to
                // the main thread, or, after requestStop, posts a back navigation and cleanup.
                if (loading) {
                    uiHandler?.post(Runnable {
                        finishOpeningSoundFile()
                        endProgress()
                    })
                } else if (stopRequested) {
                    uiHandler?.post(Runnable {
                        sharedViewModel.appNavController?.popBackStack()
                        cleanup()
                    })
                }
            }
        }
        loadThread?.start()
    }

    /**
     * Moves one pixel at a time, never below startPos or past maxPixels. The other three move
     * methods keep the same order.
     */
    fun moveEndLeft() {
        if (endPos > startPos) {
            endPos--
        }
        updateViews()
    }

    fun moveEndRight() {
        if (endPos < maxPixels) {
            endPos++
        }
        updateViews()
    }

    fun playFromStartMarker() {
        playFrom(startPos)
    }

    /**
     * Clearing loading makes the decode callback return false. The stop flag then makes the load
     * thread leave the screen rather than display the file.
     */
    fun requestStop() {
        loading = false
        stopRequested = true
    }

    fun moveStartLeft() {
        if (startPos > 0) {
            startPos--
        }
        updateViews()
    }

    fun moveStartRight() {
        if (startPos < endPos) {
            startPos++
        }
        updateViews()
    }

    /**
     * Delegates to onPinchZoomIn, which zooms the waveform in one step.
     */
    fun zoomInOneStep() {
        onPinchZoomIn()
    }

    /**
     * Delegates to onPinchZoomOut, which zooms the waveform out one step.
     */
    fun zoomOutOneStep() {
        onPinchZoomOut()
    }

    /**
     * Clears the loading and saving flags before joining the threads, so a decode can see the flag
     * change while the caller waits. The joins block the calling thread until each worker ends.
     * After that, the label runnable is removed and the player is stopped and released.
     */
    fun cleanup() {
        loading = false
        saving = false
        joinThread(loadThread)
        joinThread(workerThread)
        joinThread(saveThread)
        loadThread = null
        workerThread = null
        saveThread = null
        uiHandler?.removeCallbacks(updateRunnable)
        dialog?.dismiss()
        dialog = null
        if (player != null && (player?.isPlaying() == true || player?.isPaused() == true)) {
            player?.stop()
        }
        player?.release()
        player = null
    }

    /**
     * Positions are converted from pixels to seconds to frames on the calling thread before the
     * worker starts. This fixes the range even if the markers move during the save.
     */
    fun saveTrimmedRingtone() {
        if (isPlaying()) {
            pausePlayback()
        }
        val startSeconds = waveformView!!.pixelsToSeconds(startPos)
        val endSeconds = waveformView!!.pixelsToSeconds(endPos)
        val startFrame = waveformView?.secondsToFrames(startSeconds) ?: 0
        val endFrame = waveformView?.secondsToFrames(endSeconds) ?: 0
        beginProgress(true)
        saveThread = object : Thread() {
            override fun run() {
                var file = File(
                    (contextRef.get() as MainActivity).filesDir, "temp.mp3"
                )
                // The fade switches are copied onto the sound file just before writing, so the
                // latest switch state applies.
                soundFile?.fadeIn = fadeIn
                soundFile?.fadeOut = fadeOut
                try {
                    soundFile!!.writeFile(file, startFrame, endFrame - startFrame)
                } catch (e1: Exception) {
                    if (file.exists()) {
                        file.delete()
                    }
                    e1.printStackTrace()
                    Log.e("appdebug", "Error: Failed to create " + file.absolutePath)
                    // An MP3 write failure is logged to Crashlytics and retried as temp.wav in the
                    // same directory. Only a WAV failure reaches the error handler.
                    FirebaseCrashlytics.getInstance().recordException(e1)
                    file = File(
                        (contextRef.get() as MainActivity).filesDir, "temp.wav"
                    )
                    try {
                        soundFile?.writeWavFile(file, startFrame, endFrame - startFrame)
                    } catch (e: Exception) {
                        endProgress()
                        if (file.exists()) {
                            file.delete()
                        }
                        reportError(e)
                        return
                    }
                }
                try {
                    // Decodes the written file again with a callback that always returns true. An
                    // exception here is reported instead of navigating.
                    SoundFile.create(file.absolutePath) { true }
                    ringtoneForEdit.locationFileSystem = Uri.fromFile(file).toString()
                    // A name that already holds the suffix keeps only the text before it. For
                    // example, "bell" becomes "bell_edited_<millis>" and "bell_edited_5" becomes
                    // "bell_edited_<now millis>".
                    if (ringtoneForEdit.fileName.contains(editSuffix)) {
                        ringtoneForEdit.fileName =
                            ringtoneForEdit.fileName.substring(
                                0, ringtoneForEdit.fileName.indexOf(editSuffix)
                            ) + editSuffix + System.currentTimeMillis()
                    } else {
                        ringtoneForEdit.fileName =
                            ringtoneForEdit.fileName + editSuffix + System.currentTimeMillis()
                    }
                } catch (e3: Exception) {
                    endProgress()
                    reportError(e3)
                    return
                }
                endProgress()
                val finalOutFile = file
                uiHandler?.post(Runnable {
                    onAudioFileReady(finalOutFile)
                })
            }
        }
        saveThread?.start()
    }

    fun setFileInfo(s: String) {
        fileInfo.value = s
    }

    fun setEndMarker(t: MarkerView?) {
        endMarker = t
    }

    fun setEndTimeText(s: String) {
        endTimeText.value = s
    }

    fun setPlaying(z: Boolean) {
        playing.value = z
    }

    fun setDurationText(s: String) {
        durationText.value = s
    }

    fun setStartMarker(s: MarkerView?) {
        startMarker = s
    }

    /**
     * Starts a scroll drag from the current offset and cancels any running fling.
     */
    override fun onTouchDown(f: Float) {
        dragging = true
        touchDownX = f
        scrollAtTouch = scrollOffset
        flingVelocity = 0
        touchDownTime = currentTimeMillis()
    }

    fun setStartTimeText(s: String) {
        startTimeText.value = s
    }

    /**
     * A touch shorter than 300 ms counts as a tap. While playing, a tap inside the playback window
     * seeks there and a tap outside it pauses. While stopped, a tap plays from the tapped pixel. A
     * longer touch just keeps the current offset.
     */
    override fun onTouchUp() {
        var i: Int
        dragging = false
        targetOffset = scrollOffset
        if (currentTimeMillis() - touchDownTime < 300) {
            if (isPlaying()) {
                i = waveformView?.pixelsToMillisecs((touchDownX + scrollOffset).toInt()) ?: 0
                if (i < playEndMs && playStartMs <= i) {
                    player?.seekTo(i)
                    return
                } else {
                    pausePlayback()
                    return
                }
            }
            playFrom((touchDownX + scrollOffset).toInt())
        }
    }

    fun setWaveformView(newWaveformView: WaveformView?) {
        waveformView = newWaveformView
    }

    fun setWaveformLayout(r: RelativeLayout?) {
        waveformLayout = r
    }

    /**
     * Records the view width on every draw and refreshes only while the scroll is easing, audio is
     * playing or a fling is active. This keeps the updateViews redraw loop running without
     * redrawing when nothing moves.
     */
    override fun onWaveformDrawn() {
        var measuredWidth = waveformView?.measuredWidth ?: 0
        viewWidth = measuredWidth
        if (targetOffset != scrollOffset && !markerDragging) {
            updateViews()
        } else if (isPlaying()) {
            updateViews()
        } else if (flingVelocity != 0) {
            updateViews()
        }
    }

    override fun onZoomStart() {
    }

    /**
     * A start-key move shifts the whole selection left. The end follows by the start's actual
     * shift: with start 5 and i 10, the start becomes 0 and the end moves back 5.
     */
    override fun onMarkerKeyLeft(marker: MarkerView, i: Int) {
        markerDragging = true
        if (marker == startMarker) {
            val startBeforeMove = startPos
            startPos = clampToRange(startBeforeMove - i)
            endPos = clampToRange(endPos - (startBeforeMove - startPos))
            scrollToStartMarker()
        }
        if (marker == endMarker) {
            val endBeforeMove = endPos
            // When the range is empty, the end drags the start along so both stay equal.
            if (endBeforeMove == startPos) {
                endPos = clampToRange(startPos - i)
                startPos = endPos
            } else {
                endPos = clampToRange(endBeforeMove - i)
            }
            scrollToEndMarker()
        }
        updateViews()
    }

    /**
     * Both positions are saved so onMarkerDrag can apply the total finger movement to them rather
     * than adding up per-event deltas.
     */
    override fun onMarkerDown(markerView: MarkerView, f: Float) {
        dragging = true
        touchDownX = f
        startMarkerAtDrag = startPos
        endMarkerAtDrag = endPos
    }

    override fun onMarkerKeyUp() {
        markerDragging = false
        updateViews()
    }

    fun getEditSuffix(): String {
        return editSuffix
    }

    fun setBusy(z: Boolean) {
        busy.value = z
    }

    override fun onPinchZoomOut() {
        if (waveformView?.canZoomOut() == true) {
            waveformView?.zoomOutStep()
            readZoomedPositions()
        }
    }

    fun getFileInfo(): String {
        return fileInfo.value
    }

    fun setProgress(f: Float?) {
        progress.value = f
    }

    override fun onMarkerReleased(marker: MarkerView) {
        dragging = false
        if (marker == startMarker) {
            scrollToStartMarker()
        } else {
            scrollToEndMarker()
        }
    }

    fun getEndMarker(): MarkerView? {
        return endMarker
    }

    fun setFileTitle(s: String) {
        fileTitle.value = s
    }

    /**
     * Dragging the start marker moves both ends by the same delta. For example, 100..300 dragged
     * by 50 gives 150..350. Each end is clamped on its own, so near maxPixels the range shrinks.
     * Dragging the end marker moves only the end and never below the start.
     */
    override fun onMarkerDrag(marker: MarkerView, f: Float) {
        val dragDeltaX = f - touchDownX
        if (marker == startMarker) {
            startPos = clampToRange((startMarkerAtDrag + dragDeltaX).toInt())
            endPos = clampToRange((endMarkerAtDrag + dragDeltaX).toInt())
        } else {
            endPos = clampToRange((endMarkerAtDrag + dragDeltaX).toInt())
            if (endPos < startPos) {
                endPos = startPos
            }
        }
        updateViews()
    }

    fun getEndTimeText(): String {
        return endTimeText.value
    }

    /**
     * The velocity is negated so that a leftward fling scrolls toward later audio.
     */
    override fun onFling(f: Float) {
        dragging = false
        targetOffset = scrollOffset
        flingVelocity = (-f).toInt()
        updateViews()
    }

    fun isPlaying(): Boolean {
        return playing.value
    }

    /**
     * Scrolls toward the focused marker without redrawing now and schedules a redraw 100 ms later.
     */
    override fun onMarkerFocused(marker: MarkerView) {
        markerDragging = false
        if (marker == startMarker) {
            scrollToStartMarkerSilently()
        } else {
            scrollToEndMarkerSilently()
        }
        uiHandler?.postDelayed(Runnable {
            updateViews()
        }, 100L)
    }

    fun getDurationText(): String {
        return durationText.value
    }

    override fun onPinchZoomIn() {
        if (waveformView?.canZoomIn() == true) {
            waveformView?.zoomInStep()
            readZoomedPositions()
        }
    }

    fun getStartMarker(): MarkerView? {
        return startMarker
    }

    fun getStartTimeText(): String {
        return startTimeText.value
    }

    override fun onScrollDrag(f: Float) {
        // Dragging left increases the offset. This path only clamps to 0..maxPixels, not to the
        // half-width bound that setScrollTarget applies.
        scrollOffset = clampToRange((scrollAtTouch + (touchDownX - f)).toInt())
        updateViews()
    }

    fun getWaveformView(): WaveformView? {
        return waveformView
    }

    override fun onMarkerCenterKey(markerView: MarkerView) {
    }

    fun getProgress(): Float? {
        return progress.value
    }

    /**
     * Playback is paused first because zooming changes the mapping between pixels and
     * milliseconds.
     */
    override fun zoomIn(z: Boolean) {
        pausePlayback()
        waveformView?.zoomIn(z)
        waveformView?.applyDensity(density)
        readZoomedPositions()
    }

    /**
     * After a zoom, the positions come from the waveform view in its new scale. The scroll snaps
     * to the start position with no easing, since target and offset are set equal.
     */
    private fun readZoomedPositions() {
        startPos = waveformView?.getStart() ?: 0
        endPos = waveformView?.getEnd() ?: 0
        maxPixels = waveformView?.maxPos() ?: 0
        scrollOffset = waveformView?.getStart() ?: 0
        targetOffset = scrollOffset
        updateViews()
    }

    override fun zoomOut(z: Boolean) {
        pausePlayback()
        waveformView?.zoomOut(z)
        waveformView?.applyDensity(density)
        readZoomedPositions()
    }

    override fun onMarkerKeyRight(marker: MarkerView, i: Int) {
        markerDragging = true
        if (marker == startMarker) {
            // Here a positive offset moves right, unlike onMarkerKeyLeft. The end follows by the
            // start's actual shift.
            val oldStart = startPos
            startPos = oldStart + i
            if (startPos > maxPixels) {
                startPos = maxPixels
            }
            endPos += startPos - oldStart
            if (endPos > maxPixels) {
                endPos = maxPixels
            }
            scrollToStartMarker()
        }
        // The end key only moves the end forward, capped at maxPixels.
        if (marker == endMarker) {
            endPos += i
            if (endPos > maxPixels) {
                endPos = maxPixels
            }
            scrollToEndMarker()
        }
        updateViews()
    }

    fun getFileTitle(): String {
        return fileTitle.value
    }

    /**
     * The playhead is cleared with -1 whether or not the player was actually playing.
     */
    @Synchronized
    private fun pausePlayback() {
        if (player != null && player?.isPlaying() == true) {
            player?.pause()
        }
        waveformView?.setPlayback(-1)
        setPlaying(false)
    }

    fun isBusy(): Boolean {
        return busy.value
    }

    /**
     * Ends threads and releases the player when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        Log.v("appdebug", "EditViewModel onCleared")
        cleanup()
    }

    /**
     * Acts as a toggle: when already playing it only pauses. The stop point depends on where
     * playback starts. With a selection of 100..300, starting at 50 plays to 100, at 200 plays to
     * 300, and at 350 plays to the end of the file.
     */
    @Synchronized
    private fun playFrom(i: Int) {
        if (isPlaying()) {
            pausePlayback()
            return
        }
        if (player == null) {
            return
        }
        try {
            playStartMs = waveformView?.pixelsToMillisecs(i) ?: 0
            playEndMs = if (i < startPos) {
                waveformView?.pixelsToMillisecs(startPos) ?: 0
            } else if (i > endPos) {
                waveformView?.pixelsToMillisecs(maxPixels) ?: 0
            } else {
                waveformView?.pixelsToMillisecs(endPos) ?: 0
            }
            // Reaching the end of the file resets the playing state and the playhead just as a
            // pause does.
            player?.setOnCompletionListener {
                pausePlayback()
            }
            setPlaying(true)
            player?.seekTo(playStartMs)
            player?.start()
            updateViews()
        } catch (e: Exception) {
            (contextRef.get() as MainActivity).runOnUiThread {
                reportError(Exception(e))
            }
        }
    }

}
