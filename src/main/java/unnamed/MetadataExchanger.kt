/*
 * Fetches torrent metadata from peers through ut_metadata messages and accepts it only when its
 * SHA-1 matches the torrent's info hash. requestMissingPieces is called per connection: with no
 * buffer it sends a size probe, and once a reply has created the buffer it queues requests for the
 * remaining blocks. handleExtendedMessage writes each new block under the buffer lock and hashes
 * the whole buffer on completion. It then parses the result and hands it to the session. A failed
 * hash or parse drops the buffer, so probing starts over.
 */
package unnamed

import java.nio.Buffer
import java.util.Arrays
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

/**
 * 通过 ut_metadata 扩展向对端请求并校验种子元数据
 *
 * @see MetadataBuffer
 */
class MetadataExchanger(session: DownloadSession, torrentInfo: TorrentInfo) : MetadataPeerHandler, MetadataWaiter {
	val session = session
	@Volatile
	var collectingMetadata = !session.hasMetadata

	val torrentInfo = torrentInfo

	@Volatile
	var metadataBuffer:MetadataBuffer? = null

	@Volatile
	var finished:Boolean = false
	override fun createHandlers():ArrayList<PieceRequestHandler> {
		val handlers = ArrayList<PieceRequestHandler>()
		handlers.add(PieceRequestHandler(0,this))
		handlers.add(PieceRequestHandler(1,this))
		return handlers
	}
	/** 根据当前状态向对端请求元数据长度或缺失的元数据块 */
	override fun requestMissingPieces(connection:PeerConnection) {
		// Nothing is sent until handleExtendedMessage marks the connection running, which happens
		// after a handshake that lists ut_metadata.
		if(this.finished || !connection.running) return
		val lastSent = connection.lastSentAt
		// lastSentAt is stamped whenever a metadata reply is handled, so requests pause for 10 s
		// after each reply. A stamp older than that is cleared here, letting requests resume.
		if(lastSent != null && lastSent.elapsedNow().inWholeMilliseconds >= 10000L) connection.lastSentAt = null
		if(connection.lastSentAt!=null) return
		if(metadataBuffer==null) { // 当前没有元数据缓冲区，那么应该要不断向对方请求长度
			val lastKeepAlive = connection.lastKeepAlive
			// The size probe is repeated at most once every 10 s per connection while no buffer
			// exists.
			if(lastKeepAlive == null || lastKeepAlive.elapsedNow().inWholeMilliseconds > 10000L) {
				connection.lastKeepAlive = TimeSource.Monotonic.markNow()
				if(collectingMetadata) connection.enqueue(MetadataMessage(ComType.REQUEST, 0, 0, ByteArray(0)))
			}
		}else{
			if(!connection.initialized) { // 不断向对方请求缺失的元数据
				connection.initialized = true
				// This runs once per connection per buffer. It starts at 1 because the probe
				// already asked for block 0.
				for(i in 1 until metadataBuffer!!.tracker.blockCount) {
					if(collectingMetadata) connection.enqueue(MetadataMessage(ComType.REQUEST, i, 0, ByteArray(0)))
				}
			}
		}
	}
	suspend fun awaitMetadata() {
		// Polls every 100 ms and keeps suspending until the metadata has been verified and
		// applied.
		while(!finished) delay(100.milliseconds)
	}
	companion object {
		/** 处理拓展消息中跟元数据请求相关的信息 */
		@JvmStatic
		fun handleExtendedMessage(exchanger: MetadataExchanger, message: PeerMessage, connection: PeerConnection) {
			if(message is ExtensionHandshake && "ut_metadata" in message.extensions) connection.running = true
			// Once collection has stopped, every metadata message is ignored.
			if(message !is MetadataMessage || !exchanger.collectingMetadata) return
			when (message.type.ordinal) {
				1 -> {
					// The first reply's declared size, which must be between 1 and 2097151 bytes,
					// fixes the buffer size. Later replies don't resize it.
					val totalSize: Int = message.totalSize
					check(totalSize > 0) { "Declared metadata size is invalid: $totalSize" }
					check(totalSize < 2097152) { "Declared metadata size is too large: $totalSize; max allowed is 2097152" }
					val blockIndex: Int = message.piece
					val blockData: ByteArray = message.data
					if (exchanger.metadataBuffer == null) exchanger.metadataBuffer = MetadataBuffer(totalSize)
					// A block that was already received is not written again, but lastSentAt is
					// still refreshed below.
					if (!exchanger.metadataBuffer!!.tracker.isReceived(blockIndex)) run {
						// 写入一个元数据块
						val writeBuffer = exchanger.metadataBuffer!!
						val tracker = writeBuffer.tracker
						val writeLock = writeBuffer.lock
						writeLock.lock()
						try {
							val blockCount = tracker.blockCount
							require(blockIndex >= 0 && blockIndex < blockCount) { "Invalid block index: $blockIndex; expected 0..$blockCount" }
							// Blocks are 16384 bytes each, so block 3 starts at byte 49152. The
							// size check below keeps a block from running past the declared
							// length.
							val offset = blockIndex * 16384
							val capacity = writeBuffer.storage.length
							require(blockData.size <= capacity - offset) { "Block $blockIndex is too large: ${blockData.size} bytes at offset $offset; metadata size is $capacity" }
							// Writing and hashing both move the position of this shared buffer,
							// which is why both hold the same lock.
							val data = writeBuffer.storage.buffer
							(data as Buffer).rewind()
							(data as Buffer).position(offset)
							data.put(blockData)
							tracker.markRange(offset, blockData.size)
						} finally {
							writeLock.unlock()
						}
						if (!exchanger.metadataBuffer!!.tracker.isComplete()) return@run
						// 计算完整元数据的哈希
						val completeBuffer = exchanger.metadataBuffer!!
						val readLock = completeBuffer.lock
						readLock.lock()
						val hash: ByteArray
						try {
							// Completion is checked again under the lock before the whole buffer
							// is read for hashing.
							check(completeBuffer.tracker.isComplete()) { "Metadata is not complete" }
							val digest: HashDigest = Sha1Digest()
							val storage = completeBuffer.storage
							val length = storage.length
							val data = storage.buffer
							(data as Buffer).rewind()
							(data as Buffer).position(0)
							val infoBytes = ByteArray(length)
							data.get(infoBytes)
							hash = digest.digest(infoBytes)
						} finally {
							readLock.unlock()
						}
						if (Arrays.equals(hash, exchanger.torrentInfo.infoHash)) {
							var metadata: TorrentMetadata?
							try {
								val storage = exchanger.metadataBuffer!!.storage
								val length = storage.length
								val data = storage.buffer
								(data as Buffer).rewind()
								(data as Buffer).position(0)
								val infoBytes = ByteArray(length)
								data.get(infoBytes)
								metadata = MetadataParser.parse(infoBytes)
							} catch (ex: Throwable) {
								ex.printStackTrace()
								// Bytes that hash correctly but fail to parse are discarded, and
								// the size probe starts again.
								exchanger.metadataBuffer = null
								metadata = null
							}
							if (metadata != null) {
								exchanger.session.attachMetadataStorage(exchanger.metadataBuffer!!.storage)
								exchanger.session.applyMetadata(metadata)
								// Setting finished releases awaitMetadata and makes
								// requestMissingPieces return at once.
								exchanger.finished = true
								connection.lastKeepAlive = null
								connection.initialized = false
								// With collectingMetadata cleared, any later metadata message on
								// any connection is ignored.
								exchanger.collectingMetadata = false
								exchanger.metadataBuffer = null
							}
						} else { // 元数据完整性验证失败
							exchanger.metadataBuffer = null
							// The buffer that the renewed size probe makes needs its remaining blocks
							// asked for again.
							connection.initialized = false
						}
					}
					connection.lastSentAt = TimeSource.Monotonic.markNow()
				}
				2 -> {
					// A message with type ordinal 2 only refreshes lastSentAt, which pauses
					// requests on this connection for 10 s.
					connection.lastSentAt = TimeSource.Monotonic.markNow()
				}
			}
		}
	}
}
