package unnamed

import java.io.File
import java.net.InetSocketAddress
import java.util.BitSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

/**
 * The connections of one download. Until the storage is active (metadata known) the peers'
 * Have and Bitfield messages wait in peerHaves/peerBitfields; pollMessage runs the piece picker.
 */
class Swarm(val storage: TorrentStorage) : StorageListener {
    val haveLock = ReentrantLock()
    val peerHaves = HashMap<PeerConnection, MutableSet<Int>>()
    val peerBitfields = ConcurrentHashMap<PeerConnection, ByteArray>()
    val plugins = CopyOnWriteArrayList<MetadataPeerHandler>()
    val connections = ConcurrentHashMap<InetSocketAddress, PeerConnection>()
    val listeners = ConcurrentHashMap<ExtensionType, MutableList<ExtensionListener>>()

    init {
        storage.listener = this
    }

    /** Opens the storage for metadata and gives each connection the pieces its peer announced. */
    fun activate(directory: File, metadata: TorrentMetadata) {
        storage.open(directory, metadata)
        val count = metadata.pieces.size
        haveLock.withLock {
            storage.active = true
            for (connection in connections.values) {
                val bytes = peerBitfields.remove(connection)
                val mask = if (bytes != null) Bitfields.fromBytes(count, bytes) else BitSet(count)
                peerHaves.remove(connection)?.forEach { if (it in 0 until count) mask.set(it) }
                connection.bitfield = DataBitfield(count, mask)
            }
        }
    }

    override fun onHave(connection: PeerConnection, index: Int) {
        val count = storage.bitfield!!.totalPieces
        val bitfield = connection.bitfield ?: DataBitfield(count, BitSet(count)).also { connection.bitfield = it }
        bitfield.checkIndex(index)
        bitfield.lock.withLock { bitfield.bitmask.set(index) }
    }

    /** The connection has already taken the bitfield as its own; nothing else keeps it. */
    override fun onBitfield(bitfield: DataBitfield) {}

    /** The next message for the connection, or null after a short wait when there is none. */
    suspend fun pollMessage(connection: PeerConnection): PeerMessage? {
        if (storage.active) request(connection)
        val message = connection.nextOutgoing()
        if (message == null) delay(10)
        return message
    }

    /**
     * The piece picker: Interested to a peer that has pieces we lack and, while it unchokes us,
     * up to 16 block requests out, no block asked of two peers at once.
     */
    fun request(connection: PeerConnection) {
        val info = storage.info ?: return
        val peer = connection.bitfield ?: return
        val wanted = info.pieces.indices.filter { !storage.hasPiece(it) && peer.checkPiece(it) == PieceState.COMPLETE_VERIFIED }
        if (wanted.isEmpty()) return
        if (!connection.amInterested && !connection.outQueue.contains(Interested)) connection.enqueue(Interested)
        if (connection.peerChoking) {
            // A choking peer drops our requests
            connection.pendingBlocks.clear()
            return
        }
        val state = connection.requestState ?: RequestState().also { connection.requestState = it }
        if (connection.pendingBlocks.isNotEmpty() && state.lastReceivedAt.elapsedNow() > 30.seconds) {
            // Unanswered for 30 s: ask again
            connection.pendingBlocks.clear()
            state.lastReceivedAt = TimeSource.Monotonic.markNow()
        }
        for (index in wanted) {
            val piece = info.pieces[index]
            for (block in 0 until piece.progress.blockCount) {
                if (connection.pendingBlocks.size >= 16) return
                val key = BlockKey(index, block * 16384)
                if (piece.progress.isReceived(block) || connections.values.any { key in it.pendingBlocks }) continue
                connection.pendingBlocks.add(key)
                state.requestedPieces.add(index)
                connection.enqueue(Request(index, key.begin, minOf(16384, piece.length - key.begin)))
            }
        }
    }

    fun remove(connection: PeerConnection) {
        connections.remove(connection.remoteAddress, connection)
        peerBitfields.remove(connection)
        haveLock.withLock { peerHaves.remove(connection) }
    }
}

/** Reusable 16 KiB block buffers; size buffers are made ahead. */
class BufferPool(size: Int) {
    val free = ConcurrentLinkedQueue<ByteArray>()

    init {
        repeat(size) { free.add(ByteArray(16384)) }
    }

    fun acquire() = PooledBuffer(this, free.poll() ?: ByteArray(16384))

    companion object {
        @Volatile
        var instance: BufferPool? = null
    }
}

/** A buffer of the pool; close gives it back. */
class PooledBuffer(val pool: BufferPool, val bytes: ByteArray) : AutoCloseable {
    override fun close() {
        pool.free.add(bytes)
    }
}
