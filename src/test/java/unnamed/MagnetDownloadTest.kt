package unnamed

import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.MessageDigest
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
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.welvirix.thor.data.Tasks

/** A magnet link's task run as DownloadWorker kind 1 (CacheExportJob), against aria2 seeding on loopback. */
@RunWith(RobolectricTestRunner::class)
class MagnetDownloadTest {
    private val temp = Files.createTempDirectory("magnet").toFile()
    private val tasks get() = DownloadUtils.database!!.data as Tasks
    private val downloads get() = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        awaitStartTidy()
    }

    @After
    fun tearDown() {
        temp.deleteRecursively()
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** Inserts the magnet's task and runs it as a LinkTask does; returns the task when its job has ended. */
    private fun run(name: String, magnet: String): Task = runBlocking(Dispatchers.IO) {
        val id = tasks.getTaskDao().insert(Task(0, 0, name, "vnd.android.document/directory", magnet, 0, null, false, false, 0f))
        val registry = DownloadUtils.database!!.tracker as tf2
        registry.jobs[registry.schedule(DownloadWorker(RuntimeEnvironment.getApplication(), id, 1))]?.join()
        tasks.task(id)!!
    }

    /** mktorrent's torrent of dir, seeded by aria2c; returns its magnet link naming that peer. */
    private fun seed(dir: File, block: (String) -> Unit) {
        val torrent = File(temp, "pack.torrent")
        val made = ProcessBuilder("mktorrent", "-l", "16", "-o", torrent.path, dir.path).redirectErrorStream(true).start()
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
            "--listen-port=$port", "--check-integrity=true", "-V", "-d", dir.parent, torrent.path,
        ).redirectOutput(File(temp, "aria2.log")).redirectErrorStream(true).start()
        try {
            waitForPort(port)
            block("magnet:?xt=urn:btih:${hash.joinToString("") { "%02x".format(it) }}&dn=${dir.name}&x.pe=127.0.0.1:$port")
        } finally {
            aria2.destroyForcibly().waitFor()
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
    fun aMagnetTaskExportsBothFilesIntoDownloads() {
        val pack = File(temp, "seed/pack").apply { mkdirs() }
        val contents = mapOf("a.bin" to Random.nextBytes(300_000), "b.bin" to Random.nextBytes(200_000))
        contents.forEach { (name, bytes) -> File(pack, name).writeBytes(bytes) }
        seed(pack) { magnet ->
            val task = run("pack", magnet)
            assertFalse(task.active)
            assertEquals(1.0f, task.progress)
            assertTrue(task.uri.startsWith("content://media/"))
            contents.forEach { (name, bytes) -> assertArrayEquals(bytes, File(downloads, "pack/$name").readBytes()) }
            val files = runBlocking(Dispatchers.IO) { contents.keys.map { tasks.task(tasks.getTaskDao().taskId(task.id, it)!!)!! } }
            assertTrue(files.all { it.finished })
            assertTrue(RuntimeEnvironment.getApplication().cacheDir.walk().none { it.name == "database.db" })
        }
    }

    @Test
    fun anUnreachablePeerLeavesTheTaskUnfinishedWithNothingExported() {
        val task = run("lost", "magnet:?xt=urn:btih:${"ab".repeat(20)}&dn=lost&x.pe=127.0.0.1:${freePort()}")
        assertFalse(task.active)
        assertFalse(task.finished)
        assertFalse(File(downloads, "lost").exists())
    }
}

/**
 * Waits (at most 3 s) for the start-up tidy that App launches, which drops the unfinished tasks
 * it finds, so that it cannot drop a task the test has just made.
 */
fun awaitStartTidy() = runBlocking(Dispatchers.IO) {
    val tasks = DownloadUtils.database!!.data as Tasks
    val sentinel = tasks.addTask(0, "start-up tidy", "text/plain", "", 0)
    withTimeoutOrNull(3000) { while (tasks.task(sentinel) != null) delay(20) }
}
