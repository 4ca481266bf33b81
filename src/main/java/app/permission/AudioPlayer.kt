/*
 * Streams a SoundFile's decoded samples through an AudioTrack. The constructor sizes a buffer of
 * at least one second and sets an end marker. start() launches a writer thread that copies samples
 * from playbackStart onward. When the marker is reached, the player stops and calls the completion
 * listener. seekTo stops, moves playbackStart and the marker, then restarts. release() must come
 * last.
 */
package app.permission

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFile

/**
 * Plays the decoded PCM of a SoundFile through a streaming AudioTrack, from a position in
 * milliseconds to the end of the file. A writer thread feeds the track while it plays.
 */
class AudioPlayer(soundFile: SoundFile?) {
    /**
     * A null soundFile throws here, at construction. samples is read channel-interleaved, with
     * frame n at index n * channels.
     */
    private val samples = soundFile!!.getSamples()
    private val numSamples = soundFile!!.getNumSamples()
    private val sampleRate = soundFile!!.getSampleRate()
    private val channels = soundFile!!.getChannels()
    private val buffer: ShortArray
    private val audioTrack: AudioTrack
    /** The sample (per channel) that playback starts from. */
    private var playbackStart = 0
    private var playThread: Thread? = null
    /**
     * stop() writes this on the caller's thread, and the writer thread's loop reads it.
     */
    @Volatile
    private var keepPlaying = true
    private var onCompletion: (() -> Unit)? = null

    init {
        val channelMask = if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        // At least one second of audio per write.
        val bufferSize = maxOf(
            AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT),
            channels * sampleRate * 2
        )
        // Counted in shorts, half the byte size. For example, 44100 Hz stereo gives 2*44100*2 =
        // 176400 bytes, or 88200 shorts.
        buffer = ShortArray(bufferSize / 2)
        audioTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            .setAudioFormat(
                AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
            )
            .setBufferSizeInBytes(buffer.size * 2)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
        // The marker is in frames and fires at the last frame; the listener then stops playback
        // and calls onCompletion.
        audioTrack.notificationMarkerPosition = numSamples - 1
        audioTrack.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(track: AudioTrack) {
                stop()
                onCompletion?.invoke()
            }

            override fun onPeriodicNotification(track: AudioTrack) {
            }
        })
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        onCompletion = listener
    }

    fun isPlaying(): Boolean = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING

    fun isPaused(): Boolean = audioTrack.playState == AudioTrack.PLAYSTATE_PAUSED

    fun start() {
        if (isPlaying()) {
            return
        }
        keepPlaying = true
        audioTrack.flush()
        audioTrack.play()
        playThread = Thread {
            // position and limit count shorts, not frames.
            var position = playbackStart * channels
            val limit = numSamples * channels
            while (position < limit && keepPlaying) {
                // The last block is padded with silence.
                val length = minOf(buffer.size, limit - position)
                System.arraycopy(samples, position, buffer, 0, length)
                buffer.fill(0, length)
                position += length
                // The whole buffer is written even for a short last block, so its padding is
                // played.
                audioTrack.write(buffer, 0, buffer.size)
            }
        }
        playThread?.start()
    }

    fun pause() {
        if (isPlaying()) {
            audioTrack.pause()
        }
    }

    fun stop() {
        if (isPlaying() || isPaused()) {
            // Cleared first so the writer loop ends once its current write returns; join then
            // waits for that.
            keepPlaying = false
            audioTrack.pause()
            audioTrack.stop()
            playThread?.join()
            playThread = null
            audioTrack.flush()
        }
    }

    fun release() {
        stop()
        audioTrack.release()
    }

    /** Moves the start to [msec]; playing continues from there. */
    fun seekTo(msec: Int) {
        val wasPlaying = isPlaying()
        stop()
        // For example, 1500 ms at 44100 Hz gives 1500*44.1 = 66150, clamped to numSamples.
        playbackStart = minOf((msec * (sampleRate / 1000.0)).toInt(), numSamples)
        // The marker is set relative to the new start, because the head position counts from the
        // restart.
        audioTrack.notificationMarkerPosition = numSamples - 1 - playbackStart
        if (wasPlaying) {
            start()
        }
    }

    /**
     * For example, a start of 66150 plus a head of 44100 at 44100 Hz gives 2500 ms.
     */
    fun getCurrentPosition(): Int =
        ((playbackStart + audioTrack.playbackHeadPosition) * (1000.0 / sampleRate)).toInt()
}
