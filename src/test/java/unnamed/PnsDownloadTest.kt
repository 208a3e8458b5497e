package unnamed

import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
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
import org.robolectric.RuntimeEnvironment
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Tasks

/** A pns link's task run as DownloadWorker kind 2 (DownloadCoroutine index 5) against the stand-in peer. */
@RunWith(RobolectricTestRunner::class)
class PnsDownloadTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val content = Random(5).nextBytes(400_000)
    private val peer by lazy { PnsPeer("peer one".toByteArray(), mapOf(0xabcL to folder.newFile().apply { writeBytes(content) })) }
    private val tasks get() = DownloadUtils.database!!.data as Tasks
    private val saved get() = File(File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "file.bin")

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        runBlocking(Dispatchers.IO) {
            (DownloadUtils.database!!.marks as Addresses).insertAddress(peer.address)
            // The app's start-up tidy drops unfinished tasks: wait (2 s at most) until it has dropped this one.
            val early = tasks.addTask(0, "early", "text/plain", "u", 1)
            for (i in 0 until 40) if (tasks.task(early) != null) delay(50)
        }
    }

    @After
    fun stopPeer() = peer.close()

    /** Runs the link's task (a new one, or the task id given) as its job does; returns the task when the job has ended. */
    private fun run(link: String, id: Long? = null): Task = runBlocking(Dispatchers.IO) {
        val taskId = id ?: tasks.getTaskDao().insert(Task(0, 0, "file.bin", "application/octet-stream", link, 400_000, null, false, false, 0f))
        val registry = DownloadUtils.database!!.tracker as tf2
        registry.jobs[registry.schedule(DownloadWorker(RuntimeEnvironment.getApplication(), taskId, 2))]?.join()
        tasks.task(taskId)!!
    }

    @Test
    fun pnsLinkEndsInDownloadsAndAStoppedRunAppendsTheRest() {
        peer.cutAfter = 150_000
        val stopped = run(peer.link(0xabc))
        assertFalse(stopped.active || stopped.finished)
        assertEquals(150_000L, saved.length())

        peer.cutAfter = Long.MAX_VALUE
        val done = run(peer.link(0xabc), stopped.id)
        assertTrue(done.finished)
        assertArrayEquals(content, saved.readBytes())
    }

    @Test
    fun unknownCidOrUnreachablePeerLeavesTheTaskUnfinished() {
        val unknown = run(peer.link(0x99))
        val closedPort = ServerSocket(0).use { it.localPort }
        runBlocking(Dispatchers.IO) { (DownloadUtils.database!!.marks as Addresses).insertAddress(InetSocketAddress("127.0.0.1", closedPort)) }
        val unreachable = run(PnsPeer("peer two".toByteArray(), emptyMap()).apply { close() }.link(0xabc))
        for (task in listOf(unknown, unreachable)) assertFalse(task.active || task.finished)
        assertEquals(0L, saved.length())
    }
}
