/*
 * Runs pns downloads against a local PnsPeer whose address is stored in the address table before
 * the start-up tidy. The peer serves a 400 000-byte file under cid 0xabc and can cut the transfer
 * after a set number of bytes, which leaves a partial file that a resumed run must complete by
 * appending.
 */
package unnamed

import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.welvirix.thor.StartScreen.Companion.awaitJobs
import tech.welvirix.thor.StartScreen.Companion.press
import tech.welvirix.thor.StartScreen.Companion.start
import tech.welvirix.thor.StartScreen.Companion.tap
import tech.welvirix.thor.data.Addresses

/** A pns link tapped in the page: its task runs as DownloadWorker kind 2 (DownloadCoroutine index 5) against the stand-in peer. */
@RunWith(RobolectricTestRunner::class)
class PnsDownloadTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A fixed seed gives the same content on every run.
     */
    private val content = Random(5).nextBytes(400_000)
    private val peer by lazy { PnsPeer("peer one".toByteArray(), mapOf(0xabcL to folder.newFile().apply { writeBytes(content) })) }
    private fun saved(name: String) = File(File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), name)
    private fun addAddress(address: InetSocketAddress) =
        runBlocking(Dispatchers.IO) { (DownloadUtils.database.marks as Addresses).insertAddress(address) }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        // The peer's address must be known before a link is tapped, since the client looks peers
        // up there.
        addAddress(peer.address)
        awaitStartTidy()
    }

    @After
    fun stopPeer() = peer.close()

    @Test
    fun aTappedPnsLinkEndsInDownloadsAndAStoppedRunAppendsTheRest() {
        // The peer stops sending after 150 000 bytes, so the first run ends early and unfinished.
        peer.cutAfter = 150_000
        val activity = start(null)
        assertTrue(tap(activity, peer.link(0xabc)))
        val stopped = awaitJobs().single()
        // The task is named after the cid in hex, and the saved file takes that name.
        assertEquals("abc", stopped.name)
        assertFalse(stopped.active || stopped.finished)
        assertEquals(150_000L, saved("abc").length())

        // Resumed from the downloads sheet, the task appends the rest
        peer.cutAfter = Long.MAX_VALUE
        press(activity, "Downloads")
        press(activity, "Resume")
        assertTrue(awaitJobs().single().finished)
        assertArrayEquals(content, saved("abc").readBytes())
    }

    @Test
    fun unknownCidOrUnreachablePeerLeavesTheTaskUnfinished() {
        val activity = start(null)
        // 0x99 is a cid the peer does not serve.
        assertTrue(tap(activity, peer.link(0x99)))
        awaitJobs()
        // An address with nothing listening is added, and the second peer is closed before its
        // link is tapped.
        addAddress(InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        assertTrue(tap(activity, PnsPeer("peer two".toByteArray(), emptyMap()).apply { close() }.link(0xabc)))
        val tasks = awaitJobs(2)
        for (task in tasks) assertFalse(task.active || task.finished)
        // Neither failed task leaves any bytes in Downloads.
        assertEquals(0L, saved("99").length() + saved("abc").length())
    }
}
