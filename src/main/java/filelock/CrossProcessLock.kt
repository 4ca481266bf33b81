/*
 * Serialises work on one filename, first among the threads of this process through a ReentrantLock
 * shared per filename, then optionally across processes through a LockFile. withLock holds both
 * locks around onLocked and releases them in reverse order.
 */
package filelock

import java.util.concurrent.locks.ReentrantLock

public class CrossProcessLock(filename: String, useFileLock: Boolean) {

    private val threadLock = getOrCreateLock(filename)
    private val fileLock = if (useFileLock) createFileLock(filename) else null

    public fun <R> withLock(onLocked: () -> R, onLockError: (Throwable) -> Nothing): R {
        var locked = false
        threadLock.lock()
        try {
            fileLock?.lock()
            locked = true
            try {
                return onLocked()
            } finally {
                fileLock?.unlock()
            }
        } catch (e: Throwable) {
            // Only failures that happen before locked is set, which come from fileLock.lock(), go
            // to onLockError; errors from onLocked or from unlocking are rethrown.
            if (locked) throw e
            onLockError(e)
        } finally {
            threadLock.unlock()
        }
    }

    private companion object {

        private val lockRegistry: MutableMap<String, ReentrantLock> = mutableMapOf()

        /**
         * The registry is guarded by the companion's monitor, so all instances for one filename
         * share the same ReentrantLock.
         */
        private fun getOrCreateLock(filename: String): ReentrantLock = synchronized(this) {
            lockRegistry.getOrPut(filename) { ReentrantLock() }
        }

        private fun createFileLock(filename: String): LockFile = LockFile(filename)
    }
}
