package privacy

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object PrivacyHelper {
    /**
     * Shows the consent (privacy options) form again, so the user can change the choices made at
     * start. The callback gets the form's error, or null when the form closed normally.
     */
    fun reLaunchConsent(activity: Activity, callback: (FormError?) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity,
            ConsentForm.OnConsentFormDismissedListener { formError -> callback(formError) }
        )
    }
}
