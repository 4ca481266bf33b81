/*
 * Decodes an MP3 or WAV file into one interleaved 16-bit sample array, derives per-frame gains
 * from it, and writes a chosen frame range back out as MP3 or WAV. create dispatches on the
 * extension to readMp3 or readWav, which stream the input while reporting progress, and then hand
 * the samples to the private constructor. The constructor computes frameGains once, at
 * construction. Both writers go through rangeWithFades, which reads fadeIn and fadeOut at call
 * time, so the flags must be set before writing.
 */
package com.lannolin.bestringtonesfreedownload.soundfile

import de.sciss.jump3r.mp3.BitStream
import de.sciss.jump3r.mp3.GainAnalysis
import de.sciss.jump3r.mp3.ID3Tag
import de.sciss.jump3r.mp3.Lame
import de.sciss.jump3r.mp3.MPEGMode
import de.sciss.jump3r.mp3.Presets
import de.sciss.jump3r.mp3.Quantize
import de.sciss.jump3r.mp3.QuantizePVT
import de.sciss.jump3r.mp3.Reservoir
import de.sciss.jump3r.mp3.Takehiro
import de.sciss.jump3r.mp3.VBRTag
import de.sciss.jump3r.mp3.Version
import de.sciss.jump3r.mpg.Common
import de.sciss.jump3r.mpg.Interface
import de.sciss.jump3r.mpg.MPGLib
import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.Decoder
import javazoom.jl.decoder.SampleBuffer
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * A decoded MP3 or WAV file: interleaved 16-bit PCM plus one level per frame of
 * [SAMPLES_PER_FRAME] samples for the waveform. Writers cut a range of frames out as MP3 or WAV.
 */
class SoundFile private constructor(
    private val filetype: String,
    private val sampleRate: Int,
    private val channels: Int,
    /** Interleaved samples; [numSamples] per channel are used. */
    private val samples: ShortArray,
    private val numSamples: Int,
    private val avgBitrateKbps: Int
) {
    /** When set, the writers fade the start (end) of the written range in (out). */
    var fadeIn = false
    var fadeOut = false

    /**
     * The frame count rounds up, so a partial last frame still gets a gain: 2500 samples give
     * (2500 + 1023) / 1024 = 3 frames, and the last covers 452 samples. Zero samples give an empty
     * array.
     */
    private val frameGains: IntArray = IntArray((numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME) { frame ->
        // The loudest sample of the frame, averaged over the channels, on a square-root scale.
        var gain = 0
        // Clamped to numSamples because samples can be longer than the used part, as with the MP3
        // builder's spare capacity.
        val end = min(numSamples, (frame + 1) * SAMPLES_PER_FRAME)
        for (i in frame * SAMPLES_PER_FRAME until end) {
            var value = 0
            for (c in 0 until channels) {
                value += abs(samples[i * channels + c].toInt())
            }
            // Channel magnitudes are averaged with integer division, so stereo values of 1000 and
            // 3000 give 2000.
            gain = maxOf(gain, value / channels)
        }
        // The square root compresses the range: the largest magnitude, 32768, becomes 181.
        sqrt(gain.toDouble()).toInt()
    }

    fun getFiletype(): String = filetype

    fun getSampleRate(): Int = sampleRate

    fun getChannels(): Int = channels

    fun getAvgBitrateKbps(): Int = avgBitrateKbps

    fun getNumSamples(): Int = numSamples

    /**
     * Returns the backing array itself. For MP3 input it can be longer than numSamples * channels.
     */
    fun getSamples(): ShortArray = samples

    fun getNumFrames(): Int = frameGains.size

    fun getFrameGains(): IntArray = frameGains

    fun getSamplesPerFrame(): Int = SAMPLES_PER_FRAME

    /** Writes frames startFrame until startFrame + numFrames as a constant-bitrate MP3. */
    fun writeFile(outputFile: File, startFrame: Int, numFrames: Int) {
        val pcm = rangeWithFades(startFrame, numFrames)
        val count = pcm.size / channels
        val lame = Lame()
        val gain = GainAnalysis()
        val bitStream = BitStream()
        val presets = Presets()
        val quantizePvt = QuantizePVT()
        val quantize = Quantize()
        val vbrTag = VBRTag()
        val version = Version()
        val id3 = ID3Tag()
        val reservoir = Reservoir()
        val takehiro = Takehiro()
        val mpgLib = MPGLib()
        val common = Common()
        // The encoder is assembled from separate module objects that are linked to each other
        // here, before lame_init is called.
        lame.setModules(gain, bitStream, presets, quantizePvt, quantize, vbrTag, version, id3, mpgLib)
        bitStream.setModules(gain, mpgLib, version, vbrTag)
        id3.setModules(bitStream, version)
        presets.setModules(lame)
        quantize.setModules(bitStream, reservoir, quantizePvt, takehiro)
        quantizePvt.setModules(takehiro, reservoir, lame.enc.psy)
        reservoir.setModules(bitStream)
        takehiro.setModules(quantizePvt)
        vbrTag.setModules(lame, bitStream, version)
        mpgLib.setModules(Interface().also { it.setModules(vbrTag, common) }, common)
        val flags = lame.lame_init()
        flags.num_channels = channels
        flags.in_samplerate = sampleRate
        // 64 kbps per channel, so mono encodes at 64 and stereo at 128.
        flags.brate = 64 * channels
        flags.mode = if (channels == 1) MPEGMode.MONO else MPEGMode.JOINT_STEREO
        // No Xing/LAME info frame: it is only valid when patched in after encoding.
        flags.bWriteVbrTag = false
        flags.write_id3tag_automatic = false
        if (lame.lame_init_params(flags) < 0) {
            throw IOException("MP3 encoder rejected $sampleRate Hz, $channels channels")
        }
        // LAME takes 16-bit samples in the top half of an Int.
        val left = IntArray(count) { pcm[it * channels].toInt() shl 16 }
        // Uses the last channel, so for mono input this reads the same sample as left.
        val right = IntArray(count) { pcm[it * channels + channels - 1].toInt() shl 16 }
        // Sized at 1.25 bytes per sample plus 7200 bytes of slack. For 44100 samples that is 62325
        // bytes.
        val mp3 = ByteArray(count * 5 / 4 + 7200)
        FileOutputStream(outputFile).use { out ->
            out.write(mp3, 0, lame.lame_encode_buffer_int(flags, left, right, count, mp3, 0, mp3.size))
            out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.size))
        }
        lame.lame_close(flags)
    }

    /** Writes frames startFrame until startFrame + numFrames as a 16-bit PCM WAV file. */
    fun writeWavFile(outputFile: File, startFrame: Int, numFrames: Int) {
        val pcm = rangeWithFades(startFrame, numFrames)
        // The buffer holds a 44-byte header plus 2 bytes per interleaved sample.
        val buffer = ByteBuffer.allocate(44 + pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its own 8 header bytes: 36 header bytes plus the
        // data.
        buffer.put("RIFF".toByteArray()).putInt(36 + pcm.size * 2).put("WAVEfmt ".toByteArray())
        // fmt chunk length 16, format tag 1 (integer PCM), then the channel count and sample rate.
        buffer.putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate)
        // Byte rate and block align: stereo at 44100 Hz gives 176400 bytes per second and 4 bytes
        // per block.
        buffer.putInt(sampleRate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
        buffer.put("data".toByteArray()).putInt(pcm.size * 2)
        pcm.forEach { buffer.putShort(it) }
        FileOutputStream(outputFile).use { it.write(buffer.array()) }
    }

    /** The interleaved samples of the frame range, with the fades that are switched on. */
    private fun rangeWithFades(startFrame: Int, numFrames: Int): ShortArray {
        // Both ends are clamped to numSamples, so a range past the end is cut short, or is empty
        // if it starts beyond the end.
        val start = min(startFrame * SAMPLES_PER_FRAME, numSamples)
        val end = min((startFrame + numFrames) * SAMPLES_PER_FRAME, numSamples)
        val pcm = samples.copyOfRange(start * channels, end * channels)
        val count = end - start
        // The fade lasts half a second, for example 22050 samples at 44100 Hz, and is capped at
        // the range length for short clips.
        val fadeLength = min(count, (sampleRate * FADE_SECONDS).toInt())
        for (i in 0 until fadeLength) {
            // The factor rises from 0 at the first sample toward 1, so the very first sample is
            // silenced.
            val factor = i.toDouble() / fadeLength
            for (c in 0 until channels) {
                if (fadeIn) {
                    pcm[i * channels + c] = (pcm[i * channels + c] * factor).toInt().toShort()
                }
                if (fadeOut) {
                    // Mirrors the fade-in from the last sample backwards. If both fades are on and
                    // the range is shorter than twice the fade, the middle samples are scaled by
                    // both.
                    val j = (count - 1 - i) * channels + c
                    pcm[j] = (pcm[j] * factor).toInt().toShort()
                }
            }
        }
        return pcm
    }

    /** Interleaved samples that grow as frames are decoded. */
    private class PcmBuilder {
        /**
         * Starts at 65536 shorts and is never shrunk. Only the first size entries are valid.
         */
        var data = ShortArray(1 shl 16)
        var size = 0

        fun append(source: ShortArray, length: Int) {
            if (size + length > data.size) {
                // Capacity doubles, or grows to the exact need when a single append exceeds
                // double.
                data = data.copyOf(maxOf(data.size * 2, size + length))
            }
            System.arraycopy(source, 0, data, size, length)
            size += length
        }
    }

    companion object {
        const val SAMPLES_PER_FRAME = 1024
        private const val FADE_SECONDS = 0.5

        /**
         * Decodes [path] by its extension (mp3 or wav); null for a missing path or another type.
         * [progress] gets the share read so far (0..1); once it returns false, decoding stops and
         * the part read so far is returned.
         */
        fun create(path: String?, progress: (Double) -> Boolean): SoundFile? {
            if (path == null) {
                return null
            }
            val file = File(path)
            // The extension is lowercased, so "Song.MP3" is read as mp3.
            return when (file.extension.lowercase()) {
                "mp3" -> readMp3(file, progress)
                "wav" -> readWav(file, progress)
                else -> null
            }
        }

        private fun readMp3(file: File, progress: (Double) -> Boolean): SoundFile {
            val length = file.length().toDouble()
            val pcm = PcmBuilder()
            var sampleRate = 0
            // Starts at 1 so that the sample count below divides safely when no frame decodes.
            var channels = 1
            var bitrateSum = 0L
            var frames = 0
            var bytesRead = 0L
            val bitstream = Bitstream(BufferedInputStream(FileInputStream(file)))
            try {
                val decoder = Decoder()
                while (true) {
                    // readFrame returns null at end of stream, which ends the loop.
                    val header = bitstream.readFrame() ?: break
                    val output = decoder.decodeFrame(header, bitstream) as SampleBuffer
                    // Overwritten on every frame, so the values from the last decoded frame are
                    // the ones kept.
                    sampleRate = output.sampleFrequency
                    channels = output.channelCount
                    pcm.append(output.buffer, output.bufferLength)
                    bitrateSum += header.bitrate()
                    frames++
                    // framesize leaves out the 4 header bytes.
                    bytesRead += header.framesize + 4
                    bitstream.closeFrame()
                    // Progress is the share of file bytes consumed, capped at 1. A false return
                    // stops decoding but keeps the samples read so far.
                    if (!progress(min(1.0, bytesRead / length))) {
                        break
                    }
                }
            } finally {
                bitstream.close()
            }
            // Frame bitrates in bits per second are averaged and turned into kbps: frames at
            // 128000 give 128.
            val kbps = if (frames == 0) 0 else (bitrateSum / frames / 1000).toInt()
            return SoundFile("MP3", sampleRate, channels, pcm.data, pcm.size / channels, kbps)
        }

        private fun readWav(file: File, progress: (Double) -> Boolean): SoundFile {
            val input = DataInputStream(BufferedInputStream(FileInputStream(file)))
            input.use {
                val chunk = ByteArray(8)
                input.readFully(chunk, 0, 4)
                if (String(chunk, 0, 4) != "RIFF") {
                    throw IOException("Not a RIFF file: ${file.name}")
                }
                // Skips the RIFF size and the form type without checking either.
                input.readFully(chunk, 0, 8)
                var channels = 0
                var sampleRate = 0
                while (true) {
                    // Each chunk starts with a 4-byte id and a little-endian 4-byte size.
                    input.readFully(chunk)
                    val id = String(chunk, 0, 4)
                    val size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
                    if (id == "fmt ") {
                        // Chunks are padded to an even length, so a size of 17 occupies 18 bytes.
                        val fmt = ByteArray(size + size % 2)
                        input.readFully(fmt)
                        val header = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
                        // fmt offsets used here: 0 format tag, 2 channel count, 4 sample rate, 14
                        // bits per sample.
                        channels = header.getShort(2).toInt()
                        sampleRate = header.getInt(4)
                        if (header.getShort(0).toInt() != 1 || header.getShort(14).toInt() != 16) {
                            throw IOException("Only 16-bit PCM WAV is supported: ${file.name}")
                        }
                    } else if (id == "data") {
                        // Reading ends at the data chunk. Any chunks after it are never read.
                        return readWavData(input, size, sampleRate, channels, progress)
                    } else {
                        input.skipBytes(size + size % 2)
                    }
                }
            }
        }

        private fun readWavData(
            input: DataInputStream,
            size: Int,
            sampleRate: Int,
            channels: Int,
            progress: (Double) -> Boolean
        ): SoundFile {
            // Two bytes per sample. An odd trailing byte is not counted.
            val samples = ShortArray(size / 2)
            val block = ByteArray(64 * 1024)
            var read = 0
            // Reads in blocks of at most 64 KiB, reporting progress after each block.
            while (read < samples.size * 2) {
                val length = min(block.size, samples.size * 2 - read)
                input.readFully(block, 0, length)
                ByteBuffer.wrap(block, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    .get(samples, read / 2, length / 2)
                read += length
                // On cancel, the unread tail of samples stays zero. The returned sample count
                // covers only the bytes read.
                if (!progress(read.toDouble() / (samples.size * 2))) {
                    break
                }
            }
            // Computed from the PCM format: stereo at 44100 Hz gives 1411 kbps.
            val kbps = sampleRate * channels * 16 / 1000
            return SoundFile("WAV", sampleRate, channels, samples, read / 2 / channels, kbps)
        }
    }
}
