/*
 * Runs plain HTTP downloads end to end against a local HttpServer, starting each one the way a
 * page does, through the WebView's download listener. start polls the task database until the task
 * has a work id, and finish joins that work's job in the tracker before reading the task again.
 * Files are checked both through the media provider's content URI and in the Downloads directory.
 * Each test waits first for the start-up tidy, so it cannot delete a task a test has just made.
 */
package unnamed

import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.welvirix.thor.StartScreen
import tech.welvirix.thor.data.Tasks

@RunWith(RobolectricTestRunner::class)
class HttpDownloadTest {
    /**
     * 300 000 random bytes are served by every path, so a saved file can be compared byte for
     * byte.
     */
    private val body = Random.nextBytes(300_000)
    /**
     * Port 0 has the system pick a free port; url reads it back from the server's address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val repository get() = DownloadUtils.database!!
    private val tasks get() = repository.data as Tasks
    private val downloads get() = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)

    @Before
    fun setUp() {
        // Registers the downloads provider under the media authority, so saved files get a content
        // URI the resolver can open.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        awaitStartTidy()
        server.createContext("/file.bin") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Sends the body slowly: 10 kB every 50 ms
        server.createContext("/slow.bin") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            // 300 000 bytes in chunks of 10 000 make 30 writes, about 1.5 s in all; runCatching
            // swallows write errors when the client stops reading early.
            runCatching { exchange.responseBody.use { out -> body.asList().chunked(10_000).forEach { out.write(it.toByteArray()); out.flush(); Thread.sleep(50) } } }
        }
        // Redirects: one to the file on this server, one to another protocol (never followed)
        for ((path, location) in listOf("/moved.bin" to "/file.bin", "/away.bin" to "https://127.0.0.1:1/away.bin")) {
            server.createContext(path) { exchange ->
                exchange.responseHeaders.add("Location", location)
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Starts a download as the page does, through the screen's WebView download listener; returns its task id. */
    private fun start(name: String, url: String, disposition: String? = "attachment; filename=\"$name\";"): Long {
        // Each call starts a fresh screen and takes its WebView to reach the registered download
        // listener.
        val webView = StartScreen.find(StartScreen.start(null).window.decorView, WebView::class.java)!!
        shadowOf(webView).downloadListener.onDownloadStart(url, null, disposition, null, body.size.toLong())
        // Settles up to 50 times, returning the id as soon as the task exists and has its work
        // set; otherwise the test fails.
        repeat(50) {
            StartScreen.settle()
            runBlocking(Dispatchers.IO) { tasks.getTaskDao().taskId(0, name)?.takeIf { tasks.task(it)!!.work != null } }?.let { return it }
        }
        throw AssertionError("no task for $name")
    }

    /**
     * A task whose work has no registered job is read back without waiting.
     */
    private fun finish(id: Long): Task = runBlocking(Dispatchers.IO) {
        (repository.tracker as JobRegistry).jobs[tasks.task(id)!!.work]?.join()
        tasks.task(id)!!
    }

    @Test
    fun aDownloadEndsFinishedWithItsBytesInDownloads() {
        val task = finish(start("file.bin", url("/file.bin")))
        assertTrue(task.finished)
        assertFalse(task.active)
        assertEquals(1.0f, task.progress)
        // The task's uri is a content URI whose bytes must equal the served body.
        val stored = RuntimeEnvironment.getApplication().contentResolver.openInputStream(Uri.parse(task.uri))!!.use { it.readBytes() }
        assertArrayEquals(body, stored)
        assertArrayEquals(body, File(downloads, "file.bin").readBytes())
        // A redirected download saves the file it leads to, and other connections keep following redirects
        val moved = finish(start("moved.bin", url("/moved.bin")))
        assertTrue(moved.finished)
        assertArrayEquals(body, File(downloads, "moved.bin").readBytes())
        // Following the redirect must not switch off redirect following for other connections.
        assertTrue(HttpURLConnection.getFollowRedirects())
    }

    @Test
    fun aFailedDownloadLeavesNoEntryAndAnInactiveUnfinishedTask() {
        // Binding and closing a socket gives a local port with nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Without a Content-Disposition the name is the url's last segment
        for ((name, url) in listOf("missing.bin" to url("/missing.bin"), "refused.bin" to "http://127.0.0.1:$closedPort/refused.bin", "away.bin" to url("/away.bin"))) {
            val task = finish(start(name, url, null))
            assertFalse(name, task.finished)
            assertFalse(name, task.active)
            assertFalse(name, File(downloads, name).exists())
        }
    }

    @Test
    fun cancellingTheTaskStopsItsJob() {
        // The slow path keeps the job running long enough for it to be cancelled midway.
        val id = start("slow.bin", url("/slow.bin"))
        runBlocking(Dispatchers.IO) { cancel(id) }
    }

    private suspend fun cancel(id: Long) {
        // Waits for the first progress so that the cancel reaches a transfer that has already
        // started.
        while (tasks.task(id)!!.progress == 0f) delay(20)
        val job = (repository.tracker as JobRegistry).jobs[tasks.task(id)!!.work]!!
        // The job is taken before cancelling, since the task's state may change once it is
        // cancelled.
        repository.cancelTask(tasks.task(id)!!)
        job.join()
        val task = tasks.task(id)!!
        assertFalse(task.finished)
        assertFalse(task.active)
        // Progress stays below 1 and the partial file is removed.
        assertTrue(task.progress < 1f)
        assertFalse(File(downloads, "slow.bin").exists())
    }
}
