package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File

/** Reads, presses and draws what an activity's window shows (Compose semantics; no test rule needed). */
object ScreenDump {
    private fun roots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    /** The texts and content descriptions inside the window, in tree order; a progress bar shows as "[progress]". */
    @OptIn(ExperimentalComposeUiApi::class)
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        val root = activity.window.decorView
        fun walk(n: SemanticsNode) {
            val b = n.boundsInWindow
            if (b.right > 0f && b.bottom > 0f && b.left < root.width && b.top < root.height) { // not e.g. in a closed drawer
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                n.config.getOrNull(SemanticsProperties.ContentDescription)?.filter { it.isNotEmpty() }?.forEach { out += "[$it]" }
                if (n.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null) out += "[progress]"
            }
            n.children.forEach(::walk)
        }
        // Compose lays out on the draw pass, which Robolectric's window does not run: lay out as the compose test rule does.
        roots(root).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** Presses the clickable element whose (merged) text is [text]; false if there is none. */
    fun click(activity: Activity, text: String): Boolean {
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
                ?: n.children.firstNotNullOfOrNull(::find)
        val node = roots(activity.window.decorView).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) } ?: return false
        return node.config[SemanticsActions.OnClick].action?.invoke() == true
    }

    /** Draws the window into a PNG (real pixels need Robolectric's native graphics: -Drobolectric.graphicsMode=NATIVE). */
    fun png(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
