package unnamed

import android.os.Bundle
import android.webkit.WebView

/**
 * The page state the screen and the WebView clients share: loading state, title, icon, the url last
 * loaded, progress (0..1), the WebView itself, and savedState, the bundle it may be restored from.
 */
class PageState {
    @JvmField
    val loadingState: MutableValue = SnapshotStateKt.mutableStateOf(LoadStatus.Initializing)
    @JvmField
    val pageTitle: MutableValue = SnapshotStateKt.mutableStateOf(null)
    @JvmField
    val pageIcon: MutableValue = SnapshotStateKt.mutableStateOf(null)
    @JvmField
    val lastLoadedUrl: MutableValue = SnapshotStateKt.mutableStateOf(null)
    @JvmField
    val progress = SnapshotFloatState(0f)
    @JvmField
    var webView: WebView? = null
    @JvmField
    var savedState: Bundle? = null

    /** The page's url ("" before the first page). */
    fun url(): String = lastLoadedUrl.getValue() as String? ?: ""
}

enum class LoadStatus { Initializing, Loading, Finished }

/** The page state's saver: the WebView's own state into a bundle, and a page state from one. */
object PageStateSaver {
    @JvmField
    val saver = Saver(
        { state -> Bundle().also { (state as PageState).webView?.saveState(it) } },
        { bundle -> PageState().also { it.savedState = bundle as Bundle } },
    )
}

/** Makes a new page state. */
class PageStateFactory(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = PageState()
}
