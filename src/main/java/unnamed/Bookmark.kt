package unnamed

/**
 * A row of the Bookmark table.
 */
class Bookmark(val id: Long, val url: String, val title: String, val icon: ByteArray?)
