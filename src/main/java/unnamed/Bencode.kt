/*
 * Models bencoded values as four Value kinds and converts them to bytes and back. Bencode.write
 * walks a value recursively into an okio sink. Bencode.read parses one value from a ByteReader and
 * moves the reader's position past what it consumed; nested lists and dictionaries recurse through
 * these same methods, with that position as the only state carried between calls. QueryPayload
 * describes a KRPC message written through Output, while Utils and Helpers hold small static steps
 * for hashing, unset lateinit properties, socket connections and popping a stack.
 */
package unnamed

import java.net.InetSocketAddress
import java.util.Arrays
import okio.BufferedSink

/** A bencoded value (BEP 3): byte string, integer, list or dictionary. */
interface Value

class BytesValue(val bytes: ByteArray) : Value {
    /**
     * Malformed UTF-8 becomes replacement characters rather than failing.
     */
    fun text() = String(bytes, Charsets.UTF_8)
}

class IntValue(val value: Long) : Value

class ListValue(val list: List<Value>) : Value

class MapValue(val map: Map<String, Value>) : Value

object StringValues {
    @JvmStatic
    fun of(text: String): Value = BytesValue(text.toByteArray(Charsets.UTF_8))
}

/** Where a KRPC message is written. */
class Output(@JvmField val sink: BufferedSink)

/** A KRPC message: encode writes its bencoded form. */
interface QueryPayload {
    fun getId(): ByteArray

    fun getTransactionId(): ByteArray

    fun encode(out: Output)

    fun getAddress(): InetSocketAddress
}

object Utils {
    /** One step of a data-class hash: (result + content hash) * factor. */
    @JvmStatic
    fun hashArray(array: ByteArray?, result: Int, factor: Int) = (result + Arrays.hashCode(array)) * factor

    /**
     * Same step for an Int: value 5, result 7, factor 31 gives (7 + 5) * 31 = 372.
     */
    @JvmStatic
    fun hashInt(value: Int, result: Int, factor: Int) = (result + value) * factor
}

object Helpers {
    /** Throws for a lateinit property read before it was set. */
    @JvmStatic
    fun uninitialized(name: String): Nothing = throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")

    /** A new pns connection to address, or null when nothing answers there. */
    @JvmStatic
    fun connectionFor(address: InetSocketAddress): Connection? = try {
        // connect waits at most 5000 ms and later reads at most 10000 ms; a refused or timed-out
        // attempt throws an IOException, which gives null.
        Connection(java.net.Socket().apply { soTimeout = 10_000; connect(address, 5_000) })
    } catch (e: java.io.IOException) {
        null
    }

    @JvmStatic
    fun coordinatorFor(node: ChainNode, kind: Int): Any? = node.coordinator

    /**
     * An absent or empty stack gives null; otherwise size drops by one first and the element at
     * the new size is returned.
     */
    @JvmStatic
    fun pop(stack: ObjectVector?): ChainNode? =
        if (stack == null || stack.size == 0) null else stack.content[--stack.size] as ChainNode?
}

object Bencode {
    @JvmStatic
    fun write(map: Map<String, Value>, out: Output) = write(MapValue(map), out.sink)

    /** Writes value; dictionary keys go out sorted, as BEP 3 asks. */
    fun write(value: Value, sink: BufferedSink) {
        when (value) {
            is BytesValue -> {
                // Length in bytes, a colon, then the bytes: spam writes 4:spam.
                sink.writeUtf8(value.bytes.size.toString()).writeByte(':'.code).write(value.bytes)
            }
            is IntValue -> sink.writeUtf8("i${value.value}e")
            is ListValue -> {
                sink.writeByte('l'.code)
                value.list.forEach { write(it, sink) }
                sink.writeByte('e'.code)
            }
            is MapValue -> {
                sink.writeByte('d'.code)
                // Sorting makes the output independent of map order: {b: 1, a: 2} writes
                // d1:ai2e1:bi1ee.
                for (key in value.map.keys.sorted()) {
                    write(StringValues.of(key), sink)
                    write(value.map.getValue(key), sink)
                }
                sink.writeByte('e'.code)
            }
            else -> throw IllegalArgumentException("Unknown value $value")
        }
    }

    /** Reads one value at the reader's position and leaves the position after it. */
    fun read(reader: ByteReader): Value {
        val data = reader.data
        require(reader.position < reader.size) { "Bencode ended early" }
        // A byte above 127 is negative, so its char falls outside '0'..'9' and is rejected below.
        when (val tag = data[reader.position].toInt().toChar()) {
            'i' -> {
                reader.position++
                return IntValue(readNumber(reader, 'e'))
            }
            'l' -> {
                reader.position++
                val list = ArrayList<Value>()
                // peek fails at the end of data, so an unterminated list or dictionary throws
                // instead of looping.
                while (peek(reader) != 'e') list.add(read(reader))
                reader.position++
                return ListValue(list)
            }
            'd' -> {
                reader.position++
                val map = LinkedHashMap<String, Value>()
                while (peek(reader) != 'e') {
                    // A repeated key keeps its last value.
                    val key = read(reader) as? BytesValue ?: throw IllegalArgumentException("Bencode key is not a string")
                    map[key.text()] = read(reader)
                }
                reader.position++
                return MapValue(map)
            }
            else -> {
                require(tag in '0'..'9') { "Bencode tag '$tag' is invalid" }
                val length = readNumber(reader, ':')
                // The length must fit in the bytes left, so 5:abc fails here; for 3:abc readNumber
                // has already stepped past the colon.
                require(length >= 0 && length <= reader.size - reader.position) { "Bencode string of $length bytes is cut" }
                val start = reader.position
                reader.position += length.toInt()
                return BytesValue(data.copyOfRange(start, reader.position))
            }
        }
    }

    private fun peek(reader: ByteReader): Char {
        require(reader.position < reader.size) { "Bencode ended early" }
        return reader.data[reader.position].toInt().toChar()
    }

    private fun readNumber(reader: ByteReader, end: Char): Long {
        val start = reader.position
        // For i-12e the scan starts after i, stops on e and parses -12; ie gives empty text and
        // throws.
        while (peek(reader) != end) reader.position++
        val text = String(reader.data, start, reader.position - start, Charsets.US_ASCII)
        reader.position++
        return text.toLongOrNull() ?: throw IllegalArgumentException("Bencode number '$text' is invalid")
    }
}

/** Reads bytes of data from position up to size. */
class ByteReader(val size: Int, val data: ByteArray) {
    /**
     * read and readNumber move it past what they consumed; peek never moves it.
     */
    var position = 0
}
