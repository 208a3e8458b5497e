package unnamed

import android.os.Bundle
import android.webkit.WebView

/**
 * The page state the screen and the WebView clients share: loading state, title, icon, the url last
 * loaded, progress (0..1), the WebView itself, and f, the bundle it may be restored from.
 */
class jd2 {
    @JvmField
    val loadingState: MutableValue = SnapshotStateKt.s(LoadStatus.Initializing)
    @JvmField
    val pageTitle: MutableValue = SnapshotStateKt.s(null)
    @JvmField
    val pageIcon: MutableValue = SnapshotStateKt.s(null)
    @JvmField
    val lastLoadedUrl: MutableValue = SnapshotStateKt.s(null)
    @JvmField
    val progress = SnapshotFloatState(0f)
    @JvmField
    var webView: WebView? = null
    @JvmField
    var f: Bundle? = null

    /** The page's url ("" before the first page). */
    fun a(): String = lastLoadedUrl.getValue() as String? ?: ""
}

enum class LoadStatus { Initializing, Loading, Finished }

/** The page state's saver: the WebView's own state into a bundle, and a page state from one. */
object zc2 {
    @JvmField
    val a = Saver(
        { state -> Bundle().also { (state as jd2).webView?.saveState(it) } },
        { bundle -> jd2().also { it.f = bundle as Bundle } },
    )
}

/** Makes a new page state (kind 16). */
class e41(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = jd2()
}
