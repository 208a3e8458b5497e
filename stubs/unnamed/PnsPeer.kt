// Stand-in: a pns peer, which lives outside this program. It serves files under a cid on loopback
// over the program's pns wire protocol (written down in src/main/java/unnamed/PnsClient.kt), for
// the tests and the start command. `cutAfter` makes it drop a fetch after that many bytes.
package unnamed

import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import kotlin.concurrent.thread

class PnsPeer(private val id: ByteArray, private val files: Map<Long, File>) : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    @Volatile
    var cutAfter = Long.MAX_VALUE

    val address get() = InetSocketAddress(server.inetAddress, server.localPort)

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { serve(socket) } }
            }
        }
    }

    fun link(cid: Long): String {
        var rest = BigInteger(1, id)
        val text = StringBuilder()
        while (rest.signum() > 0) {
            val (quotient, digit) = rest.divideAndRemainder(BigInteger.valueOf(58))
            text.append(ALPHABET[digit.toInt()])
            rest = quotient
        }
        repeat(id.takeWhile { it.toInt() == 0 }.size) { text.append('1') }
        return "pns://" + text.reverse() + "/" + cid.toString(16)
    }

    private fun serve(socket: Socket) = socket.use {
        val input = DataInputStream(socket.getInputStream())
        val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        if (input.readByte().toInt() == 0) {
            val hash = ByteArray(32).also { input.readFully(it) }
            output.writeByte(if (hash.contentEquals(MessageDigest.getInstance("SHA-256").digest(id))) 1 else 0)
        } else {
            val file = files[input.readLong()]
            val offset = input.readLong()
            if (file == null) {
                output.writeByte(1)
            } else {
                output.writeByte(0)
                output.writeLong(file.length())
                val bytes = file.readBytes()
                val from = minOf(offset, file.length()).toInt()
                output.write(bytes, from, minOf(bytes.size - from.toLong(), cutAfter).toInt())
            }
        }
        output.flush()
    }

    override fun close() = server.close()

    companion object {
        private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

        /** Serves each file given under cid 1, 2, ... until stopped, and prints its address and links. */
        @JvmStatic
        fun main(args: Array<String>) {
            val peer = PnsPeer("pns stand-in peer".toByteArray(), args.withIndex().associate { (i, path) -> i + 1L to File(path) })
            println("pns peer at ${peer.address}")
            args.indices.forEach { println(peer.link(it + 1L)) }
            Thread.sleep(Long.MAX_VALUE)
        }
    }
}
