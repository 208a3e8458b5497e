package unnamed

import android.net.Uri

/**
 * A parsed uri text: its path segments, and its last segment, read once.
 */
class UriSegments(text: String) {
    private val uri = Uri.parse(text)

    @JvmField
    val lastSegment: Lazy<String> = lazy { uri.lastPathSegment ?: "" }

    fun segments(): List<String> = uri.pathSegments
}
