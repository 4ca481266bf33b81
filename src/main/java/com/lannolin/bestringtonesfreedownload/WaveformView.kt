package com.lannolin.bestringtonesfreedownload

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFile

/**
 * Draws the levels of a SoundFile, the selection between start and end, and the playback line.
 * At zoom level z a frame of the sound file takes ZOOM_FACTORS[z] pixels. Touches, flings and
 * pinches are reported to the listener, which owns the positions and hands them back through
 * setParameters.
 */
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface Listener {
        fun onTouchDown(f: Float)
        fun onScrollDrag(f: Float)
        fun onTouchUp()
        fun onFling(f: Float)
        /** Called after every draw. */
        fun onWaveformDrawn()
        /** A pinch has begun. */
        fun onZoomStart()
        /** A pinch asks for one zoom step in. */
        fun onPinchZoomIn()
        /** A pinch asks for one zoom step out. */
        fun onPinchZoomOut()
        fun zoomIn(z: Boolean)
        fun zoomOut(z: Boolean)
    }

    private val selectedPaint = Paint().apply { color = Color.rgb(0xE0, 0xB0, 0x30) }
    private val unselectedPaint = Paint().apply { color = Color.rgb(0x80, 0x80, 0x90) }
    private val playbackPaint = Paint().apply { color = Color.RED }
    private var listener: Listener? = null
    private var soundFile: SoundFile? = null
    /** Frame gains scaled to 0..1. */
    private var levels: DoubleArray? = null
    private var zoomLevel = 1
    private var selectionStart = 0
    private var selectionEnd = 0
    private var offset = 0
    private var playbackPos = -1
    private var initialScaleSpan = 0f

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            listener?.onFling(velocityX)
            return true
        }
    })

    private val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            initialScaleSpan = detector.currentSpanX
            listener?.onZoomStart()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Every 40 px the fingers spread (pinch) is one step in (out).
            val span = detector.currentSpanX
            if (span - initialScaleSpan > 40) {
                listener?.onPinchZoomIn()
                initialScaleSpan = span
            } else if (span - initialScaleSpan < -40) {
                listener?.onPinchZoomOut()
                initialScaleSpan = span
            }
            return true
        }
    })

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun hasSoundFile(): Boolean = soundFile != null

    fun isInitialized(): Boolean = levels != null

    fun setSoundFile(soundFile: SoundFile?) {
        this.soundFile = soundFile
        val gains = soundFile?.getFrameGains()
        val max = gains?.maxOrNull()?.coerceAtLeast(1) ?: 1
        levels = gains?.let { g -> DoubleArray(g.size) { g[it].toDouble() / max } }
    }

    /** Sets the screen density that line widths scale with. */
    fun applyDensity(density: Float) {
        playbackPaint.strokeWidth = density
        invalidate()
    }

    fun maxPos(): Int = ((levels?.size ?: 0) * ZOOM_FACTORS[zoomLevel]).toInt()

    fun getStart(): Int = selectionStart

    fun getEnd(): Int = selectionEnd

    fun setParameters(start: Int, end: Int, offset: Int) {
        selectionStart = start
        selectionEnd = end
        this.offset = offset
    }

    /** The pixel of the playback line; -1 hides it. */
    fun setPlayback(pos: Int) {
        playbackPos = pos
    }

    private fun framesPerSecond(): Double {
        val file = soundFile ?: return 1.0
        return file.getSampleRate().toDouble() / file.getSamplesPerFrame()
    }

    fun secondsToFrames(seconds: Double): Int = (seconds * framesPerSecond() + 0.5).toInt()

    fun secondsToPixels(seconds: Double): Int =
        (seconds * framesPerSecond() * ZOOM_FACTORS[zoomLevel] + 0.5).toInt()

    fun pixelsToSeconds(pixels: Int): Double = pixels / (framesPerSecond() * ZOOM_FACTORS[zoomLevel])

    fun millisecsToPixels(msecs: Int): Int = secondsToPixels(msecs / 1000.0)

    fun pixelsToMillisecs(pixels: Int): Int = (pixelsToSeconds(pixels) * 1000.0 + 0.5).toInt()

    fun canZoomIn(): Boolean = zoomLevel > 0

    fun canZoomOut(): Boolean = zoomLevel < ZOOM_FACTORS.size - 1

    /** One level in; the selection and the offset around the view's centre scale with it. */
    fun zoomInStep() {
        if (canZoomIn()) {
            rescale(zoomLevel - 1)
        }
    }

    fun zoomOutStep() {
        if (canZoomOut()) {
            rescale(zoomLevel + 1)
        }
    }

    /** One level in; with [z], redrawn at once. */
    fun zoomIn(z: Boolean) {
        zoomInStep()
        if (z) {
            invalidate()
        }
    }

    fun zoomOut(z: Boolean) {
        zoomOutStep()
        if (z) {
            invalidate()
        }
    }

    private fun rescale(newLevel: Int) {
        val ratio = ZOOM_FACTORS[newLevel] / ZOOM_FACTORS[zoomLevel]
        zoomLevel = newLevel
        selectionStart = (selectionStart * ratio).toInt()
        selectionEnd = (selectionEnd * ratio).toInt()
        val centre = ((offset + measuredWidth / 2) * ratio).toInt()
        offset = (centre - measuredWidth / 2).coerceAtLeast(0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> listener?.onTouchDown(event.x)
            MotionEvent.ACTION_MOVE -> listener?.onScrollDrag(event.x)
            MotionEvent.ACTION_UP -> listener?.onTouchUp()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val levels = levels ?: return
        val centre = measuredHeight / 2f
        val factor = ZOOM_FACTORS[zoomLevel]
        for (i in 0 until measuredWidth) {
            val x = offset + i
            val first = (x / factor).toInt()
            if (first >= levels.size) {
                break
            }
            // Zoomed out, a pixel shows the loudest of the frames it covers.
            val last = minOf(levels.size, ((x + 1) / factor).toInt()).coerceAtLeast(first + 1)
            var level = 0.0
            for (frame in first until last) {
                level = maxOf(level, levels[frame])
            }
            val half = (level * (centre - 1)).toFloat()
            val paint = if (x in selectionStart until selectionEnd) selectedPaint else unselectedPaint
            canvas.drawLine(i + 0.5f, centre - half, i + 0.5f, centre + half + 1, paint)
            if (x == playbackPos) {
                canvas.drawLine(i + 0.5f, 0f, i + 0.5f, measuredHeight.toFloat(), playbackPaint)
            }
        }
        listener?.onWaveformDrawn()
    }

    private companion object {
        /** Pixels per frame at each zoom level, most zoomed in first. */
        val ZOOM_FACTORS = doubleArrayOf(2.0, 1.0, 0.5, 0.25, 0.125)
    }
}
