package com.lannolin.bestringtonesfreedownload

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.math.sqrt

/**
 * A draggable start or end marker of the editor's selection. Touches, focus and the d-pad keys
 * are reported to the listener.
 */
class MarkerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    interface Listener {
        /** Touch down, at the raw screen x. */
        fun onMarkerDown(markerView: MarkerView, f: Float)
        fun onMarkerDrag(marker: MarkerView, f: Float)
        fun onMarkerReleased(marker: MarkerView)
        /** The marker gained focus. */
        fun onMarkerFocused(marker: MarkerView)
        /** D-pad centre. */
        fun onMarkerCenterKey(markerView: MarkerView)
        /** D-pad left, by a step that grows while the key is held. */
        fun onMarkerKeyLeft(marker: MarkerView, i: Int)
        /** D-pad right. */
        fun onMarkerKeyRight(marker: MarkerView, i: Int)
        /** A key was released. */
        fun onMarkerKeyUp()
    }

    private var listener: Listener? = null
    /** Key repeats since the last key up. */
    private var velocity = 0

    init {
        isFocusable = true
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                requestFocus()
                listener?.onMarkerDown(this, event.rawX)
            }
            MotionEvent.ACTION_MOVE -> listener?.onMarkerDrag(this, event.rawX)
            MotionEvent.ACTION_UP -> listener?.onMarkerReleased(this)
        }
        return true
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (gainFocus) {
            listener?.onMarkerFocused(this)
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        velocity++
        val step = sqrt(1.0 + velocity / 2).toInt()
        val listener = listener ?: return super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> listener.onMarkerKeyLeft(this, step)
            KeyEvent.KEYCODE_DPAD_RIGHT -> listener.onMarkerKeyRight(this, step)
            KeyEvent.KEYCODE_DPAD_CENTER -> listener.onMarkerCenterKey(this)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        velocity = 0
        listener?.onMarkerKeyUp()
        return super.onKeyUp(keyCode, event)
    }
}
