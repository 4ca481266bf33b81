/*
 * Holds whether a context menu is closed or open at a given offset. The status lives in a Compose
 * MutableState, so composables that read status recompose when it is reassigned. Open rejects an
 * unspecified offset when it is built. Open values compare by offset, while Closed is a single
 * object.
 */
package contextmenu

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified

class ContextMenuState(status: Status = Status.Closed) {
  private val statusState: MutableState<Status> = mutableStateOf(status)

  var status: Status
    get() = statusState.value
    set(value) { statusState.value = value }

  sealed class Status {
    class Open(val offset: Offset) : Status() {
      /**
       * Open requires a specified offset. An unspecified one is reported as an IllegalStateException, and
       * Closed is meant for that case.
       */
      init {
        if (offset.isUnspecified) {
          error(
            "ContextMenuState.Status should " +
              "never be open with an unspecified offset. Use ContextMenuState.Status.Closed instead.",
          )
        }
      }

      override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Open) return false
        return offset == other.offset
      }

      override fun hashCode(): Int = offset.hashCode()

      override fun toString(): String = "Open(offset=$offset)"
    }

    object Closed : Status() {
      override fun toString(): String = "Closed"
    }
  }

  /**
   * Equality and hashCode follow the current status, so both change whenever status is reassigned.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ContextMenuState) return false
    return other.status == status
  }

  override fun hashCode(): Int = status.hashCode()

  override fun toString(): String = "ContextMenuState(status=$status)"
}
