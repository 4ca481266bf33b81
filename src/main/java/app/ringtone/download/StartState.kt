/*
 * A sealed set of five singleton start states; @Parcelize makes each one Parcelable, so it can be
 * stored in a Bundle.
 */
package app.ringtone.download

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class StartState : Parcelable {
    @Parcelize
    object Empty : StartState()

    @Parcelize
    object Idle : StartState()

    @Parcelize
    object Loading : StartState()

    @Parcelize
    object Ready : StartState()

    @Parcelize
    object Error : StartState()
}
