/*
 * Tests SoundFile on a generated one-second WAV tone. It checks that WAV files are read, that a
 * frame range written as WAV or MP3 reads back with the expected samples, rate and frame count,
 * and that unknown types and a null path give null. It also checks that decoding stops when the
 * progress callback returns false and that fade-in and fade-out ramp the written range. toneWav in
 * the companion builds the input file.
 */
package com.lannolin.bestringtonesfreedownload.soundfile

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

class SoundFileTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The callback always returns true, so decoding runs to the end. The !! fails the test if
     * create gives null.
     */
    private fun read(file: File) = SoundFile.create(file.path) { true }!!

    @Test
    fun readsWavAndWritesRangesThatReadBack() {
        val wav = read(toneWav(tmp.root))
        assertEquals("WAV", wav.getFiletype())
        assertEquals(8000, wav.getSampleRate())
        // 8000 samples make 7 whole frames of 1024 and a part one.
        assertEquals(8, wav.getNumFrames())

        // Frames 2 to 5 at 1024 samples per frame are samples 2048..6143, which is the range
        // compared on the next line.
        val cut = tmp.newFile("cut.wav").also { wav.writeWavFile(it, 2, 4) }
        // copyOf(4096) limits the comparison to the first 4096 samples of the cut's buffer.
        assertArrayEquals(wav.getSamples().copyOfRange(2048, 6144), read(cut).getSamples().copyOf(4096))
        assertEquals(4, read(cut).getNumFrames())

        val mp3 = read(tmp.newFile("cut.mp3").also { wav.writeFile(it, 2, 4) })
        assertEquals("MP3", mp3.getFiletype())
        assertEquals(8000, mp3.getSampleRate())
        assertEquals(64, mp3.getAvgBitrateKbps())
        // The encoder adds its delay and pads the last MP3 frame: at most two frames more.
        assertTrue(mp3.getNumFrames() in 4..6)
    }

    @Test
    fun refusesUnknownTypesAndStopsWhenTold() {
        // An empty file with an .ogg extension is refused.
        assertNull(SoundFile.create(tmp.newFile("tone.ogg").path) { true })
        assertNull(SoundFile.create(null) { true })

        val mp3 = tmp.newFile("tone.mp3").also { read(toneWav(tmp.root)).writeFile(it, 0, 8) }
        var calls = 0
        // Returning false from the first progress call stops decoding. calls == 1 shows the
        // callback is not asked again.
        val partial = SoundFile.create(mp3.path) { calls++; false }!!
        assertEquals(1, calls)
        // One MPEG-2.5 frame at 8000 Hz holds 576 samples.
        assertEquals(576, partial.getNumSamples())
    }

    @Test
    fun fadesRampTheWrittenRange() {
        val wav = read(toneWav(tmp.root))
        wav.fadeIn = true
        wav.fadeOut = true
        val faded = read(tmp.newFile("faded.wav").also { wav.writeWavFile(it, 0, 8) }).getSamples()
        val plain = wav.getSamples()
        // The fades start and end at zero, so both end samples are silent.
        assertEquals(0, faded[0].toInt())
        assertEquals(0, faded[7999].toInt())
        // Sample 2002 of the 0.5 s (4000 sample) fade-in, and its mirror in the fade-out.
        assertEquals(plain[2002] * 2002 / 4000.0, faded[2002].toDouble(), 1.0)
        assertEquals(plain[5997] * 2002 / 4000.0, faded[5997].toDouble(), 1.0)
        // The sample must be large enough that the 1.0 tolerance above really tests the ramp
        // rather than near-silence.
        assertTrue(abs(plain[2002].toInt()) > 5000)
    }

    companion object {
        /** One second of a 440 Hz tone, 16-bit mono at 8000 Hz. */
        fun toneWav(dir: File): File {
            val n = 8000
            // 44 header bytes plus 2 bytes per sample. The RIFF size is 36 + 16000, and the fmt
            // chunk is 16 bytes: PCM (1), mono (1), 8000 Hz, 16000 bytes/s, 2-byte blocks, 16
            // bits.
            val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            b.putShort(1).putShort(1).putInt(n).putInt(n * 2).putShort(2).putShort(16)
            b.put("data".toByteArray()).putInt(n * 2)
            // The amplitude is 10000, well inside the 16-bit range. With 8000 samples per second
            // this gives exactly 440 cycles.
            repeat(n) { b.putShort((10000 * sin(it * 2 * PI * 440 / n)).toInt().toShort()) }
            return File(dir, "tone.wav").apply { writeBytes(b.array()) }
        }
    }
}
