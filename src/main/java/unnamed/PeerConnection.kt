/*
 * Runs one peer-wire connection for a torrent over a socket. readLoop reads length-prefixed frames
 * and passes each to readMessage, which updates choke and interest flags, records the peer's haves
 * and bitfield, queues the peer's requests, writes received blocks into the storage file, verifies
 * completed pieces, and decodes extension messages for the swarm's listeners. On the sending side,
 * enqueue fills outQueue, and nextOutgoing picks the next message, serving pending Haves first and
 * dropping cancelled blocks. sendLoop writes whatever swarm.pollMessage returns through
 * sendMessage. performHandshake reads from the same reader, so it has to finish before readLoop
 * starts consuming frames. close runs only once and unregisters the connection from the swarm.
 */
package unnamed

import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.time.TimeSource
import kotlinx.coroutines.yield
import okio.Buffer
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

class PeerConnection(
    val remoteAddress: InetSocketAddress,
    val storage: TorrentStorage,
    val swarm: Swarm,
    val socket: Socket,
    val extensionCodec: ExtensionRegistry,
) : AutoCloseable {
    // --- Timing ---
    @Volatile
    var lastMessageTime = TimeSource.Monotonic.markNow()

    // --- Choke / interest state ---
    @Volatile
    var amChoking: Boolean = true

    /**
     * This is set only when Interested or NotInterested leaves through nextOutgoing, so it
     * reflects what has been dequeued for sending, not what was enqueued.
     */
    @Volatile
    var amInterested: Boolean = false

    /**
     * Starts true and is changed only by message types 0 and 1 in readMessage.
     */
    @Volatile
    var peerChoking: Boolean = true

    /**
     * Changed by message types 2 and 3. updateChokeState unchokes an interested peer and chokes an
     * uninterested one.
     */
    @Volatile
    var peerInterested: Boolean = false

    // --- Time of the last choke we queued ---
    @Volatile
    var lastSentAt: TimeSource.Monotonic.ValueTimeMark? = null

    @Volatile
    var initialized: Boolean = false

    @Volatile
    var running: Boolean = false

    @Volatile
    var stateChangedAt: TimeSource.Monotonic.ValueTimeMark? = null

    @Volatile
    var lastKeepAlive: TimeSource.Monotonic.ValueTimeMark? = null

    @Volatile
    var pendingMessage: PeerMessage? = null

    // --- Request Queue State ---
    @Volatile
    var requestState: RequestState? = null

    val outgoingRequests = ArrayList<Request>()

    // --- Incoming Request State (Peer requesting from us) ---
    val incomingRequests = ArrayList<Request>()
    /**
     * Guards incomingRequests, which readMessage appends to when a valid request for a verified
     * piece arrives while we are not choking.
     */
    val incomingLock = ReentrantLock()

    // --- Peer's bitfield ---
    @Volatile
    var bitfield: DataBitfield? = null

    // --- Cancelled Blocks (requested but cancelled before sending) ---
    val cancelledBlocks: MutableSet<BlockKey> = ConcurrentHashMap.newKeySet()

    // --- Blocks we requested and still expect ---
    val pendingBlocks: MutableSet<BlockKey> = ConcurrentHashMap.newKeySet()

    val trackedBlocks: MutableSet<BlockKey> = ConcurrentHashMap.newKeySet()

    val reservedBlocks: MutableSet<BlockKey> = ConcurrentHashMap.newKeySet()

    val backlog = ArrayDeque<PeerMessage>()

    // --- Protection ---
    val closedFlag = AtomicBoolean(false)

    // --- Pending Choke Operation ---
    @Volatile
    var pendingChoke: Boolean? = null

    /**
     * This deque has no lock of its own. enqueue puts Choke, Unchoke and Cancel at the front and
     * everything else at the back, and nextOutgoing always takes from the front.
     */
    val outQueue = ArrayDeque<PeerMessage>()

    // --- Have Messages (queued for immediate send, ahead of outQueue) ---
    val pendingHaves = ArrayList<PeerMessage>()
    /**
     * Guards pendingHaves, which other connections fill from their own nextOutgoing, so it is
     * accessed across connections.
     */
    val pendingHavesLock = ReentrantLock()

    // --- Stateful Helpers ---
    var cachedBuffer: PooledBuffer? = null

    /**
     * performHandshake and readLoop both read from this one source, and close shuts it before the
     * socket.
     */
    val reader = socket.source().buffer()

    /**
     * Every sendMessage call ends with flush, so each message reaches the socket as soon as it is
     * written.
     */
    val writer = socket.sink().buffer()

    /**
     * Borrows one pooled buffer lazily and keeps it in cachedBuffer until close releases it. Its
     * size is the upper limit on the request length and the block length that readMessage accepts.
     */
    fun getBuffer(): ByteArray {
        if (cachedBuffer == null) {
            // Double-checked creation of the shared pool. The unlocked check avoids synchronizing
            // on every call, and the locked check stops two threads from both creating a pool.
            if (BufferPool.instance == null) {
                synchronized(BufferPool::class) {
                    if (BufferPool.instance == null) {
                        BufferPool.instance = BufferPool(0)
                    }
                }
            }
            cachedBuffer = BufferPool.instance!!.acquire()
        }
        return cachedBuffer!!.bytes
    }

    /**
     * Reads the one-byte type and then the payload of a frame whose length has already been read.
     * Because length counts the type byte, the payload is length - 1. Only extension frames (type
     * 20) return a decoded message; every other type changes connection or storage state and
     * returns null.
     */
    fun readMessage(source: BufferedSource, length: Int): ExtensionMessage? {
        val type = source.readByte()
        val payloadLength = length - 1
        when (type.toInt()) {
            0 -> peerChoking = true
            1 -> peerChoking = false
            2 -> peerInterested = true
            3 -> peerInterested = false
            4 -> {
                val index = source.readInt()
                // With active storage the have goes straight to its listener. Otherwise it is
                // parked in swarm.peerHaves under haveLock, keyed by this connection.
                if (storage.active) {
                    storage.listener!!.onHave(this, index)
                } else {
                    swarm.haveLock.withLock {
                        swarm.peerHaves.getOrPut(this) { mutableSetOf() }.add(index)
                    }
                }
            }

            5 -> {
                val bytes = source.readByteArray(payloadLength.toLong())
                if (storage.active) {
                    // If the own bitfield is missing, the piece count falls back to -1.
                    val numPieces = storage.bitfield?.totalPieces ?: -1
                    val received = DataBitfield(numPieces, Bitfields.fromBytes(numPieces, bytes))
                    bitfield = received
                    storage.listener!!.onBitfield(received)
                } else {
                    // With inactive storage the raw bytes are kept in swarm.peerBitfields for
                    // later use.
                    swarm.peerBitfields[this] = bytes
                }
            }

            6 -> {
                val index = source.readInt()
                val begin = source.readInt()
                val requestLength = source.readInt()

                // Requests are accepted only while we are not choking the peer; any others are
                // dropped without a reply.
                if (storage.active && !amChoking) {
                    val ownBitfield = storage.bitfield
                    val pieces = storage.info?.pieces
                    // The end is summed as a Long so begin + length cannot overflow Int. Example:
                    // with a piece length of 16384, begin 16000 and length 512 end at 16512, so
                    // the request is rejected.
                    val inRange = pieces != null &&
                        index >= 0 && index < pieces.size &&
                        begin >= 0 && requestLength > 0 && requestLength <= getBuffer().size &&
                        begin.toLong() + requestLength <= pieces[index].length
                    // Only pieces whose own state is COMPLETE_VERIFIED are served.
                    if (ownBitfield != null && inRange && ownBitfield.checkPiece(index) == PieceState.COMPLETE_VERIFIED) {
                        // Queue incoming request for later processing
                        incomingLock.withLock {
                            incomingRequests.add(Request(index, begin, requestLength))
                        }
                    }
                }
            }

            7 -> {
                // Piece message: block data follows index and begin
                val index = source.readInt()
                val begin = source.readInt()
                // The frame holds 1 type byte, 4 index bytes, 4 begin bytes and then the block. So
                // a 16393-byte frame carries a 16384-byte block.
                val blockLength = length - 9
                // A block larger than the pooled buffer throws here, and readLoop turns that into
                // close.
                require(blockLength >= 0 && blockLength <= getBuffer().size) { "Invalid block length received" }
                // The block is always consumed from the stream, even if it is discarded
                // afterwards, so the next frame starts at the right offset.
                source.readByteArray(blockLength.toLong()).copyInto(getBuffer())
                if (storage.active) {
                    // remove returns false for a block that was not requested or has already
                    // arrived, so such blocks are not written. Pieces we already hold are skipped
                    // as well.
                    if (pendingBlocks.remove(BlockKey(index, begin)) && !storage.hasPiece(index)) {
                        val state = requestState
                        if (state != null && state.requestedPieces.contains(index)) {
                            // Refreshes the receive time, but only for pieces that the request
                            // state is tracking.
                            state.lastReceivedAt = TimeSource.Monotonic.markNow()
                        }
                        val piece = storage.info!!.pieces[index]
                        // Checking begin and the end offset keeps the write inside this piece's
                        // slice of the file.
                        if (!piece.progress.isComplete() && begin >= 0 && begin.toLong() + blockLength <= piece.length) {
                            val block = getBuffer()
                            storage.dataLock.withLock {
                                val file = storage.dataFile
                                // Pieces are stored back to back in dataFile. Example: piece 3
                                // with pieceLength 262144 and begin 16384 seeks to 786432 + 16384
                                // = 802816.
                                file.seek(storage.info!!.pieceLength.toLong() * index + begin)
                                file.write(block, 0, blockLength)
                            }
                            // The range is marked only after the write, so isComplete turns true
                            // only once every byte is on disk.
                            piece.progress.markRange(begin, blockLength)
                            if (piece.progress.isComplete()) {
                                // Re-read the whole piece and check it against its hash
                                val verified = storage.dataLock.withLock {
                                    val pieceLength = piece.length
                                    val data = ByteArray(pieceLength)
                                    val file = storage.dataFile
                                    file.seek(storage.info!!.pieceLength * index.toLong())
                                    file.read(data, 0, pieceLength)
                                    // When the SHA-1 matches, the piece's bit is set in the own
                                    // bitfield under its lock, and a true byte is written at
                                    // offset index in flagsFile.
                                    if (Sha1Digest().digest(data).contentEquals(piece.hash)) {
                                        val ownBitfield = storage.bitfield!!
                                        ownBitfield.checkIndex(index)
                                        ownBitfield.lock.withLock {
                                            ownBitfield.bitmask.set(index)
                                        }
                                        storage.flagsLock.withLock {
                                            val flags = storage.flagsFile
                                            flags.seek(index.toLong())
                                            flags.writeBoolean(true)
                                        }
                                        true
                                    } else {
                                        // Hash mismatch: forget the received ranges
                                        val ranges = piece.progress.ranges
                                        // Emptying the ranges makes the piece's received blocks no
                                        // longer count, so isComplete turns false.
                                        while (ranges.size > 0) {
                                            ranges.size--
                                            ranges.values[ranges.size] = 0L
                                        }
                                        false
                                    }
                                }
                                // A hash mismatch closes this connection and stops processing the
                                // frame.
                                if (!verified) {
                                    close()
                                    return null
                                }
                                // A verified piece is added to storage.completedPieces, and the
                                // frame still yields no message.
                                storage.completedPieces.add(index)
                                return null
                            }
                        }
                    }
                }
            }

            // The block key is recorded so that nextOutgoing drops a matching TransferBlock when
            // it is dequeued. The length field is read only to consume it.
            8 -> {
                // Cancel Message
                val index = source.readInt()
                val begin = source.readInt()
                source.readInt()
                cancelledBlocks.add(BlockKey(index, begin))
            }

            9 -> {
                // Port Message (ignore)
                source.require(2L)
                source.buffer.readShort()
            }

            20 -> {
                // The whole extension payload is read. Its first byte is the extension id, and
                // dataReader is moved past that byte before it is handed to the handler.
                val data = source.readByteArray(payloadLength.toLong())
                require(payloadLength == data.size) { "Invalid number of data received" }
                val dataReader = ByteReader(data.size, data)
                val position = dataReader.position
                val extensionId = data[position]
                dataReader.position = position + 1

                // Id 0 is the extension handshake, others are looked up by name
                val handler: ExtensionHandler? = if (extensionId == 0.toByte()) {
                    extensionCodec.handshakeHandler
                } else {
                    // A non-zero id must already be in namesById. An unknown id throws here, which
                    // ends the connection through readLoop.
                    val name = extensionCodec.namesById[extensionId]!!
                    extensionCodec.handlersByName[name]
                }
                return checkNotNull(handler).decode(remoteAddress, dataReader)
            }

            else -> throw Exception("not supported message type $type")
        }
        return null
    }

    /**
     * Get the next outgoing message to send.
     * Processes cancellations by skipping TransferBlock messages that match cancelled blocks.
     * Also updates the interest and pending choke flags when such messages are dequeued for sending.
     */
    fun nextOutgoing(): PeerMessage? {
        // Queued Have messages go out before anything else
        pendingHavesLock.withLock {
            // Only one Have is returned per call, so several pending Haves need several calls.
            if (pendingHaves.isNotEmpty()) {
                return pendingHaves.removeAt(0)
            }
        }

        // Nothing queued: notify the swarm's plugins and re-evaluate choking
        if (outQueue.isEmpty()) {
            // Plugins get a chance to enqueue requests, and updateChokeState may add a Choke or
            // Unchoke, before the queue is read again.
            for (plugin in swarm.plugins) {
                plugin.requestMissingPieces(this)
            }
            updateChokeState()
        }

        val message = if (outQueue.isEmpty()) null else outQueue.removeFirst()
        val result = if (message == null) {
            null
        } else {
            // Check if this block has been cancelled
            val cancelled = if (message is TransferBlock) {
                val blockKey = BlockKey(message.index, message.begin)
                // remove both tests for the cancellation and consumes it, so one cancel suppresses
                // one matching block.
                cancelledBlocks.remove(blockKey)
            } else {
                false
            }

            // Return null if cancelled, otherwise return the message and update flags
            if (cancelled) {
                // A cancelled block makes this call return null; the next message is only taken on
                // a later call.
                null
            } else {
                when (message) {
                    is Interested -> amInterested = true
                    is NotInterested -> amInterested = false
                    // A choke or unchoke on its way out ends the pending operation, so the
                    // next updateChokeState looks at the peer's interest again.
                    is Choke -> pendingChoke = null
                    is Unchoke -> pendingChoke = null
                    else -> {}
                }
                message
            }
        }

        // A Have taken from outQueue is queued to every other connected peer's pendingHaves;
        // this peer gets it as the result
        if (result is Have) {
            // toList copies the values first, so the loop does not iterate the live connection
            // map.
            for (peer in swarm.connections.values.toList()) {
                if (peer === this) continue
                peer.pendingHavesLock.withLock {
                    peer.pendingHaves.add(result)
                }
            }
        }

        return result
    }

    /**
     * Check if we should choke/unchoke and queue the message.
     * - Choking is queued at once and records the time it was queued
     * - Unchoking waits until 10s have passed since the last choke
     */
    fun updateChokeState() {
        // When pendingChoke is set, it takes precedence over the decision based on interest.
        var desired = pendingChoke
        val choking = amChoking

        if (desired == null) {
            if (peerInterested && choking) {
                val sentAt = lastSentAt
                // Unchoking is allowed when no choke has been queued or the last one is at least
                // 10000 ms old. Example: a choke queued 4 s ago leaves desired null.
                if (sentAt == null || sentAt.elapsedNow().inWholeMilliseconds >= 10000L) {
                    desired = false
                }
            } else if (!peerInterested && !choking) {
                desired = true
            }
        }

        // Queue only if different from current state
        if (desired != null && desired != choking) {
            if (desired) {
                amChoking = true
                pendingChoke = null
                enqueue(Protocol.CHOKE)
                lastSentAt = TimeSource.Monotonic.markNow()
                return
            }
            val sentAt = lastSentAt
            // This second timer check also covers an unchoke requested through pendingChoke, which
            // skipped the interest branch and its timer test.
            if (sentAt != null && sentAt.elapsedNow().inWholeMilliseconds < 10000L) {
                return
            }
            amChoking = false
            pendingChoke = null
            enqueue(Protocol.UNCHOKE)
        }
    }

    override fun close() {
        // getAndSet lets only the first caller run the teardown, so the loops and explicit callers
        // can all call close safely more than once.
        if (closedFlag.getAndSet(true)) return

        // 1. Resource Cleanup
        try {
            // Each resource is closed in its own try block, so one failure does not leave the
            // others open.
            cachedBuffer?.close()
        } catch (_: Throwable) {
        }
        try {
            reader.close()
        } catch (_: Throwable) {
        }
        try {
            writer.close()
        } catch (_: Throwable) {
        }
        try {
            socket.close()
        } catch (_: Throwable) {
        }

        // 2. Connection Management (runs even if other cleanup fails)
        try {
            swarm.remove(this)
        } catch (t: Throwable) {
            // A failure to unregister is printed and not rethrown, so close itself never throws
            // from here.
            t.printStackTrace()
        }
    }

    /**
     * Sends our handshake with eight zero reserved bytes, then reads the peer's: a one-byte name
     * length, the name, 8 reserved bytes, a 20-byte info hash and a 20-byte peer id. Only the info
     * hash is compared; the other fields are checked for length only. Hooks see onConnected before
     * the connection is registered, and the final check fails if this address is already
     * registered.
     */
    suspend fun performHandshake(
        peerId: ByteArray,
        infoHash: InfoHash,
        hooks: Collection<ConnectionHook>
    ) {
        val handshake = Handshake(Protocol.NAME, ByteArray(8), infoHash, peerId)

        // Hooks see the handshake object before it is written to the socket.
        hooks.forEach {
            it.onHandshake(handshake)
        }

        sendMessage(handshake)

        // Receive and verify peer's handshake - compare by value, not reference
        val nameLength = reader.readByte()
        // nameLength is a signed Byte, so any length above 127 reads as negative and fails this
        // check.
        require(nameLength > 0) { "Invalid size name received" }
        require(nameLength.toInt() == reader.readByteArray(nameLength.toLong()).size) { "Invalid size name received" }
        require(8 == reader.readByteArray(8L).size) { "Invalid reserved received" }
        val receivedHash = reader.readByteArray(20L)
        require(20 == receivedHash.size) { "Invalid infoHash received" }
        require(20 == reader.readByteArray(20L).size) { "Invalid peerId received" }

        require(infoHash == InfoHash(receivedHash)) { "Invalid torrent ID" }

        hooks.forEach { it.onConnected(this) }

        // Register connection
        check(swarm.connections.put(remoteAddress, this) == null)
    }

    /**
     * Enqueue a message to the outgoing queue.
     * Priority messages (choke, unchoke, cancel) go to the front.
     */
    fun enqueue(message: PeerMessage) {
        // Example: with the queue [Request, Have], enqueueing Choke gives [Choke, Request, Have].
        // An Unchoke enqueued later lands in front of that Choke.
        if (message is Choke || message is Unchoke || message is Cancel) {
            outQueue.addFirst(message)
        } else {
            outQueue.addLast(message)
        }
    }

    /**
     * Each turn polls swarm.pollMessage, writes any message it returns, and yields so other
     * coroutines can run. The loop stops once closedFlag is set.
     */
    suspend fun sendLoop() {
        try {
            while (!closedFlag.get()) {
                val nextMessage = swarm.pollMessage(this)
                if (nextMessage != null) {
                    sendMessage(nextMessage)
                }
                yield()
            }
        } catch (_: Throwable) {
            // A failed write ends the connection, so it does not stay registered unable to send
            close()
        }
    }

    /**
     * Writes one message in wire form: a 4-byte big-endian length covering the id byte and
     * payload, then the id and the payload. Only the handshake has no length prefix. Each message
     * is flushed after it is written.
     */
    fun sendMessage(message: PeerMessage) {
        when (message) {
            is Handshake -> {
                writer.writeByte(message.protocol.size)
                writer.write(message.protocol, 0, message.protocol.size)
                writer.write(message.reserved, 0, message.reserved.size)
                writer.write(message.infoHash.bytes, 0, message.infoHash.bytes.size)
                writer.write(message.peerId, 0, message.peerId.size)
            }

            is TransferBlock -> {
                // The 9 covers the id byte plus index and begin, so a 16384-byte block is framed
                // as 16393.
                writer.writeInt(message.length + 9)
                writer.writeByte(7)
                writer.writeInt(message.index)
                writer.writeInt(message.begin)

                if (BufferPool.instance == null) {
                    synchronized(BufferPool::class) {
                        if (BufferPool.instance == null) {
                            BufferPool.instance = BufferPool(0)
                        }
                    }
                }
                // A fresh pooled buffer is borrowed for each block and returned by use. The block
                // is read from dataFile at pieceLength * index + begin under dataLock, the same
                // layout readMessage writes with.
                BufferPool.instance!!.acquire().use { buffer ->
                    val bytes = buffer.bytes
                    storage.dataLock.withLock {
                        val file = storage.dataFile
                        file.seek(storage.info!!.pieceLength.toLong() * message.index + message.begin)
                        file.read(bytes, 0, message.length)
                    }
                    writer.write(bytes, 0, message.length)
                }
            }

            is Have -> {
                // The length is 5: the id byte plus a 4-byte index.
                writer.writeInt(5)
                writer.writeByte(4)
                writer.writeInt(message.index)
            }

            is Request -> {
                // The length is 13: the id byte plus three 4-byte ints. Cancel below uses the same
                // layout.
                writer.writeInt(13)
                writer.writeByte(6)
                writer.writeInt(message.index)
                writer.writeInt(message.begin)
                writer.writeInt(message.length)
            }

            is BitfieldMessage -> {
                // The length is the bitfield bytes plus one id byte.
                writer.writeInt(message.bytes.size + 1)
                writer.writeByte(5)
                writer.write(message.bytes, 0, message.bytes.size)
            }

            is Cancel -> {
                writer.writeInt(13)
                writer.writeByte(8)
                writer.writeInt(message.index)
                writer.writeInt(message.begin)
                writer.writeInt(message.length)
            }

            // Messages without additional data
            is Choke -> {
                writer.writeInt(1)
                writer.writeByte(0)
            }

            is Unchoke -> {
                writer.writeInt(1)
                writer.writeByte(1)
            }

            is Interested -> {
                writer.writeInt(1)
                writer.writeByte(2)
            }

            is NotInterested -> {
                writer.writeInt(1)
                writer.writeByte(3)
            }

            is ExtensionMessage -> {
                // The frame is built in a separate Buffer first, so its size is known before the
                // length prefix is written.
                val buffer = Buffer()
                // 1 byte for message id (20), n bytes for data
                buffer.writeByte(20)

                // Get the remote's extension ID for this action
                if (message is ExtensionHandshake) {
                    // The extension handshake always goes out with extension id 0.
                    buffer.writeByte(0)
                } else {
                    // Look up how this peer identifies this extension
                    val localName = extensionCodec.namesByType[message.type()]!!
                    // The peer's own ids come from its extension handshake, which the handshake
                    // handler stores per remote address. The id that maps to our extension's name
                    // is the one written.
                    val remoteInfo = extensionCodec.handshakeHandler.peerExtensions[remoteAddress]

                    val remoteExtId =
                        (remoteInfo?.toMap() ?: emptyMap()).entries.lastOrNull { it.value == localName }?.key

                    if (remoteExtId == null) {
                        // Throws when the peer has not advertised this extension; the exception
                        // goes to the caller of sendMessage.
                        error("Peer does not support extension message: $localName")
                    }

                    buffer.writeByte(remoteExtId)
                }

                checkNotNull(extensionCodec.handlersByType[message.type()])
                    .encode(message, buffer)

                // The size covers the id 20, the extension id and the encoded payload.
                val size = buffer.size

                // Write the size prefix
                writer.writeInt(size.toInt())

                // Write the buffer contents
                writer.write(
                    buffer, size
                )
            }

            else -> throw NoWhenBranchMatchedException()
        }

        writer.flush()
    }

    /**
     * Reads frames until the connection is closed: first a 4-byte length, then readMessage for any
     * non-zero length. Decoded extension messages go to the listeners registered in
     * swarm.listeners for their type. updateChokeState runs after every frame, keep-alives
     * included, and any exception closes the connection.
     */
    suspend fun readLoop() {
        try {
            while (!closedFlag.get()) {
                // The mark is taken before the blocking readInt, so it records when the loop began
                // waiting for the next frame.
                lastMessageTime = TimeSource.Monotonic.markNow()
                val length = reader.readInt()
                if (length < 0) {
                    throw IllegalArgumentException("Invalid read length received")
                }

                if (length == 0) {
                    // Keep-alive message: length 0, no ID, no payload
                } else {
                    val message = readMessage(reader, length)

                    // Dispatch to subscribed listeners, if any
                    if (message != null) {
                        val type = message.type()
                        val listeners = swarm.listeners[type]
                        listeners?.forEach { listener ->
                            listener.onMessage(message, this@PeerConnection)
                        }
                    }
                }
                // Runs after every frame, so a change in the peer's interest is acted on at once.
                updateChokeState()

                yield()
            }
        } catch (_: Throwable) {
            close()
        }
    }
}
