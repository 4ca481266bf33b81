package filelock

import hj.v2_2
import ni.i_2

internal fun <T> ThreadLocal<T>.setThreadLocal(value: T): i_2.b_2 = v2_2.a(this, value)

/**
 * Identifies the calling thread by its numeric Thread id.
 */
internal fun currentThreadId(): Long = Thread.currentThread().id
