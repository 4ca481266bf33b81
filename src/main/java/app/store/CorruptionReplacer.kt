/*
 * DataStore corruption handler that replaces corrupt data with whatever produceNewData builds from
 * the exception.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app.store

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

class CorruptionReplacer<T>(private val produceNewData: (CorruptionException) -> T) : CorruptionHandler<T> {
    override suspend fun handleCorruption(exception: CorruptionException): T {
        return produceNewData(exception)
    }
}
