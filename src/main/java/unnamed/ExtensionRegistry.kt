package unnamed

import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import okio.Buffer

/** Reads and writes the payload of one kind of extended message (after its id byte). */
interface ExtensionHandler {
    fun decode(address: InetSocketAddress, reader: ByteReader): ExtensionMessage

    fun encode(message: ExtensionMessage, buffer: Buffer)
}

/** The BEP 10 handshake; remembers, per peer, which id the peer gave to which extension. */
class ExtensionHandshakeHandler : ExtensionHandler {
    val peerExtensions = ConcurrentHashMap<InetSocketAddress, Map<Int, String>>()

    override fun decode(address: InetSocketAddress, reader: ByteReader): ExtensionMessage {
        val dict = Bencode.read(reader) as MapValue
        val names = LinkedHashMap<String, Int>()
        (dict.map["m"] as? MapValue)?.map?.forEach { (name, id) ->
            // Id 0 means the peer turned the extension off
            if (id is IntValue && id.value > 0) names[name] = id.value.toInt()
        }
        peerExtensions[address] = names.entries.associate { it.value to it.key }
        val size = (dict.map["metadata_size"] as? IntValue)?.value?.toInt() ?: 0
        return ExtensionHandshake(names, size)
    }

    override fun encode(message: ExtensionMessage, buffer: Buffer) {
        message as ExtensionHandshake
        val m = message.extensions.mapValues { IntValue(it.value.toLong()) as Value }
        val dict = LinkedHashMap<String, Value>()
        dict["m"] = MapValue(m)
        if (message.metadataSize > 0) dict["metadata_size"] = IntValue(message.metadataSize.toLong())
        dict["v"] = StringValues.of("Thor")
        Bencode.write(MapValue(dict), buffer)
    }
}

/** ut_metadata (BEP 9): a dictionary {msg_type, piece, total_size}, then the block for DATA. */
class MetadataHandler : ExtensionHandler {
    override fun decode(address: InetSocketAddress, reader: ByteReader): ExtensionMessage {
        val dict = (Bencode.read(reader) as MapValue).map
        val type = ComType.entries[(dict["msg_type"] as IntValue).value.toInt()]
        val piece = (dict["piece"] as IntValue).value.toInt()
        val totalSize = (dict["total_size"] as? IntValue)?.value?.toInt() ?: 0
        val data = reader.data.copyOfRange(reader.position, reader.size)
        reader.position = reader.size
        return MetadataMessage(type, piece, totalSize, data)
    }

    override fun encode(message: ExtensionMessage, buffer: Buffer) {
        message as MetadataMessage
        val dict = LinkedHashMap<String, Value>()
        dict["msg_type"] = IntValue(message.type.ordinal.toLong())
        dict["piece"] = IntValue(message.piece.toLong())
        if (message.type == ComType.DATA) dict["total_size"] = IntValue(message.totalSize.toLong())
        Bencode.write(MapValue(dict), buffer)
        buffer.write(message.data)
    }
}

/**
 * The extensions we speak. namesById holds the ids we give out in our handshake, so a peer sends
 * ut_metadata to us with id 1.
 */
class ExtensionRegistry {
    val handshakeHandler = ExtensionHandshakeHandler()
    val metadataHandler = MetadataHandler()
    val namesById: Map<Byte, String> = mapOf(1.toByte() to "ut_metadata")
    val handlersByName: Map<String, ExtensionHandler> = mapOf("ut_metadata" to metadataHandler)
    val namesByType: Map<ExtensionType, String> = mapOf(ExtensionType.UtMetadata to "ut_metadata")
    val handlersByType: Map<ExtensionType, ExtensionHandler> =
        mapOf(ExtensionType.ExtendedHandshake to handshakeHandler, ExtensionType.UtMetadata to metadataHandler)

    /** Our own BEP 10 handshake. */
    fun handshake() = ExtensionHandshake(namesById.entries.associate { it.value to it.key.toInt() }, 0)
}
