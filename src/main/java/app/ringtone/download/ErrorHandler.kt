package app.ringtone.download

import android.widget.Toast
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorHandler {

    /**
     * This must run on a thread with a Looper, because Toast requires one.
     */
    fun handleError(exception: Throwable) {
        val context = BaseApplication.getInstance()
        exception.printStackTrace()
        Toast.makeText(context, context.resources.getString(R.string.error_msg), Toast.LENGTH_SHORT).show()

        // The exception is recorded as non-fatal, after the user sees the message.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
