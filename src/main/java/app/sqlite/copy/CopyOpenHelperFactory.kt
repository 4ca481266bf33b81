/*
 * Builds open helpers by wrapping each helper the delegate factory creates in
 * SQLiteCopyOpenHelper.
 */
package app.sqlite.copy

import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable

class CopyOpenHelperFactory(
    private val name: String?,
    private val file: File?,
    private val callable: Callable<InputStream>?,
    private val delegate: SupportSQLiteOpenHelper.Factory
) : SupportSQLiteOpenHelper.Factory {
    /**
     * Each call makes a new delegate helper and passes it the schema version taken from the
     * configuration's callback.
     */
    override fun create(
        configuration: SupportSQLiteOpenHelper.Configuration
    ): SupportSQLiteOpenHelper = SQLiteCopyOpenHelper(
        configuration.context,
        name,
        file,
        callable,
        configuration.callback.version,
        delegate.create(configuration)
    )
}
