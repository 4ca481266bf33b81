/*
 * Host stand-in: a device's ContentResolver.openInputStream for a uri that nothing serves (no scheme, an unknown
 * authority, http). A device throws FileNotFoundException at once; Robolectric hands back a stream that fails only
 * when read, so a "does this copy exist" probe would answer yes for an empty location. Tests install it with
 * @Config(shadows = [DeviceContentResolver::class]).
 */
package host

import android.content.ContentResolver
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import java.io.FileNotFoundException
import java.io.InputStream

@Implements(ContentResolver::class)
class DeviceContentResolver : ShadowContentResolver() {

    @Implementation
    override fun openInputStream(uri: Uri): InputStream? {
        val local = uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
        if (!local && (uri.scheme != ContentResolver.SCHEME_CONTENT || getProvider(uri) == null)) {
            throw FileNotFoundException("No content provider: $uri")
        }
        return super.openInputStream(uri)
    }
}
