package unnamed

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The navigator: whether the WebView can go back or forward, and what it is asked to load. A url asked
 * for before the WebView exists is loaded when it is attached.
 */
class BrowserNavigator(private val scope: CoroutineScope) {
    @JvmField
    val canGoBack: MutableValue = SnapshotStateKt.mutableStateOf(false)
    @JvmField
    val canGoForward: MutableValue = SnapshotStateKt.mutableStateOf(false)
    private var pending: String? = null

    var webView: WebView? = null
        set(value) {
            field = value
            pending?.let { url -> pending = null; value?.loadUrl(url) }
        }

    fun loadUrl(url: String) {
        scope.launch { webView?.loadUrl(url) ?: run { pending = url } }
    }

    fun navigateBack() {
        scope.launch { webView?.goBack() }
    }

    fun navigateForward() {
        scope.launch { webView?.goForward() }
    }

    fun reload() {
        scope.launch { webView?.reload() }
    }
}
