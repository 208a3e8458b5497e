package unnamed

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import okio.Path
import okio.Path.Companion.toOkioPath

/** A parsed magnet link: the info-hash, the display name and the peers of its x.pe parameters. */
class TorrentInfo(val infoHash: ByteArray, val name: String?, val peers: List<InetSocketAddress>)

/** A finished download: the torrent's files, all inside directory's database.db. */
class MagnetDownload(val files: TorrentMetadata, val directory: Path)

/** Asks peers for the metadata: its handlers listen for extended messages, the rest runs on an empty queue. */
interface MetadataPeerHandler {
    fun createHandlers(): ArrayList<PieceRequestHandler>

    fun requestMissingPieces(connection: PeerConnection)
}

/** Something that waits for the metadata (MetadataExchanger.awaitMetadata). */
interface MetadataWaiter

/**
 * One download's state as the metadata code sees it: whether the metadata may be served, the
 * serving switch and the metadata bytes.
 */
class DownloadSession(val swarm: Swarm, val directory: File) {
    @JvmField
    var serveMetadata = false

    @JvmField
    val servingState = ServingState()

    @JvmField
    var metadataStorage: MetadataStorage? = null

    val hasMetadata: Boolean
        get() = swarm.storage.info != null

    fun attachMetadataStorage(storage: MetadataStorage) {
        metadataStorage = storage
    }

    /** Verified metadata: the pieces can now be fetched. */
    fun applyMetadata(metadata: TorrentMetadata) {
        swarm.activate(directory, metadata)
        serveMetadata = true
    }
}

/** The metadata server of a session (PieceRequestHandler's other indexes). */
class MetadataServer(@JvmField val session: DownloadSession)

/** Serving switch: rejectAll rejects every metadata request. */
class ServingState {
    @JvmField
    var rejectAll = false
}

object MagnetLoader {
    /** Parses magnet:?xt=urn:btih:HASH (40 hex or 32 base32 characters), dn and x.pe=host:port. */
    @JvmStatic
    fun parse(magnet: String): TorrentInfo {
        require(magnet.startsWith("magnet:?", ignoreCase = true)) { "Not a magnet link: $magnet" }
        var hash: ByteArray? = null
        var name: String? = null
        val peers = ArrayList<InetSocketAddress>()
        for (part in magnet.substring(8).split('&')) {
            val key = part.substringBefore('=')
            val value = URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
            when (key) {
                "xt" -> if (value.startsWith("urn:btih:", ignoreCase = true)) hash = decodeHash(value.substring(9))
                "dn" -> name = value
                "x.pe" -> {
                    val port = value.substringAfterLast(':').toIntOrNull()
                    require(port != null && port in 1..65535) { "Invalid peer address: $value" }
                    peers.add(InetSocketAddress(value.substringBeforeLast(':').removePrefix("[").removeSuffix("]"), port))
                }
            }
        }
        return TorrentInfo(requireNotNull(hash) { "No urn:btih info-hash in $magnet" }, name, peers)
    }

    private fun decodeHash(text: String): ByteArray = when (text.length) {
        40 -> ByteArray(20) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        32 -> {
            val bits = text.uppercase().map { c ->
                val v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
                require(v >= 0) { "Invalid base32 info-hash: $text" }
                Integer.toBinaryString(v or 32).substring(1)
            }.joinToString("")
            ByteArray(20) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        }
        else -> throw IllegalArgumentException("Invalid info-hash: $text")
    }

    /**
     * Fetches the torrent into a directory below cacheDir named by the info-hash: the metadata
     * by ut_metadata from the peers, then the pieces. callback gets each new whole percent. Peers
     * come from the magnet; addresses is not used. Called with the caller's continuation.
     */
    @JvmStatic
    fun download(
        scope: CoroutineScope,
        info: TorrentInfo,
        cacheDir: Path,
        addresses: Any?,
        callback: (Int) -> Unit,
        completion: Continuation<in MagnetDownload>,
    ): Any? = (suspend { fetch(info, cacheDir, callback) }).startCoroutineUninterceptedOrReturn(completion)

    private suspend fun fetch(info: TorrentInfo, cacheDir: Path, callback: (Int) -> Unit): MagnetDownload = coroutineScope {
        val directory = File(cacheDir.toFile(), info.infoHash.joinToString("") { "%02x".format(it) })
        directory.mkdirs()
        val storage = TorrentStorage()
        val swarm = Swarm(storage)
        val registry = ExtensionRegistry()
        val exchanger = MetadataExchanger(DownloadSession(swarm, directory), info)
        swarm.plugins.add(exchanger)
        for (handler in exchanger.createHandlers()) {
            swarm.listeners.getOrPut(handler.type()) { CopyOnWriteArrayList() }.add(handler)
        }
        val hooks = listOf(object : ConnectionHook {
            // The LTEP bit (BEP 10) asks the peer for its extension handshake
            override fun onHandshake(handshake: Handshake) {
                handshake.reserved[5] = (handshake.reserved[5].toInt() or 0x10).toByte()
            }

            override fun onConnected(connection: PeerConnection) {
                connection.enqueue(registry.handshake())
            }
        })
        val peerId = "-TH0100-".toByteArray() + ByteArray(12) { ('0' + Random.nextInt(10)).code.toByte() }
        val semaphore = Semaphore(8)
        val jobs = info.peers.map { address ->
            launch(Dispatchers.IO) {
                // A lost connection is tried again, three times in all
                repeat(3) {
                    if (storage.isComplete()) return@launch
                    SocketConnector(semaphore, address, storage, swarm, registry, peerId, InfoHash(info.infoHash), hooks)()
                    delay(1000)
                }
            }
        }
        try {
            var percent = -1
            while (!storage.isComplete()) {
                check(jobs.any { it.isActive }) { "No peer delivered ${info.name ?: "the torrent"}" }
                while (storage.completedPieces.poll() != null) {
                    val bitfield = storage.bitfield!!
                    val now = bitfield.countHave() * 100 / bitfield.totalPieces
                    if (now != percent) callback(now)
                    percent = now
                }
                delay(100)
            }
            if (percent != 100) callback(100)
        } finally {
            jobs.forEach { it.cancel() }
            swarm.connections.values.forEach { it.close() }
            storage.close()
        }
        MagnetDownload(storage.info!!, directory.toOkioPath())
    }
}
