package contextmenu

import c2.e_2
import g1.k5_2
import g1.l2_2

class ContextMenuState(status: Status = Status.Closed) {
  /**
   * Reads and writes of status go through statusState, not a plain field.
   */
  private val statusState: l2_2<Status> = k5_2.j(status)

  var status: Status
    get() = statusState.getValue_2()
    set(value) = statusState.setValue(value)

  sealed class Status {
    class Open(val offset: e_2) : Status() {
      /**
       * Open requires a specified offset. An unspecified one is reported through c0.e_2.c, and
       * Closed is meant for that case.
       */
      init {
        if (offset.isUnspecified) {
          c0.e_2.c(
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
   * Equal when the statuses are equal. Open compares by offset, and Closed is a single object.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ContextMenuState) return false
    return other.status == status
  }

  override fun hashCode(): Int = status.hashCode()

  override fun toString(): String = "ContextMenuState(status=$status)"
}
