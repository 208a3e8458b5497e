package unnamed

/**
 * Hosts whose requests the page does not get: those in the host list (the resource hosts.txt, one host
 * a line) and their subdomains.
 */
object HostFilter {
    private val hosts: Set<String> by lazy {
        HostFilter::class.java.getResourceAsStream("/hosts.txt")!!.bufferedReader().useLines { lines ->
            lines.map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
        }
    }

    @JvmStatic
    fun isBlocked(host: String): Boolean {
        var name = host.lowercase()
        while (true) {
            if (name in hosts) return true
            val dot = name.indexOf('.')
            if (dot < 0) return false
            name = name.substring(dot + 1)
        }
    }
}
