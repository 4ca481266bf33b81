package app.ringtone.download

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorHandler {

    /**
     * Toast needs a Looper, so the toast is posted to the main thread; callers may be on any thread.
     */
    fun onError(exception: Throwable) {
        val context = BaseApplication.getInstance()
        exception.printStackTrace()
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, context.resources.getString(R.string.error_msg), Toast.LENGTH_SHORT).show()
        }

        // The exception is recorded as non-fatal, after the user sees the message.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
