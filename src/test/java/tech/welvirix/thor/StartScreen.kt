package tech.welvirix.thor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): starts the screen, with a VIEW intent when -Duri is given, and prints
 * what it shows. Its helpers serve the screen's tests too.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        val uri = System.getProperty("uri")
        val activity = start(if (uri.isNullOrEmpty()) null else Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        // Robolectric's WebView fetches nothing: report the page's start and finish as a WebView would.
        val webView = find(activity.window.decorView, WebView::class.java)!!
        val url = shadowOf(webView).lastLoadedUrl
        if (url != null) {
            webView.webViewClient.onPageStarted(webView, url, null)
            webView.webChromeClient!!.onProgressChanged(webView, 100)
            webView.webViewClient.onPageFinished(webView, url)
            settle()
        }
        print(screenText(activity.window.decorView))
    }

    companion object {
        fun start(intent: Intent?): Activity =
            Robolectric.buildActivity(Activity::class.java, intent).setup().get().also { settle() }

        /** Lets the main thread run what is posted to it, and background work end. */
        fun settle() {
            for (i in 0 until 10) {
                Thread.sleep(30)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        fun <T : View> find(view: View, type: Class<T>): T? = when {
            type.isInstance(view) && view.visibility == View.VISIBLE -> type.cast(view)
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
            else -> null
        }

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
