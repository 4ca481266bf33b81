package app.permission

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.util.Util
import app.ringtone.download.PlayerController

// Up to SDK 23 the player follows onResume/onPause, above it onStop/onStart
private class ViewModelLifecycleObserver(
    private val viewModel: PlayerController,
    private val context: Context,
) :
    DefaultLifecycleObserver {

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Above SDK 23, the player is released here and rebuilt in onStart.
        if (Util.SDK_INT > 23) {
            viewModel.setActive(true)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (Util.SDK_INT > 23) {
            viewModel.initPlayer(context, viewModel.createPlaybackListener())
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Up to SDK 23 this always inits. Above it, it inits only when the player is already
        // released.
        if (Util.SDK_INT <= 23 || viewModel.isPlaying()) {
            viewModel.initPlayer(context, viewModel.createPlaybackListener())
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Up to SDK 23, release pairs with the init in onResume.
        if (Util.SDK_INT <= 23) {
            viewModel.setActive(true)
        }
    }
}

@Composable
fun ViewModelLifecycleEffect(
    viewModel: PlayerController,
    context: Context,
) {
    val ownerLifecycle = LocalLifecycleOwner.current.lifecycle

    // The block registers one observer and returns the disposable that removes it.
    DisposableEffect(ownerLifecycle) {
        val lifecycleObserver = ViewModelLifecycleObserver(viewModel, context)
        ownerLifecycle.addObserver(lifecycleObserver)

        /**
         * Undoes the addObserver above and marks the player inactive.
         */
        onDispose {
            ownerLifecycle.removeObserver(lifecycleObserver)
            viewModel.setActive(false)
        }
    }
}
