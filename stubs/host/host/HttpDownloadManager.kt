/*
 * Host stand-in: the system download service behind android.app.DownloadManager, which Robolectric only records.
 * A Robolectric shadow that, as a device does, fetches each request's URL over HTTP into its destination on a
 * worker thread after enqueue has returned, then sets the status the query reports and broadcasts
 * ACTION_DOWNLOAD_COMPLETE on the main looper. Tests and the start example install it with @Config(shadows = ...).
 */
package host

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL

@Implements(DownloadManager::class)
class HttpDownloadManager : ShadowDownloadManager() {

    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val shadowRequest = Shadow.extract<ShadowRequest>(request)
        Thread {
            val status = try {
                val file = File(shadowRequest.destination.path!!)
                file.parentFile?.mkdirs()
                URL(shadowRequest.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                shadowRequest.bytesSoFar = file.length()
                shadowRequest.totalSize = file.length()
                DownloadManager.STATUS_SUCCESSFUL
            } catch (e: Exception) {
                DownloadManager.STATUS_FAILED
            }
            Handler(Looper.getMainLooper()).post {
                shadowRequest.status = status
                RuntimeEnvironment.getApplication().sendBroadcast(
                    Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                )
            }
        }.start()
        return id
    }

    @Implementation
    fun getUriForDownloadedFile(id: Long): Uri? {
        val request = getRequest(id) ?: return null
        val shadowRequest = Shadow.extract<ShadowRequest>(request)
        return if (shadowRequest.status == DownloadManager.STATUS_SUCCESSFUL) Uri.fromFile(File(shadowRequest.destination.path!!)) else null
    }
}
