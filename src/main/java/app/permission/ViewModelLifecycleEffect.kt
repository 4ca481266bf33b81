/*
 * Ties a PlayerController's player to the lifecycle of the current LifecycleOwner for as long as
 * observeLifecycle stays in composition. The DisposableEffect adds an observer that sets up and
 * releases the player on start and stop, or on resume and pause, depending on the SDK level. Its
 * result removes that observer and calls setPlayerActive(false) when the effect is disposed.
 */
package app.permission

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.util.Util
import app.ringtone.download.PlayerController

internal object ViewModelLifecycleEffect {
    // Up to SDK 23 the player follows onPause/onResume, above it onStop/onStart
    private class ViewModelLifecycleObserver(
        private val viewModel: PlayerController,
        private val context: Context,
    ) :
        DefaultLifecycleObserver {

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Above SDK 23, the player is released here and rebuilt in onStart.
            if (Util.SDK_INT > 23) {
                viewModel.releasePlayer()
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            if (Util.SDK_INT > 23) {
                viewModel.initPlayer(context, viewModel.getPlaybackStateListener())
            }
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            // Above SDK 23 the player is also rebuilt on resume whenever isPlayerReleased()
            // reports true, not only in onStart.
            if (Util.SDK_INT <= 23 || viewModel.isPlayerReleased()) {
                viewModel.initPlayer(context, viewModel.getPlaybackStateListener())
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            // Up to SDK 23, release pairs with the init in onResume.
            if (Util.SDK_INT <= 23) {
                viewModel.releasePlayer()
            }
        }
    }

    private class ViewModelDisposable(
        private val ownerLifecycle: Lifecycle,
        private val observer: ViewModelLifecycleObserver,
        private val viewModel: PlayerController,
    ) :
        DisposableEffectResult {

        override fun dispose() {
            ownerLifecycle.removeObserver(observer)
            viewModel.setPlayerActive(false)
        }
    }

    @Composable
    fun observeLifecycle(
        viewModel: PlayerController,
        context: Context,
    ) {
        val ownerLifecycle = LocalLifecycleOwner.current.lifecycle

        // The effect is keyed on the lifecycle, so a new owner lifecycle disposes the old observer
        // and registers a fresh one.
        DisposableEffect(ownerLifecycle) {
            val lifecycleObserver = ViewModelLifecycleObserver(viewModel, context)
            // Adding an observer to a lifecycle that is already started or resumed delivers the
            // missed onStart and onResume calls at once, so initPlayer is reached on first
            // composition without waiting for a new event.
            ownerLifecycle.addObserver(lifecycleObserver)

            ViewModelDisposable(ownerLifecycle, lifecycleObserver, viewModel)
        }
    }
}

/** The screen-level call form of ViewModelLifecycleEffect.observeLifecycle. */
@Composable
fun ViewModelLifecycleEffect(viewModel: PlayerController, context: Context) =
    ViewModelLifecycleEffect.observeLifecycle(viewModel, context)
