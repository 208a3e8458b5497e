package unnamed

import android.os.Environment
import android.provider.MediaStore
import androidx.room.util.performSuspending
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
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
import tech.welvirix.thor.Activity
import tech.welvirix.thor.StartScreen.Companion.awaitJobs
import tech.welvirix.thor.StartScreen.Companion.press
import tech.welvirix.thor.StartScreen.Companion.screenText
import tech.welvirix.thor.StartScreen.Companion.seed
import tech.welvirix.thor.StartScreen.Companion.start
import tech.welvirix.thor.StartScreen.Companion.tap
import tech.welvirix.thor.data.Tasks

/** A magnet link tapped in the page: its task runs as DownloadWorker kind 1 (CacheExportJob), against aria2 seeding on loopback. */
@RunWith(RobolectricTestRunner::class)
class MagnetDownloadTest {
    private val temp = Files.createTempDirectory("magnet").toFile()
    private val tasks get() = DownloadUtils.database.data as Tasks
    private val downloads get() = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        awaitStartTidy()
    }

    @After
    fun tearDown() {
        temp.deleteRecursively()
    }

    /** Taps the magnet link in the started screen; returns its task when its job has ended. */
    private fun tapMagnet(magnet: String): Task {
        activity = start(null)
        assertTrue(tap(activity, magnet))
        return awaitJobs().first()
    }

    @Test
    fun aTappedMagnetLinkExportsBothFilesIntoDownloads() {
        val pack = File(temp, "seed/pack").apply { mkdirs() }
        val contents = mapOf("a.bin" to Random.nextBytes(300_000), "sub/b.bin" to Random.nextBytes(200_000))
        contents.forEach { (name, bytes) -> File(pack, name).apply { parentFile!!.mkdirs() }.writeBytes(bytes) }
        seed(pack) { magnet ->
            val task = tapMagnet(magnet)
            assertEquals("pack", task.name)
            assertFalse(task.active)
            assertTrue(task.finished)
            assertTrue(task.uri.startsWith("content://media/"))
            contents.forEach { (name, bytes) -> assertArrayEquals(bytes, File(downloads, "pack/$name").readBytes()) }
            // The directory's task is named by its segment and holds its file's task; the directory is not nested in itself
            val files = runBlocking(Dispatchers.IO) {
                val sub = tasks.getTaskDao().taskId(task.id, "sub")!!
                listOf(tasks.getTaskDao().taskId(task.id, "a.bin")!!, sub, tasks.getTaskDao().taskId(sub, "b.bin")!!).map { tasks.task(it)!! }
            }
            assertTrue(files.all { it.finished && !it.active })
            assertFalse(File(downloads, "pack/sub/sub").exists())
            // The menu entry has no running mark, and every entry of the sheet is done and opens
            press(activity, "Downloads")
            val sheet = screenText(activity.window.decorView)
            for (name in listOf("pack", "a.bin", "sub", "b.bin")) assertTrue(sheet, sheet.contains("$name 100%\nOpen\n"))
            assertFalse(sheet, sheet.contains("Cancel"))
            assertTrue(RuntimeEnvironment.getApplication().cacheDir.walk().none { it.name == "database.db" })
        }
    }

    @Test
    fun anUnreachablePeerLeavesTheTaskUnfinishedWithNothingExported() {
        val port = ServerSocket(0).use { it.localPort }
        val task = tapMagnet("magnet:?xt=urn:btih:${"ab".repeat(20)}&dn=lost&x.pe=127.0.0.1:$port")
        assertFalse(task.active)
        assertFalse(task.finished)
        assertFalse(File(downloads, "lost").exists())
    }
}

/**
 * Waits (at most 3 s) for the start-up tidy that App launches, which drops the unfinished tasks
 * it finds, so that it cannot drop a task the test has just made; a sentinel the tidy missed goes.
 */
fun awaitStartTidy() = runBlocking(Dispatchers.IO) {
    val tasks = DownloadUtils.database!!.data as Tasks
    val sentinel = tasks.addTask(0, "start-up tidy", "text/plain", "", 0)
    withTimeoutOrNull(3000) { while (tasks.task(sentinel) != null) delay(20) }
    performSuspending(tasks, false, true) { it.prepare("DELETE FROM Task WHERE id = ?").use { s -> s.bindLong(1, sentinel); s.step() } }
}
