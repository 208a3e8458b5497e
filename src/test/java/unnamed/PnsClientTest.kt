package unnamed

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.welvirix.thor.data.Addresses

/** The pns client (ResolverHolder's pns role) against the stand-in peer, found through the address store. */
@RunWith(RobolectricTestRunner::class)
class PnsClientTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val content = Random(7).nextBytes(300_000)
    private val peer by lazy { PnsPeer("peer one".toByteArray(), mapOf(0x1f2eL to folder.newFile().apply { writeBytes(content) })) }
    private val addresses get() = DownloadUtils.database!!.marks as Addresses

    @After
    fun stopPeer() = peer.close()

    private suspend fun fetch(link: String, offset: Long, output: ByteArrayOutputStream, progress: MutableList<Float>) {
        val client = ResolverHolder()
        client.first = addresses
        client.second = ConcurrentHashMap<Any, Any>()
        client.openStream({ progress.add(it) }, link, offset, OutputSink(output))
    }

    @Test
    fun fetchesTheContentByteForByteAndResumesWithTheRest() = runBlocking(Dispatchers.IO) {
        addresses.insertAddress(InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        addresses.insertAddress(peer.address)
        val output = ByteArrayOutputStream()
        val progress = mutableListOf<Float>()
        fetch(peer.link(0x1f2e), 0, output, progress)
        assertArrayEquals(content, output.toByteArray())
        assertEquals(1f, progress.last())

        val resumed = ByteArrayOutputStream().apply { write(content, 0, 120_000) }
        fetch(peer.link(0x1f2e), 120_000, resumed, progress)
        assertArrayEquals(content, resumed.toByteArray())
    }

    @Test
    fun unknownCidAndUnreachablePeerFail() = runBlocking(Dispatchers.IO) {
        addresses.insertAddress(peer.address)
        val output = ByteArrayOutputStream()
        val unknown = assertThrows(IOException::class.java) { runBlocking { fetch(peer.link(0x99), 0, output, mutableListOf()) } }
        assertEquals("No content under cid 99", unknown.message)

        val other = PnsPeer("peer two".toByteArray(), emptyMap()).apply { close() }
        val unreachable = assertThrows(Exception::class.java) { runBlocking { fetch(other.link(0x1f2e), 0, output, mutableListOf()) } }
        assertEquals("No address resolved", unreachable.message)
        assertEquals(0, output.size())
    }
}
