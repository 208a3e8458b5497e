package unnamed

/** Hosts whose requests the page does not get. */
object HostFilter {
    @JvmStatic
    fun isBlocked(host: String): Boolean = false
}
