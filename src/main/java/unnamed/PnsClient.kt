package unnamed

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

// The pns client's pieces that ResolverHolder (its pns role) calls. The wire protocol is the
// program's own, one request per TCP connection, numbers big-endian:
//   resolve: byte 0, 32-byte SHA-256 of the wanted peer id -> byte 1 when that is the peer's own id, else 0
//   fetch:   byte 1, long cid, long offset -> byte 0 and long size, then the bytes from offset to size;
//            byte 1 when the peer holds no content under that cid

class PeerId(@JvmField val bytes: ByteArray) {
    override fun equals(other: Any?) = other is PeerId && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()
}

/** Splits `scheme://host/path`; a part that is not there is null. */
class ParsedUri(uri: String) {
    val scheme: String? = uri.substringBefore("://", "").ifEmpty { null }
    private val rest = uri.substringAfter("://")
    val host: String? = rest.substringBefore('/').ifEmpty { null }
    val path: String? = if ('/' in rest) rest.substring(rest.indexOf('/')) else null
}

object Base58 {
    /** Digit of each ASCII character, -1 for one outside the alphabet. */
    @JvmField
    val indexes = IntArray(128) { -1 }.also { table ->
        "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".forEachIndexed { digit, ch -> table[ch.code] = digit }
    }
}

object AddressUtils {
    /** The program names no peer of its own: every address comes from the address store. */
    @JvmStatic
    fun defaultAddresses(): List<InetSocketAddress> = emptyList()

    @JvmStatic
    fun digest(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
}

/** Told the share of the content written so far, from 0 to 1. */
fun interface StreamHandler {
    fun progress(value: Float)
}

fun interface DataSink {
    fun write(bytes: ByteArray, count: Int)
}

class OutputSink(private val output: OutputStream) : DataSink {
    override fun write(bytes: ByteArray, count: Int) = output.write(bytes, 0, count)
}

class Connection(@JvmField val socket: Socket) : Closeable {
    @JvmField
    val closed = AtomicBoolean(false)

    fun resolve(peerHash: ByteArray): Boolean {
        socket.getOutputStream().write(byteArrayOf(0) + peerHash)
        return socket.getInputStream().read() == 1
    }

    /** Writes the content under cid from offset on into sink; throws when the peer has none or stops early. */
    suspend fun request(cid: Long, offset: Long, handler: StreamHandler, sink: DataSink) = withContext(Dispatchers.IO) {
        DataOutputStream(socket.getOutputStream()).run { writeByte(1); writeLong(cid); writeLong(offset); flush() }
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        if (input.readByte().toInt() != 0) throw IOException("No content under cid ${cid.toString(16)}")
        val size = input.readLong()
        val buffer = ByteArray(64 * 1024)
        var position = offset
        while (position < size) {
            ensureActive()
            val count = input.read(buffer, 0, minOf(buffer.size.toLong(), size - position).toInt())
            if (count < 0) throw EOFException("Peer stopped at $position of $size bytes")
            sink.write(buffer, count)
            position += count
            handler.progress(position.toFloat() / size)
        }
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) socket.close()
    }
}

/** Asks every known address at once whether it is the peer; the ones that are become the result. */
class ResolveTask(
    private val addresses: Collection<*>,
    private val peerHash: ByteArray,
    private val foundCount: AtomicLong,
    private val answeredCount: AtomicInteger,
    private val result: AtomicReference<List<*>?>,
    private val done: AtomicBoolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val found = addresses.map { address ->
            scope.async(Dispatchers.IO) {
                val answer = Helpers.connectionFor(address as InetSocketAddress)?.use {
                    try { it.resolve(peerHash) } catch (e: IOException) { false }
                }
                answeredCount.incrementAndGet()
                if (answer == true) address else null
            }
        }.awaitAll().filterNotNull()
        foundCount.set(found.size.toLong())
        if (found.isNotEmpty()) result.set(found)
        done.set(true)
    }
}

/** Opens a connection to the first resolved address that answers and remembers it for the peer. */
class ConnectTask(
    private val addresses: List<*>,
    private val holder: ResolverHolder,
    private val peerId: PeerId,
    private val connection: AtomicReference<Connection?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (address in addresses) {
            connection.set(Helpers.connectionFor(address as InetSocketAddress) ?: continue)
            @Suppress("UNCHECKED_CAST")
            (holder.secondary as ConcurrentHashMap<PeerId, InetSocketAddress>)[peerId] = address
            return
        }
    }
}
