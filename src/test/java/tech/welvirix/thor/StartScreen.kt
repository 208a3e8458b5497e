package tech.welvirix.thor

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The start command (see README): starts the screen, with a VIEW intent when -Duri is given, and prints
 * what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        val uri = System.getProperty("uri")
        val intent = if (uri.isNullOrEmpty()) null else Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        val activity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
        settle()
        // Robolectric's WebView fetches nothing: report the page's start and finish as a WebView would.
        val webView = find(activity.window.decorView)
        val url = shadowOf(webView).lastLoadedUrl
        if (webView != null && url != null) {
            webView.webViewClient.onPageStarted(webView, url, null)
            webView.webChromeClient!!.onProgressChanged(webView, 100)
            webView.webViewClient.onPageFinished(webView, url)
            settle()
        }
        print(screenText(activity.window.decorView))
    }

    private fun settle() {
        for (i in 0 until 20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    companion object {
        /** The texts on screen, one a line, and the url the WebView loaded. */
        fun screenText(view: View): String = when {
            view.visibility != View.VISIBLE -> ""
            view is WebView -> "[WebView] " + shadowOf(view).lastLoadedUrl + "\n"
            view is TextView -> if (view.text.isEmpty()) "" else view.text.toString() + "\n"
            view is ViewGroup -> (0 until view.childCount).joinToString("") { screenText(view.getChildAt(it)) }
            else -> ""
        }
    }
}
