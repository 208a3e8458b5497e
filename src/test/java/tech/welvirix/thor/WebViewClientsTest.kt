/*
 * Drives the browser screen's WebView clients directly on a started activity and checks what each
 * callback decides and what it leaves on screen or starts. The page client is checked for blocking
 * hosts from several threads at once, for routing links to the page, to the download queue or to
 * another app, and for its login dialog. The chrome client is checked for its single file picker,
 * dialogs, permissions, full-screen view and new windows. Download tasks land in the shared task
 * database, so the jobs they start are cancelled before the test moves on.
 */
package tech.welvirix.thor

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.view.View
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.welvirix.thor.StartScreen.Companion.find
import tech.welvirix.thor.StartScreen.Companion.request
import tech.welvirix.thor.StartScreen.Companion.screenText
import tech.welvirix.thor.StartScreen.Companion.settle
import tech.welvirix.thor.StartScreen.Companion.start
import tech.welvirix.thor.data.Tasks
import unnamed.BrowserWebViewClient
import unnamed.DownloadUtils
import unnamed.JobRegistry
import unnamed.Task

@RunWith(RobolectricTestRunner::class)
class WebViewClientsTest {
    /**
     * Looks up a top-level task (parent id 0) by name on the IO dispatcher; gives null when no
     * such task was recorded.
     */
    private fun task(name: String): Task? = runBlocking(Dispatchers.IO) {
        val tasks = DownloadUtils.database.data as Tasks
        tasks.getTaskDao().taskId(0, name)?.let { tasks.task(it) }
    }

    @Test
    fun pageClientBlocksHostsRoutesLinksAndAsksForAuth() {
        val activity = start(null)
        val webView = find(activity.window.decorView, WebView::class.java)!!
        val client = webView.webViewClient as BrowserWebViewClient

        // A blocked host gets a response whose body is empty, so its first read already returns
        // -1.
        val blocked = client.shouldInterceptRequest(webView, request("https://ads.doubleclick.net/pixel"))!!
        assertEquals(-1, blocked.data.read())
        assertNull(client.shouldInterceptRequest(webView, request("https://example.org/")))
        // Subresources are checked on several WebView threads at once: every answer and every cached entry stands
        val failures = ConcurrentLinkedQueue<Throwable>()
        // Four threads check 1000 distinct URLs each, so the cache must end exactly 4 × 1000 =
        // 4000 entries larger; a lost entry or a thrown error fails the test.
        val cached = client.hostCache.size
        val checks = (0 until 4).map { t ->
            Thread { repeat(1000) { i -> runCatching { assertNull(client.shouldInterceptRequest(webView, request("https://example.org/$t/$i"))) }.onFailure { failures.add(it) } } }
        }
        checks.forEach { it.start() }
        checks.forEach { it.join() }
        assertNull(failures.peek())
        assertEquals(cached + 4000, client.hostCache.size)

        // about:blank is swallowed: it starts no other app and does not open the downloads sheet.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("about:blank")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(false, client.viewModel.downloadsShown.getValue())
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/next")))
        // Magnet and pns links are taken over by the app, which queues a download task for each.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("magnet:?xt=urn:btih:" + "ab".repeat(20) + "&dn=Film")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("pns://peer/notes.txt")))
        // The tasks are recorded away from the calling thread, so the test waits and settles
        // before reading them.
        Thread.sleep(300)
        settle()
        // A magnet task is named by its dn parameter and a pns task by the link's last path
        // segment.
        for ((name, uri) in listOf("Film" to "magnet:?xt=urn:btih:" + "ab".repeat(20) + "&dn=Film", "notes.txt" to "pns://peer/notes.txt")) {
            val task = task(name)!!
            assertEquals(uri, task.uri)
            assertNotNull(task.work)
        }
        (DownloadUtils.database.tracker as JobRegistry).jobs.values.forEach { it.cancel() }
        // Queueing a download switches the downloads sheet on.
        assertEquals(true, client.viewModel.downloadsShown.getValue())

        // Schemes the app does not handle go out as an ACTION_VIEW intent carrying the unchanged
        // link.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:me@example.org")))
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("mailto:me@example.org", outside.dataString)

        val answers = ArrayList<String>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers.add("proceed $username $password") }
            override fun cancel() { answers.add("cancel") }
        }
        // Opens the dialog twice, answering with OK the first time and with Cancel the second, so
        // the handler must see a proceed with both fields and then a bare cancel.
        for (button in listOf(android.R.string.ok, android.R.string.cancel)) {
            client.onReceivedHttpAuthRequest(webView, handler, "example.org", "Members")
            settle()
            // The dialog's text holds the host and the realm on one line.
            assertTrue(screenText(activity.window.decorView).contains("example.org Members\n"))
            val user = find(activity.window.decorView, EditText::class.java)!!
            user.setText("ann")
            // The user and password fields share one parent; the password field sits at child
            // index 2 there.
            val dialog = user.parent as android.view.ViewGroup
            (dialog.getChildAt(2) as EditText).setText("secret")
            (0 until dialog.childCount).map { dialog.getChildAt(it) }
                .first { it is Button && it.text == activity.getString(button) }.performClick()
            settle()
            // Either answer closes the dialog, leaving no text field on screen.
            assertNull(find(activity.window.decorView, EditText::class.java))
        }
        assertEquals(listOf("proceed ann secret", "cancel"), answers)
    }

    @Test
    fun chromeClientPicksFilesAnswersDialogsAndOpensWindowsInTheApp() {
        // The chrome client belongs to the same screen that the page client test starts.
        val activity = start(null)
        val webView = find(activity.window.decorView, WebView::class.java)!!
        val chrome = webView.webChromeClient!!

        var picked: Array<Uri>? = null
        // Returning true tells the WebView that the callback will be answered later, once the
        // picker's result arrives.
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback<Array<Uri>> { picked = it }, null))
        settle()
        // The picker asks for content of any type.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("*/*", picker.intent.type)
        // The screen composes again while the picker is open (the page's progress moves): no second picker
        chrome.onProgressChanged(webView, 50)
        settle()
        // A recomposition while the picker is open must not launch a second picker.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val file = Uri.parse("content://files/1")
        // The result travels back through the activity's result dispatch to the registered
        // callback.
        shadowOf(activity).receiveResult(picker.intent, RESULT_OK, Intent().setData(file))
        settle()
        assertArrayEquals(arrayOf(file), picked)

        val result = JsResult {}
        // A confirm dialog is answered at once by cancelling it, and the call reports it as
        // handled.
        assertTrue(chrome.onJsConfirm(webView, "https://example.org/", "Sure?", result))
        assertTrue(shadowOf(result).wasCancelled())

        var denied = false
        chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://example.org/")
            override fun getResources() = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) {}
            override fun deny() { denied = true }
        })
        // A request for video capture is denied outright.
        assertTrue(denied)

        val video = View(activity)
        var hidden = false
        // The custom view is added straight to the decor view, and hiding it detaches the view and
        // calls the callback it came with.
        chrome.onShowCustomView(video) { hidden = true }
        assertSame(activity.window.decorView, video.parent)
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertTrue(hidden)

        // The target URL is read from the WebView's hit-test result.
        shadowOf(webView).setHitTestResult(WebView.HitTestResult().apply { extra = "https://example.org/new" })
        // The return value false means no WebView is handed back; the URL opens in a new instance
        // of the app's Activity instead.
        assertFalse(chrome.onCreateWindow(webView, false, true, null))
        val window = shadowOf(activity).nextStartedActivity
        assertEquals(Activity::class.java.name, window.component!!.className)
        assertEquals("https://example.org/new", window.dataString)
    }
}
