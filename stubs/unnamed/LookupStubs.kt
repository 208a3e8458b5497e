// Stand-ins: the smallest pieces of the DHT lookup that Repository's lookup half names, so that
// the merged class compiles. Its Request is named Query here, as the DHT's other files name it,
// since Request is also the peer-wire message. The program never runs that half; finding peers through the DHT is not built.
package unnamed

import java.util.Comparator

class Peer(@JvmField val id: ByteArray)

open class Response(private val id: ByteArray) {
    fun getId(): ByteArray = id
}

class NodesResponse(id: ByteArray, private val nodes: List<Peer>, private val extraNodes: List<Peer>) : Response(id) {
    fun nodes(): List<Peer> = nodes

    fun extraNodes(): List<Peer> = extraNodes
}

enum class QueryState { SENT, RESPONDED, ERROR }

/**
 * When a request was sent: h is System.nanoTime() then.
 */
class SentMark(@JvmField val h: Long)

class Query(@JvmField val id: ByteArray) {
    var response: Response? = null
    var state: QueryState = QueryState.SENT
    var sentAt: SentMark? = null
}

class RoutingTable {
    fun closest(count: Int, target: ByteArray): Set<Peer> = emptySet()
}

class LookupConfig(@JvmField val localId: ByteArray) {
    @JvmField
    val routingTable = RoutingTable()

    fun bootstrap() {}

    fun onTimeout(request: Query) {}

    suspend fun send(request: Query) {}
}

object Distance {
    /**
     * Compares the XOR distances of a and b to target.
     */
    @JvmStatic
    fun compare(target: ByteArray, a: ByteArray, b: ByteArray): Int {
        for (i in target.indices) {
            val da = (a[i].toInt() xor target[i].toInt()) and 0xff
            val db = (b[i].toInt() xor target[i].toInt()) and 0xff
            if (da != db) return da - db
        }
        return 0
    }
}

class DistanceComparator(private val target: ByteArray) : Comparator<Peer> {
    override fun compare(a: Peer, b: Peer): Int = Distance.compare(target, a.id, b.id)
}

/**
 * The candidates' order: nearest to the lookup's target first.
 */
class wo(private val kind: Int, private val selector: i2) : Comparator<Peer> {
    override fun compare(a: Peer, b: Peer): Int =
        Distance.compare(selector.owner!!.data as ByteArray, a.id, b.id)
}

object k52 {
    @JvmStatic
    fun a(sentAt: Long): Long = (System.nanoTime() - sentAt) / 1_000_000
}

object f40 {
    @JvmStatic
    fun d(millis: Long): Long = millis
}
