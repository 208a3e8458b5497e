/*
 * Robolectric tests of the browser screen started through StartScreen.start: the home page load,
 * the top bar's title, url and progress, a VIEW intent's url with back navigation, editing the
 * address, and a magnet intent that creates a task. Robolectric's WebView fetches nothing, so each
 * test calls the WebView and chrome client callbacks itself. It then calls settle() so posted UI
 * updates run before it reads views or screen text.
 */
package tech.welvirix.thor

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.welvirix.thor.StartScreen.Companion.find
import tech.welvirix.thor.StartScreen.Companion.settle
import tech.welvirix.thor.StartScreen.Companion.start
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import tech.welvirix.thor.data.Tasks
import unnamed.BrowserWebViewClient
import unnamed.DownloadUtils
import unnamed.JobRegistry

@RunWith(RobolectricTestRunner::class)
class BrowserScreenTest {
    /**
     * Flattens the visible texts, one per line, plus the WebView's last loaded url; tests use this
     * to check content and as the failure message.
     */
    private fun screen(activity: Activity) = StartScreen.screenText(activity.window.decorView)

    @Test
    fun startPageLoadsAndTheTopBarFollowsThePage() {
        val activity = start(null)
        val webView = find(activity.window.decorView, WebView::class.java)!!
        // The shadow records what loadUrl received; with no intent, the screen loads the home
        // page.
        assertEquals("https://html.duckduckgo.com/html", shadowOf(webView).lastLoadedUrl)

        val client = webView.webViewClient
        // The callbacks are called by hand in the order a real load reports them: started, then
        // progress, then title.
        client.onPageStarted(webView, "https://html.duckduckgo.com/html", null)
        webView.webChromeClient!!.onProgressChanged(webView, 40)
        webView.webChromeClient!!.onReceivedTitle(webView, "DuckDuckGo")
        settle()
        val bar = find(activity.window.decorView, ProgressBar::class.java)!!
        // The screen text must begin with the title line and then the url line, so the top bar
        // shows the title above the url.
        assertTrue(screen(activity), screen(activity).startsWith("DuckDuckGo\nhttps://html.duckduckgo.com/html\n"))
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)

        client.onPageFinished(webView, "https://html.duckduckgo.com/html")
        settle()
        // After onPageFinished the bar is GONE, not merely hidden, so it takes no space.
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun viewIntentOpensItsUrlAndBackReturnsToTheFirstPage() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")))
        val webView = find(activity.window.decorView, WebView::class.java)!!
        assertEquals("https://example.org/a", shadowOf(webView).lastLoadedUrl)

        // The cast reaches the navigator that the screen's client holds.
        val client = webView.webViewClient as BrowserWebViewClient
        val navigator = client.navigator
        // Reports the intent's page as started and finished through the client, as a real load
        // would.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        for (url in listOf("https://example.org/b", "https://example.org/c")) {
            navigator.loadUrl(url)
            settle()
            // The shadow WebView keeps history only when told, as the real one does on a visit.
            shadowOf(webView).pushEntryToHistory(url)
            client.doUpdateVisitedHistory(webView, url, false)
        }
        // After two more visits beyond the first page, the navigator must report that it can go
        // back.
        assertEquals(true, navigator.canGoBack.getValue())
        assertTrue(screen(activity), screen(activity).contains("https://example.org/c\n"))
        navigator.navigateBack()
        settle()
        // One back step from the third page lands on the second, not on the first.
        assertEquals("https://example.org/b", webView.url)
    }

    @Test
    fun theTappedAddressIsEditedAndWhatIsTypedLoads() {
        val activity = start(null)
        val webView = find(activity.window.decorView, WebView::class.java)!!
        webView.webViewClient.onPageStarted(webView, "https://html.duckduckgo.com/html", null)
        settle()
        // A typed address without a scheme gains https, so the first entry becomes its https form;
        // one that already has http is loaded unchanged.
        for ((typed, loaded) in listOf("example.com/docs" to "https://example.com/docs", "http://example.net/a" to "http://example.net/a")) {
            // Tapping the address text, found by the url it shows, turns it into an edit field
            // that starts with the current url.
            find(activity.window.decorView, TextView::class.java) { it.text == "https://html.duckduckgo.com/html" }!!.performClick()
            settle()
            val field = find(activity.window.decorView, EditText::class.java)!!
            assertEquals("https://html.duckduckgo.com/html", field.text.toString())
            field.setText(typed)
            // The GO editor action submits what was typed.
            field.onEditorAction(EditorInfo.IME_ACTION_GO)
            settle()
            assertEquals(loaded, shadowOf(webView).lastLoadedUrl)
            // After submitting, no edit field remains on screen: the address returns to plain
            // text.
            assertEquals(null, find(activity.window.decorView, EditText::class.java))
        }
    }

    @Test
    fun magnetViewIntentStartsItsTaskAndOpensTheHomePage() {
        // The info hash is 20 repetitions of two hex characters, 40 in all; dn gives the name
        // under which the task is looked up.
        val link = "magnet:?xt=urn:btih:" + "cd".repeat(20) + "&dn=Album"
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val webView = find(activity.window.decorView, WebView::class.java)!!
        // The magnet link is not handed to the WebView; the home page is loaded instead.
        assertEquals("https://html.duckduckgo.com/html", shadowOf(webView).lastLoadedUrl)
        // The downloads sheet is shown for the started task.
        assertEquals(true, (webView.webViewClient as BrowserWebViewClient).viewModel.downloadsShown.getValue())
        val task = runBlocking(Dispatchers.IO) {
            val tasks = DownloadUtils.database.data as Tasks
            // The task is found by the dn name, and its stored uri is the whole link.
            tasks.task(tasks.getTaskDao().taskId(0, "Album")!!)!!
        }
        assertEquals(link, task.uri)
        (DownloadUtils.database.tracker as JobRegistry).jobs.values.forEach { it.cancel() }
    }
}
