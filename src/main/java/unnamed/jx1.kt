package unnamed

import android.net.Uri

/**
 * A parsed uri text: its path segments, and its last segment, read once.
 */
class jx1(text: String) {
    private val uri = Uri.parse(text)

    @JvmField
    val i: Lazy<String> = lazy { uri.lastPathSegment ?: "" }

    fun b(): List<String> = uri.pathSegments
}
