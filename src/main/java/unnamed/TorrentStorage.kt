package unnamed

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.BitSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock

/** Told about the pieces a peer has, once the storage is active. */
interface StorageListener {
    fun onHave(connection: PeerConnection, index: Int)

    fun onBitfield(bitfield: DataBitfield)
}

/**
 * The pieces of one torrent on disk: all files one after the other in the data file
 * (database.db), one byte per verified piece in the flags file. Active once the metadata is known.
 */
class TorrentStorage : AutoCloseable {
    @Volatile
    var active = false

    @Volatile
    var listener: StorageListener? = null

    /** Our own pieces */
    @Volatile
    var bitfield: DataBitfield? = null

    @Volatile
    var info: TorrentMetadata? = null

    val dataLock = ReentrantLock()
    lateinit var dataFile: RandomAccessFile
    val flagsLock = ReentrantLock()
    lateinit var flagsFile: RandomAccessFile

    /** Indexes of pieces verified since the last look */
    val completedPieces = ConcurrentLinkedQueue<Int>()

    fun hasPiece(index: Int) = bitfield?.checkPiece(index) == PieceState.COMPLETE_VERIFIED

    /** Opens the files in directory; pieces flagged by an earlier run count as verified. */
    fun open(directory: File, metadata: TorrentMetadata) {
        val count = metadata.pieces.size
        dataFile = RandomAccessFile(File(directory, "database.db"), "rw")
        dataFile.setLength(metadata.size)
        flagsFile = RandomAccessFile(File(directory, "flags.db"), "rw")
        flagsFile.setLength(count.toLong())
        val flags = ByteArray(count)
        flagsFile.seek(0)
        flagsFile.readFully(flags)
        val mask = BitSet(count)
        for (i in 0 until count) {
            if (flags[i] != 0.toByte()) mask.set(i)
        }
        info = metadata
        bitfield = DataBitfield(count, mask)
    }

    fun isComplete() = bitfield?.remaining() == 0

    override fun close() {
        if (info == null) return
        dataLock.lock()
        try {
            dataFile.close()
        } finally {
            dataLock.unlock()
        }
        flagsLock.lock()
        try {
            flagsFile.close()
        } finally {
            flagsLock.unlock()
        }
    }
}

/** The parsed info dictionary. entries are the files, at their offsets in the data file. */
class TorrentMetadata(val name: String, val pieceLength: Int, val pieces: List<Piece>, val entries: List<FileEntry>, val size: Long)

/** One file of a torrent: its path below the torrent's name, where it starts in the data, its size. */
class FileEntry(val path: List<String>, val offset: Long, val size: Long)

class Piece(val length: Int, val hash: ByteArray) {
    val progress = RangeTracker(length)
}

/** Ranges packed as (start shl 32) or end, sorted and merged. */
class Ranges {
    var size = 0
    var values = LongArray(4)

    companion object {
        /** The end of a packed range. */
        fun end(range: Long): Int = (range and 0xffffffffL).toInt()
    }
}

/** Which byte ranges of length bytes have come, in 16 KiB blocks. */
class RangeTracker(val length: Int) {
    val ranges = Ranges()
    val blockCount = (length + 16383) / 16384

    @Synchronized
    fun markRange(offset: Int, count: Int) {
        val list = ArrayList<Long>()
        for (i in 0 until ranges.size) list.add(ranges.values[i])
        list.add((offset.toLong() shl 32) or (offset + count).toLong())
        list.sortBy { it ushr 32 }
        var size = 0
        val merged = LongArray(list.size)
        for (range in list) {
            val last = if (size > 0) merged[size - 1] else -1L
            if (size > 0 && (range ushr 32) <= (last and 0xffffffffL)) {
                merged[size - 1] = (last and -0x100000000L) or maxOf(last and 0xffffffffL, range and 0xffffffffL)
            } else {
                merged[size++] = range
            }
        }
        ranges.values = merged
        ranges.size = size
    }

    @Synchronized
    fun isReceived(block: Int): Boolean {
        val start = block.toLong() * 16384
        val end = minOf(start + 16384, length.toLong())
        for (i in 0 until ranges.size) {
            val range = ranges.values[i]
            if ((range ushr 32) <= start && (range and 0xffffffffL) >= end) return true
        }
        return false
    }

    @Synchronized
    fun isComplete() = ranges.size == 1 && ranges.values[0] == length.toLong()
}

/** The metadata (info dictionary) while it is fetched: its bytes and the blocks received. */
class MetadataBuffer(totalSize: Int) {
    val tracker = RangeTracker(totalSize)
    val lock = ReentrantLock()
    val storage = MetadataStorage(totalSize)
}

/** The bytes of the metadata. */
class MetadataStorage(@JvmField val length: Int) {
    @JvmField
    val buffer: ByteBuffer = ByteBuffer.allocate(length)
}

enum class PieceState {
    INCOMPLETE, COMPLETE_VERIFIED
}

object Bitfields {
    /** The bits of a bitfield message, high bit first; spare bits are ignored. */
    fun fromBytes(count: Int, bytes: ByteArray): BitSet {
        val mask = BitSet(maxOf(count, 0))
        for (i in 0 until minOf(count, bytes.size * 8)) {
            if (bytes[i / 8].toInt() and (0x80 ushr (i % 8)) != 0) mask.set(i)
        }
        return mask
    }
}

interface HashDigest {
    fun digest(data: ByteArray): ByteArray
}

class Sha1Digest : HashDigest {
    override fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-1").digest(data)
}

object MetadataParser {
    /** Parses an info dictionary (single or multi file) into its piece table and files. */
    fun parse(bytes: ByteArray): TorrentMetadata {
        val info = (Bencode.read(ByteReader(bytes.size, bytes)) as MapValue).map
        val name = ((info["name.utf-8"] ?: info["name"]) as BytesValue).text()
        val pieceLength = (info["piece length"] as IntValue).value.toInt()
        val hashes = (info["pieces"] as BytesValue).bytes
        require(pieceLength > 0 && hashes.size % 20 == 0) { "Invalid piece table" }
        val entries = ArrayList<FileEntry>()
        var offset = 0L
        val files = info["files"] as? ListValue
        if (files == null) {
            offset = (info["length"] as IntValue).value
            entries.add(FileEntry(listOf(name), 0L, offset))
        } else {
            for (file in files.list) {
                val dict = (file as MapValue).map
                val length = (dict["length"] as IntValue).value
                val path = ((dict["path.utf-8"] ?: dict["path"]) as ListValue).list.map { (it as BytesValue).text() }
                entries.add(FileEntry(path, offset, length))
                offset += length
            }
        }
        val count = hashes.size / 20
        require(count.toLong() == (offset + pieceLength - 1) / pieceLength) { "$count pieces do not cover $offset bytes" }
        val pieces = (0 until count).map { i ->
            Piece(minOf(pieceLength.toLong(), offset - i.toLong() * pieceLength).toInt(), hashes.copyOfRange(i * 20, i * 20 + 20))
        }
        return TorrentMetadata(name, pieceLength, pieces, entries, offset)
    }
}
