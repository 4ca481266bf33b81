package com.lannolin.bestringtonesfreedownload

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import androidx.media3.exoplayer.ExoPlayer
import app.model.Ringtone
import app.permission.MediaPlayerController
import com.sun.net.httpserver.HttpServer
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import host.MediaStoreAudioProvider
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.nio.ByteOrder

/** Shared by the tests: a stored audio copy of a catalogue ringtone, the receiver's player, and a local server. */
object TestMedia {
    /** Eight seconds of 8 kHz 16-bit mono silence as a WAV file: long enough to be still playing at a second tap. */
    private fun wav(size: Int = 8 * 16_000): ByteArray = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + size); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(size)
    }.array()

    /** A server on 127.0.0.1 (a free port) that answers [path] with [body]; the caller stops it. */
    fun serve(path: String, body: () -> ByteArray): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext(path) { val bytes = body(); it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { b -> b.write(bytes) } }
        start()
    }

    /** Stores a WAV through the MediaStore provider (set up once a test) and writes its uri into the named row with [set]; returns the uri. */
    fun storeCopy(context: Context, name: String, set: (Ringtone, String) -> Ringtone): String {
        if (ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) !is MediaStoreAudioProvider) {
            Robolectric.setupContentProvider(MediaStoreAudioProvider::class.java, "media")
        }
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "$name.wav"); put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav") }
        val uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use { it.write(wav()) }
        val dao = RingtonesDB.getDatabase(context)!!.getRingtoneDao()
        val all = rows(context)
        val row = until { all.value?.firstOrNull { it.fileName == name } }
        val updated = set(row, uri.toString())
        Thread { dao.updateAll(arrayOf(updated)) }.apply { start(); join() }
        // the app's lists see the copy once Room has told its observers
        until { all.value?.firstOrNull { it == updated } }
        return uri.toString()
    }

    private fun rows(context: Context) = RingtonesDB.getDatabase(context)!!.getRingtoneDao().getAll().apply { observeForever { } }

    /** Runs the main looper, letting the other threads work, until [get] gives a value. */
    fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); get()?.let { return it }; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /**
     * Releases the receiver's player (it outlives a test in its companion) and forgets the database once the
     * catalogue thread of its first open is done. Not closed: Room would fail live queries still on their way.
     */
    fun cleanUp(context: Context) {
        controller().releasePlayer(false)
        rows(context).let { all -> until { all.value?.takeIf { it.isNotEmpty() } } }
        forgetDatabase()
    }

    /** Forgets the process-wide database instance, so that the next test opens the file again. */
    fun forgetDatabase() = RingtonesDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /** The ExoPlayer behind MediaPlayerReceiver's shared MediaPlayerController (null once released). */
    private fun controller() = MediaPlayerReceiver::class.java.getDeclaredField("player").apply { isAccessible = true }.get(null) as MediaPlayerController
    private fun exo() = MediaPlayerController::class.java.getDeclaredField("player").apply { isAccessible = true }.get(controller()) as ExoPlayer?

    fun playingUri(): String? = exo()?.currentMediaItem?.localConfiguration?.uri?.toString()

    /** ExoPlayer's playback thread waits on Robolectric's clock, so the clock is moved on while waiting. */
    fun waitPlaying(playing: Boolean) = advanceUntil(10) { (exo()?.isPlaying ?: false) == playing }

    fun advanceUntil(stepMs: Long, done: () -> Boolean) = until { ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS); true.takeIf { done() } }
}
