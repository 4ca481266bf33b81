package app.permission

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ringtone.download.PlayerController
import g1.c1_2
import g1.g1_2
import z5.t0_2

internal object ViewModelLifecycleEffect {
    // Up to SDK 23 the player follows A/x, above it H/M
    private class ViewModelLifecycleObserver(
        private val viewModel: PlayerController,
        private val context: Context,
    ) :
        androidx.lifecycle.f_2 {

        override fun H(owner: LifecycleOwner) {
            super.H(owner)
            // Above SDK 23, the player is released here and rebuilt in M.
            if (t0_2.a > 23) {
                viewModel.releasePlayer()
            }
        }

        override fun M(owner: LifecycleOwner) {
            super.M(owner)
            if (t0_2.a > 23) {
                viewModel.initPlayer(context, viewModel.getPlaybackStateListener())
            }
        }

        override fun x(owner: LifecycleOwner) {
            super.x(owner)
            // Up to SDK 23 this always inits. Above it, it inits only when the player is already
            // released.
            if (t0_2.a <= 23 || viewModel.isPlayerReleased()) {
                viewModel.initPlayer(context, viewModel.getPlaybackStateListener())
            }
        }

        override fun A(owner: LifecycleOwner) {
            super.A(owner)
            // Up to SDK 23, release pairs with the init in x.
            if (t0_2.a <= 23) {
                viewModel.releasePlayer()
            }
        }
    }

    private class ViewModelDisposable(
        private val ownerLifecycle: Lifecycle,
        private val observer: ViewModelLifecycleObserver,
        private val viewModel: PlayerController,
    ) :
        c1_2 {

        /**
         * Undoes the addObserver from observeLifecycle and marks the player inactive.
         */
        override fun a() {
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

        // The block registers one observer and returns the disposable that removes it.
        g1_2.b(ownerLifecycle) {
            val lifecycleObserver = ViewModelLifecycleObserver(viewModel, context)
            ownerLifecycle.addObserver(lifecycleObserver)

            ViewModelDisposable(ownerLifecycle, lifecycleObserver, viewModel)
        }
    }
}
