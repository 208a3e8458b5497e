package tech.welvirix.thor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BrowserWebViewClient

@RunWith(RobolectricTestRunner::class)
class BrowserScreenTest {
    private fun start(intent: Intent?): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
        settle()
        return activity
    }

    private fun settle() {
        for (i in 0 until 10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun screen(activity: Activity) = StartScreen.screenText(activity.window.decorView)

    @Test
    fun startPageLoadsAndTheTopBarFollowsThePage() {
        val activity = start(null)
        val webView = find(activity.window.decorView, WebView::class.java)!!
        assertEquals("https://html.duckduckgo.com/html", shadowOf(webView).lastLoadedUrl)

        val client = webView.webViewClient
        client.onPageStarted(webView, "https://html.duckduckgo.com/html", null)
        webView.webChromeClient!!.onProgressChanged(webView, 40)
        webView.webChromeClient!!.onReceivedTitle(webView, "DuckDuckGo")
        settle()
        val bar = find(activity.window.decorView, ProgressBar::class.java)!!
        assertTrue(screen(activity), screen(activity).startsWith("DuckDuckGo\nhttps://html.duckduckgo.com/html\n"))
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)

        client.onPageFinished(webView, "https://html.duckduckgo.com/html")
        settle()
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun viewIntentOpensItsUrlAndBackReturnsToTheFirstPage() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")))
        val webView = find(activity.window.decorView, WebView::class.java)!!
        assertEquals("https://example.org/a", shadowOf(webView).lastLoadedUrl)

        val client = webView.webViewClient as BrowserWebViewClient
        val navigator = client.navigator
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        for (url in listOf("https://example.org/b", "https://example.org/c")) {
            navigator.loadUrl(url)
            settle()
            // The shadow WebView keeps history only when told, as the real one does on a visit.
            shadowOf(webView).pushEntryToHistory(url)
            client.doUpdateVisitedHistory(webView, url, false)
        }
        assertEquals(true, navigator.canGoBack.getValue())
        assertTrue(screen(activity), screen(activity).contains("https://example.org/c\n"))
        navigator.navigateBack()
        settle()
        assertEquals("https://example.org/b", webView.url)
    }
}
