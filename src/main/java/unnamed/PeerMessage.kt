package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.time.TimeSource

/** A peer-wire message (BEP 3), sent by PeerConnection.sendMessage. */
interface PeerMessage

/** An extended message (BEP 10), routed by its type to the swarm's listeners. */
interface ExtensionMessage : PeerMessage {
    fun type(): ExtensionType
}

/** The extended message kinds: keys of listeners, namesByType and handlersByType. */
enum class ExtensionType {
    ExtendedHandshake, UtMetadata
}

/** A listener for extended messages: onMessage gets each one of the kind type() names. */
interface ExtensionListener {
    fun onMessage(message: PeerMessage, connection: PeerConnection)

    fun type(): ExtensionType
}

/** Called around the handshake: onHandshake may change it before it is sent. */
interface ConnectionHook {
    fun onHandshake(handshake: Handshake)

    fun onConnected(connection: PeerConnection)
}

class Handshake(val protocol: ByteArray, val reserved: ByteArray, val infoHash: InfoHash, val peerId: ByteArray) : PeerMessage

object Choke : PeerMessage

object Unchoke : PeerMessage

object Interested : PeerMessage

object NotInterested : PeerMessage

class Have(val index: Int) : PeerMessage

class Request(val index: Int, val begin: Int, val length: Int) : PeerMessage

class Cancel(val index: Int, val begin: Int, val length: Int) : PeerMessage

class BitfieldMessage(val bytes: ByteArray) : PeerMessage

/** A block we send from the data file (message id 7). */
class TransferBlock(val index: Int, val begin: Int, val length: Int) : PeerMessage

/** The BEP 10 handshake: extensions maps a name to the id the sender wants for it. */
class ExtensionHandshake(val extensions: Map<String, Int>, val metadataSize: Int) : ExtensionMessage {
    override fun type() = ExtensionType.ExtendedHandshake
}

/** The ut_metadata message kinds, in their BEP 9 order (msg_type 0, 1, 2). */
enum class ComType {
    REQUEST, DATA, REJECT
}

/** A ut_metadata message (BEP 9); data is the block of a DATA message. */
class MetadataMessage(
    @JvmField val type: ComType,
    @JvmField val piece: Int,
    @JvmField val totalSize: Int,
    @JvmField val data: ByteArray,
) : ExtensionMessage {
    override fun type() = ExtensionType.UtMetadata
}

object Protocol {
    val NAME = "BitTorrent protocol".toByteArray()
    val CHOKE = Choke
    val UNCHOKE = Unchoke
}

/** A 20-byte info-hash, equal by value. */
class InfoHash(val bytes: ByteArray) {
    override fun equals(other: Any?) = other is InfoHash && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()
}

data class BlockKey(val index: Int, val begin: Int)

/** The pieces a connection has requests out for, and when its last block came. */
class RequestState {
    val requestedPieces: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    @Volatile
    var lastReceivedAt = TimeSource.Monotonic.markNow()
}
