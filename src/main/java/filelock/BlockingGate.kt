/*
 * Counts callers that have entered a gate, with both methods synchronized on the instance. block()
 * adds one and returns true only while closed is false, and unblock() removes one.
 */
package filelock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class BlockingGate(private val closeAction: () -> Unit) {

  private fun isClosed() = closed.get()

  private val blockCount = AtomicInteger(0)

  private val closed = AtomicBoolean(false)

  fun block(): Boolean = synchronized(this) {
    if (!isClosed()) {
      blockCount.incrementAndGet()
      true
    } else {
      false
    }
  }

  fun unblock() = synchronized(this) {
    blockCount.decrementAndGet()
    if (blockCount.get() < 0) {
      throw IllegalStateException("Unbalanced call to unblock() detected.")
    }
  }
}
