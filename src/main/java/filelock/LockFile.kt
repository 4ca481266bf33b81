/*
 * Takes an exclusive lock on the file named filename plus ".lck". It creates the parent
 * directories if needed and holds the lock through an open FileChannel until unlock() closes it.
 */
package filelock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

public class LockFile(filename: String) {

    private val lockPath = "$filename.lck"
    private var channel: FileChannel? = null

    public fun lock() {
        // A second lock() while the channel is open returns at once.
        if (channel != null) return
        try {
            val file = File(lockPath)
            file.parentFile?.mkdirs()
            channel = FileOutputStream(file).channel
            channel?.lock()
        } catch (t: Throwable) {
            channel?.close()
            channel = null
            // A failure closes and forgets the channel before wrapping the cause, so a later
            // lock() starts afresh.
            throw IllegalStateException("Unable to lock file: '$lockPath'.", t)
        }
    }

    public fun unlock() {
        if (channel == null) return
        try {
            channel?.close()
        } finally {
            channel = null
        }
    }
}
