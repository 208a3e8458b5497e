/*
 * Robolectric tests of what app start leaves behind: the task, bookmark and address stores reached
 * through DownloadUtils.database accept writes and read them back, and their database files exist
 * on disk. Reading addresses on the main thread is refused. A start-up job removes tasks left
 * unfinished while keeping finished ones. Store calls run inside runBlocking(Dispatchers.IO)
 * because Room refuses the main thread, as the second test checks.
 */
package tech.welvirix.thor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Bookmarks
import tech.welvirix.thor.data.Tasks
import unnamed.Bookmark
import unnamed.BookmarkWriteQuery
import unnamed.DownloadUtils
import unnamed.RoomQueryContinuation
import unnamed.Task
import unnamed.tv
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartOpensTheStoresAndTheyKeepWhatIsWritten() = runBlocking(Dispatchers.IO) {
        val app = RuntimeEnvironment.getApplication()
        // The !! turns a null repository into an immediate failure instead of a later, vaguer one.
        val repository = DownloadUtils.database!!

        val tasks = repository.data as Tasks
        // The row goes in already finished at progress 1f; insert returns the id that the later
        // reads and writes use.
        val id = tasks.getTaskDao().insert(Task(0, 0, "a.txt", "text/plain", "http://h/a.txt", 3, null, false, true, 1f))
        tasks.setUri(id, "content://downloads/1")
        assertEquals("content://downloads/1", tasks.task(id)!!.uri)
        // A progress write that lands after finish leaves the finished task at full progress
        tasks.setProgress(id, 0.1f)
        assertEquals(1f, tasks.task(id)!!.progress)

        val bookmarks = (repository.entries as Bookmarks).getBookmarkDao()
        // The write passes readOnly false and inTransaction true, so it runs as a write
        // transaction on the bookmark database's connection.
        tv.performSuspending(BookmarkWriteQuery(bookmarks, Bookmark(0, "https://example.org/", "Example", null), null, 1), bookmarks.db, false, true)
        // The read passes readOnly true and no transaction; its untyped result is cast to a list
        // of rows.
        val listed = tv.performSuspending(RoomQueryContinuation(2, null, 1), bookmarks.db, true, false) as List<*>
        // single() fails unless exactly one bookmark is stored, so the write must not have been
        // doubled.
        assertEquals("Example", (listed.single() as Bookmark).title)

        val addresses = repository.marks as Addresses
        addresses.insertAddress(InetSocketAddress("127.0.0.1", 4001))
        val loaded = addresses.loadAddresses(25)
        // Equality with a one-element list means exactly the inserted address came back, with its
        // host and port intact.
        assertEquals(listOf(InetSocketAddress("127.0.0.1", 4001)), loaded)

        for (name in listOf("tasks.db", "bookmarks.db", "store.db")) {
            // The file name is the assertion message, so a failure names the missing database.
            assertTrue(name, app.getDatabasePath(name).exists())
        }
    }

    @Test
    fun loadingAddressesOnTheMainThreadIsRefused() {
        val addresses = DownloadUtils.database!!.marks as Addresses
        // Plain runBlocking stays on the test thread, which Robolectric treats as the main thread,
        // so Room refuses the read.
        val refused = assertThrows(IllegalStateException::class.java) { runBlocking { addresses.loadAddresses(25) } }
        // The prefix check tells Room's main-thread refusal apart from any other
        // IllegalStateException.
        assertTrue(refused.message!!.startsWith("Cannot access database on the main thread"))
    }

    @Test
    fun tasksLeftUnfinishedByAnEarlierRunAreDroppedAtStart() = runBlocking(Dispatchers.IO) {
        val tasks = DownloadUtils.database!!.data as Tasks
        val finished = tasks.getTaskDao().insert(Task(0, 0, "done", "text/plain", "u", 1, null, true, true, 1f))
        val unfinished = tasks.addTask(0, "half", "text/plain", "u", 1)
        // The job is invoked directly with an empty continuation that discards its result, so the
        // test polls instead of relying on invoke having finished.
        unnamed.StartupJob(2, null, 0).invoke(null, kotlin.coroutines.Continuation<Any?>(kotlin.coroutines.EmptyCoroutineContext) {})
        var left = tasks.task(unfinished)
        // The test polls up to 50 times, 100 ms apart, about 5 s, and stops early once the row is
        // gone.
        for (i in 0 until 50) {
            if (left == null) break
            Thread.sleep(100)
            left = tasks.task(unfinished)
        }
        assertEquals(null, left)
        // The finished task survives the tidy, and its active flag is false.
        assertFalse(tasks.task(finished)!!.active)
    }
}
