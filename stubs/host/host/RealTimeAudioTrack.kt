/*
 * Host stand-in: a device's AudioTrack, which plays its frames in real time (here the looper clock's time).
 * Robolectric's ShadowAudioTrack counts every written frame as played at once, so a player would end as soon
 * as it has written a file, and it counts only byte writes. Here 16-bit and float writes count as their bytes do.
 * Tests that need a player to keep playing use @Config(shadows = [RealTimeAudioTrack::class]).
 */
package host

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    /** Frames played up to [since]; [since] is -1 while not playing. */
    private var played = 0L
    private var since = -1L

    private fun frames() = played + if (since < 0) 0 else (SystemClock.uptimeMillis() - since) * track.sampleRate / 1000

    /** Played frames, at most the written ones (an underrun waits for more). */
    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition().toLong()
        if (frames() > written) {
            played = written
            if (since >= 0) since = SystemClock.uptimeMillis()
        }
        return frames().toInt()
    }

    /** Writes [size] samples of [width] bytes each, put into a buffer by [fill], as bytes; returns the samples taken (or the error). */
    private fun writeSamples(size: Int, width: Int, format: Int, blocking: Boolean, fill: (ByteBuffer) -> Unit): Int {
        val bytes = ByteBuffer.allocate(size * width).order(ByteOrder.nativeOrder()).also(fill).array()
        return native_write_byte(bytes, 0, bytes.size, format, blocking).let { if (it < 0) it else it / width }
    }

    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
        writeSamples(size, 2, format, blocking) { it.asShortBuffer().put(data, offset, size) }

    @Implementation
    protected fun native_write_float(data: FloatArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
        writeSamples(size, 4, format, blocking) { it.asFloatBuffer().put(data, offset, size) }

    @Implementation
    override fun play() {
        super.play()
        since = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun pause() {
        played = frames()
        since = -1
        reflector(Track::class.java, track).pause()
    }

    @Implementation
    override fun flush() {
        super.flush()
        played = 0
    }

    @ForType(AudioTrack::class)
    private interface Track {
        @Direct fun pause()
    }
}
