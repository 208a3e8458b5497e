package unnamed

import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.MessageDigest
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okio.Buffer
import okio.Path.Companion.toOkioPath
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class MagnetLoaderTest {
    private val temp = Files.createTempDirectory("magnet").toFile()

    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** Runs download the way CacheExportJob does, with the caller's continuation. */
    private fun download(magnet: String, progress: MutableList<Int>): MagnetDownload = runBlocking {
        withTimeout(60.seconds) {
            suspendCoroutineUninterceptedOrReturn { completion ->
                MagnetLoader.download(this, MagnetLoader.parse(magnet), File(temp, "cache").toOkioPath(), null, { progress.add(it) }, completion)
            }
        }
    }

    @Test
    fun downloadsTwoFilesFromAria2() {
        val pack = File(temp, "seed/pack").apply { mkdirs() }
        val contents = mapOf("a.bin" to Random.nextBytes(300_000), "b.bin" to Random.nextBytes(200_000))
        contents.forEach { (name, bytes) -> File(pack, name).writeBytes(bytes) }
        val torrent = File(temp, "pack.torrent")
        val made = ProcessBuilder("mktorrent", "-l", "16", "-o", torrent.path, pack.path).redirectErrorStream(true).start()
        assertEquals(0, made.waitFor())
        // The info-hash is the SHA-1 of the info dictionary's bytes
        val bytes = torrent.readBytes()
        val reader = ByteReader(bytes.size, bytes)
        reader.position = String(bytes, Charsets.ISO_8859_1).indexOf("4:infod") + 6
        val start = reader.position
        Bencode.read(reader)
        val hash = MessageDigest.getInstance("SHA-1").digest(bytes.copyOfRange(start, reader.position))
        val port = freePort()
        val aria2 = ProcessBuilder(
            "aria2c", "--seed-ratio=0", "--enable-dht=false", "--bt-enable-lpd=false", "--enable-peer-exchange=false",
            "--listen-port=$port", "--check-integrity=true", "-V", "-d", File(temp, "seed").path, torrent.path,
        ).redirectOutput(File(temp, "aria2.log")).redirectErrorStream(true).start()
        try {
            waitForPort(port)
            val hex = hash.joinToString("") { "%02x".format(it) }
            val progress = ArrayList<Int>()
            val download = download("magnet:?xt=urn:btih:$hex&dn=pack&x.pe=127.0.0.1:$port", progress)
            assertEquals(listOf(listOf("a.bin"), listOf("b.bin")), download.files.entries.map { it.path })
            RandomAccessFile(File(download.directory.toFile(), "database.db"), "r").use { data ->
                for (entry in download.files.entries) {
                    val read = ByteArray(entry.size.toInt())
                    data.seek(entry.offset)
                    data.readFully(read)
                    assertArrayEquals(contents.getValue(entry.path.last()), read)
                }
            }
            assertEquals(100, progress.last())
        } finally {
            aria2.destroyForcibly().waitFor()
            temp.deleteRecursively()
        }
    }

    private fun waitForPort(port: Int) {
        repeat(100) {
            try {
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }
                return
            } catch (_: Exception) {
                Thread.sleep(100)
            }
        }
        fail("aria2c did not listen on $port")
    }

    @Test
    fun unreachablePeerEndsWithoutFiles() {
        val started = System.nanoTime()
        try {
            download("magnet:?xt=urn:btih:${"ab".repeat(20)}&x.pe=127.0.0.1:${freePort()}", ArrayList())
            fail("download finished without a peer")
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.startsWith("No peer delivered"))
            assertTrue(System.nanoTime() - started < 30_000_000_000L)
            assertFalse(File(temp, "cache/${"ab".repeat(20)}/database.db").exists())
        } finally {
            temp.deleteRecursively()
        }
    }

    @Test
    fun parsesHexAndBase32Hashes() {
        val hex = MagnetLoader.parse("magnet:?xt=urn:btih:${"0f".repeat(20)}&dn=a%20b&x.pe=10.0.0.1:6881&x.pe=[::1]:7000")
        val base32 = MagnetLoader.parse("magnet:?xt=urn:btih:${"B4HQ6DYP".repeat(4)}")
        assertArrayEquals(ByteArray(20) { 0x0f }, hex.infoHash)
        assertEquals("a b", hex.name)
        assertEquals(listOf(6881, 7000), hex.peers.map { it.port })
        assertArrayEquals(hex.infoHash, base32.infoHash)
    }

    @Test
    fun rejectsLinksWithoutInfoHash() {
        for (link in listOf("http://x", "magnet:?dn=x", "magnet:?xt=urn:btih:abc", "magnet:?xt=urn:btih:${"0f".repeat(20)}&x.pe=host")) {
            try {
                MagnetLoader.parse(link)
                fail(link)
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun bencodeSortsKeysAndRejectsCutStrings() {
        val buffer = Buffer()
        val error = KrpcError(InetSocketAddress(1), ByteArray(20), "aa".toByteArray(), 201, "error".toByteArray())
        error.encode(Output(buffer))
        assertEquals("d1:eli201e5:errore1:t2:aa1:y1:ee", buffer.readUtf8())
        val cut = "5:ab".toByteArray()
        try {
            Bencode.read(ByteReader(cut.size, cut))
            fail()
        } catch (_: IllegalArgumentException) {
        }
    }
}
