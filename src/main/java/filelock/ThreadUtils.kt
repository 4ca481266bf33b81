/*
 * setThreadLocal makes a coroutine context element that puts value into this ThreadLocal on
 * whichever thread runs the coroutine; currentThreadId gives the calling thread's id.
 */
package filelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement

internal fun <T> ThreadLocal<T>.setThreadLocal(value: T): CoroutineContext.Element = asContextElement(value)

internal fun currentThreadId(): Long = Thread.currentThread().id
