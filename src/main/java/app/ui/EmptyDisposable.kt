/*
 * Gives DisposableEffect a result whose dispose step does nothing.
 */
package app.ui

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {
        // do nothing
    }
}
