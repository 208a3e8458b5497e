// Stand-ins: the smallest pieces that let StateSetter's cases 10-16 compile. Those cases are other
// libraries' internals merged into the class; the program never runs them.
package unnamed

interface fo0

interface vq0

class uq0(@JvmField val block: Function1<*, *>) : vq0

/** requireNotNull's failure. */
object pj0 {
    @JvmStatic
    fun d(message: String): Nothing = throw IllegalArgumentException(message)
}
