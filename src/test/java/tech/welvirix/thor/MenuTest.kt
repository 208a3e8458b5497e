/*
 * Robolectric tests that tap the browser screen's menu entries, sheets and clear-data dialog. They
 * check the effects on the WebView shadow, on started intents, on the bookmark and task stores,
 * and on the job registry. The @Before method installs the downloads provider, waits for the
 * start-up tidy and runs a write query on the task database before it builds the Activity. Tests
 * drive the WebView by hand through visit() and wait with until(). stalledTask() serves a download
 * that stops at 40%, and @After closes that server and its client sockets.
 */
package tech.welvirix.thor

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.Shadows.shadowOf
import tech.welvirix.thor.data.Bookmarks
import tech.welvirix.thor.data.Tasks
import unnamed.DownloadUtils
import unnamed.DownloadsProvider
import unnamed.JobRegistry
import unnamed.RoomQueryContinuation
import unnamed.Task
import unnamed.tv

/** The menu, its sheets and the clear-data dialog, tapped on the started screen. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private lateinit var activity: Activity
    /**
     * These getters read the repository on each access instead of holding it.
     */
    private val tasks get() = DownloadUtils.database.data as Tasks
    private val jobs get() = (DownloadUtils.database.tracker as JobRegistry).jobs
    /**
     * single() fails if no WebView, or more than one, is shown.
     */
    private val webView get() = find(activity.window.decorView, WebView::class.java).single()
    /**
     * Port 0 takes a free port; JUnit creates a new instance for each test, so each test binds its
     * own server.
     */
    private val server = ServerSocket(0)
    private val clients = ArrayList<Socket>()

    @Before
    fun start() {
        // Registers DownloadsProvider under the MediaStore authority, so media inserts in these
        // tests reach it.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        runBlocking(Dispatchers.IO) {
            // The app's start-up tidy drops unfinished tasks: wait until it has dropped this one.
            val early = tasks.addTask(0, "early", "text/plain", "u", 1)
            // The loop delays 50 ms per check only while the task still exists, for up to 40
            // checks (about 2 s); it does not fail if the task remains.
            for (i in 0 until 40) if (tasks.task(early) != null) delay(50)
            // This query runs with readOnly false inside a transaction on the task database.
            tv.performSuspending(RoomQueryContinuation(2, null, 9), tasks.getTaskDao().db, false, true)
        }
        // The Activity is built only after the store work above has been done.
        activity = Robolectric.buildActivity(Activity::class.java, null).setup().get()
        settle()
    }

    @After
    fun stop() {
        server.close()
        clients.forEach { it.close() }
    }

    /**
     * Each round sleeps so background threads can progress, then runs whatever the main looper has
     * queued.
     */
    private fun settle() = repeat(5) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Unlike StartScreen.find, this returns every match and skips any view not shown, which
     * isShown decides from its ancestors too.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        !view.isShown -> emptyList()
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun button(text: String) = find(activity.window.decorView, Button::class.java).firstOrNull { it.text == text }

    private fun screen() = StartScreen.screenText(activity.window.decorView)

    /**
     * Polls up to 150 settles, at least 15 s of sleeping, then fails with the current screen text.
     */
    private fun until(what: String, done: () -> Boolean) {
        for (i in 0 until 150) {
            if (done()) return
            settle()
        }
        fail(what + " not seen on:\n" + screen())
    }

    private fun tap(text: String) {
        // A button that is shown but disabled is not tapped; the wait goes on until it is enabled.
        until("button $text") { button(text)?.isEnabled == true }
        button(text)!!.performClick()
        settle()
    }

    /** The WebView reports a page as it would on a visit. */
    private fun visit(url: String, title: String) {
        // The calls follow a real visit in order: started, title, finished, then the history entry
        // and its report to the client.
        webView.webViewClient.onPageStarted(webView, url, null)
        webView.webChromeClient!!.onReceivedTitle(webView, title)
        webView.webViewClient.onPageFinished(webView, url)
        shadowOf(webView).pushEntryToHistory(url)
        webView.webViewClient.doUpdateVisitedHistory(webView, url, false)
        settle()
    }

    /** A task whose HTTP server sends the first 40% of its 1000 bytes and then holds the line. */
    private fun stalledTask(): Long {
        thread {
            while (!server.isClosed) {
                // Once @After closes the server, accept throws; runCatching turns that into null
                // and the loop ends.
                val client = runCatching { server.accept() }.getOrNull() ?: break
                clients.add(client)
                // Reads the request's header lines up to the blank line that ends them.
                client.getInputStream().bufferedReader().let { r -> while (r.readLine()?.isNotEmpty() == true) continue }
                // It promises 1000 bytes but sends 400 zero bytes and keeps the socket open, so
                // progress stops at 400/1000 = 40%.
                client.getOutputStream().apply { write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".toByteArray() + ByteArray(400)); flush() }
            }
        }
        val uri = "http://127.0.0.1:${server.localPort}/file.bin"
        // The task starts unfinished at progress 0f, so the sheet lists it as "file.bin 0%".
        return runBlocking(Dispatchers.IO) { tasks.getTaskDao().insert(Task(0, 0, "file.bin", "application/octet-stream", uri, 1000, null, false, false, 0f)) }
    }

    private fun bookmarks() = runBlocking(Dispatchers.IO) {
        // A read-only query outside a transaction; its untyped result is cast to a list of
        // bookmark rows.
        tv.performSuspending(RoomQueryContinuation(2, null, 1), (DownloadUtils.database.entries as Bookmarks).getBookmarkDao().db, true, false) as List<*>
    }

    @Test
    fun menuNavigatesSharesBookmarksAndOpensTheSheets() {
        visit("https://example.org/a", "Page A")
        visit("https://example.org/b", "Page B")
        tap("Back")
        // The shadow counts calls, so each tap must reach the WebView exactly once.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // The test reports the move back to page A itself before it taps Forward.
        webView.webViewClient.doUpdateVisitedHistory(webView, "https://example.org/a", false)
        tap("Forward")
        assertEquals(1, shadowOf(webView).goForwardInvocations)
        tap("Reload")
        assertEquals(1, shadowOf(webView).reloadInvocations)

        tap("Share")
        val chooser = shadowOf(activity).nextStartedActivity
        // After Forward, the shared text is the second page's url, carried in the chooser's
        // EXTRA_INTENT.
        assertEquals("https://example.org/b", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The chooser leaves out the app's own Activity.
        assertEquals(ComponentName(activity, Activity::class.java), chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)!!.single())

        tap("Add bookmark")
        // The test waits for both the message and the button changing to Remove.
        until("added") { screen().contains("Bookmark added: Page B") && button("Remove bookmark") != null }
        tap("Remove bookmark")
        until("removed") { screen().contains("Bookmark removed: Page B") && button("Add bookmark") != null }
        assertTrue(bookmarks().isEmpty())

        runBlocking(Dispatchers.IO) { tasks.addTask(0, "running", "text/plain", "u", 1) }
        // With an unfinished task stored, the Downloads entry reads "Downloads (running)".
        tap("Downloads (running)")
        until("downloads sheet") { screen().contains("running 0%") }
        for ((entry, shows) in listOf("Pages" to "Home page", "Settings" to "JavaScript: on", "Bookmarks" to "Close", "Clear browsing data" to "OK")) {
            // Lines equal to the expected text are counted before the tap, so a text already on
            // screen, such as Close, must appear once more.
            val before = screen().lines().count { it == shows }
            tap(entry)
            until(shows) { screen().lines().count { it == shows } > before }
        }
    }

    @Test
    fun blankPageSharesNothingUntitledPageBookmarksUnderItsUrlUnknownSchemeStartsNoJob() {
        tap("Share")
        // With no page loaded, Share starts no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        webView.webViewClient.onPageStarted(webView, "https://example.org/u", null)
        tap("Add bookmark")
        // No title was received, so the bookmark is named by its url.
        until("added under its url") { screen().contains("Bookmark added: https://example.org/u") }

        // An ftp address, a scheme for which the Start tap registers no job.
        val id = runBlocking(Dispatchers.IO) { tasks.getTaskDao().insert(Task(0, 0, "f.txt", "text/plain", "ftp://example.org/f.txt", 1, null, false, false, 0f)) }
        tap("Downloads")
        tap("Start")
        assertTrue(jobs.isEmpty())
        // The task's work stays null, as no job was scheduled for it.
        assertEquals(null, runBlocking(Dispatchers.IO) { tasks.task(id)!!.work })
    }

    @Test
    fun bookmarksSheetListsOpensAndDeletes() {
        visit("https://example.org/a", "Page A")
        tap("Add bookmark")
        until("added") { button("Remove bookmark") != null }
        visit("https://example.org/b", "Page B")
        tap("Bookmarks")
        tap("Page A")
        // Tapping the entry loads its url and closes the sheet.
        until("page A loaded, sheet closed") { shadowOf(webView).lastLoadedUrl == "https://example.org/a" && button("Page A") == null }
        tap("Bookmarks")
        tap("Delete")
        until("bookmark gone") { button("Page A") == null }
        assertTrue(bookmarks().isEmpty())
    }

    @Test
    fun tasksSheetStartsShowsProgressCancelsAndOpens() {
        val id = stalledTask()
        val done = runBlocking(Dispatchers.IO) {
            tasks.getTaskDao().insert(Task(0, 0, "done.txt", "text/plain", "content://media/done.txt", 1, null, false, true, 1f))
        }
        tap("Downloads")
        until("listed") { screen().contains("file.bin 0%") && screen().contains("done.txt 100%") }
        tap("Start")
        // 40% is the 400 of 1000 bytes the server sent before stalling.
        until("progress") { screen().contains("file.bin 40%") && button("Cancel") != null }
        assertEquals(1, jobs.size)
        tap("Cancel")
        // Cancel gives way to Resume, the registry empties and the task is no longer active.
        until("cancelled") { button("Resume") != null }
        assertTrue(jobs.isEmpty())
        assertFalse(runBlocking(Dispatchers.IO) { tasks.task(id)!!.active })

        tap("Open")
        // The VIEW intent is read from the application's shadow, where Open starts it.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "content://media/done.txt", opened.action to opened.dataString)
        // insert returned a positive id for the finished task.
        assertTrue(done > 0)
    }

    @Test
    fun pagesSheetOpensTheHomePage() {
        visit("https://example.org/a", "Page A")
        tap("Pages")
        tap("https://html.duckduckgo.com/html")
        until("home page loaded, sheet closed") {
            // The sheet counts as closed once no line reads "Home page".
            shadowOf(webView).lastLoadedUrl == "https://html.duckduckgo.com/html" && screen().lines().none { it == "Home page" }
        }
    }

    @Test
    fun settingsSheetTurnsJavaScriptOffAndSetsTheHomePage() {
        visit("https://example.org/a", "Page A")
        tap("Settings")
        tap("JavaScript: on")
        // Both the button label and the WebView's settings must show JavaScript turned off.
        until("JavaScript off") { button("JavaScript: off") != null && !webView.settings.javaScriptEnabled }
        tap("Use this page as home page")
        // The home page becomes the page that was visited last.
        until("home page set") { screen().contains("Home page: https://example.org/a") }
    }

    @Test
    fun clearDataEmptiesHistoryJobsTasksAndCache() {
        visit("https://example.org/a", "Page A")
        val id = stalledTask()
        tap("Downloads")
        tap("Start")
        until("running") { button("Cancel") != null }
        tap("Close")
        // A file in the cache directory lets the test see that clearing removes cache files.
        val cached = File(activity.cacheDir, "page.bin").apply { writeText("x") }
        tap("Clear browsing data")
        tap("OK")
        // The test waits for the jobs to end, the file to be deleted and the dialog to close.
        until("cleared") { jobs.isEmpty() && !cached.exists() && button("OK") == null }
        // History, cache and form data must all have been cleared on the WebView.
        with(shadowOf(webView)) { assertTrue(wasClearHistoryCalled() && wasClearCacheCalled() && wasClearFormDataCalled()) }
        // The stalled task's row is also removed from the store.
        until("task gone") { runBlocking(Dispatchers.IO) { tasks.task(id) == null } }
    }
}
