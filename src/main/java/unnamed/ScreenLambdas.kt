@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import tech.welvirix.thor.Activity

/**
 * The screen's content: kind 0 themes kind 1, which shows the browser screen with the activity's view
 * model.
 */
class ScreenContent(private val kind: Int, private val activity: Activity, private val savedInstanceState: Bundle?) :
    Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, changed: Int) {
        if (kind == 0) {
            activity.ThemedContent(false, a82.rememberComposableLambda(-1189521315, ScreenContent(1, activity, savedInstanceState), c), c, 0)
        } else {
            activity.BrowserScreen(ViewModelProvider(activity)[BrowserViewModel::class.java], savedInstanceState, c, 0)
        }
    }
}

/** Composes BrowserScreen again. */
class RestartBrowserScreen(
    private val activity: Activity, private val model: BrowserViewModel, private val savedInstanceState: Bundle?, private val changed: Int,
) :
    Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, ignored: Int) = activity.BrowserScreen(model, savedInstanceState, c, changed or 1)
}

/** Composes ThemedContent again. */
class RestartThemedContent(private val activity: Activity, private val isDark: Boolean, private val content: ComposableLambdaImpl, private val changed: Int) :
    Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, ignored: Int) = activity.ThemedContent(isDark, content, c, changed or 1)
}

/**
 * Kind 0 composes ViewEffect again; kind 4 (with a Repository) orders the peer lookup's candidates.
 */
class i2 private constructor(private val kind: Int, @JvmField val owner: Repository?, private val changed: Int, private val activity: Activity?) :
    Function2<Composer, Int, Unit> {
    constructor(kind: Int, owner: Repository) : this(kind, owner, 0, null)

    constructor(changed: Int, kind: Int, activity: Activity) : this(kind, null, changed, activity)

    override fun invoke(c: Composer, ignored: Int) = activity!!.ViewEffect(changed or 1, c)
}

/** ViewEffect's effect on the view (kind 2): it holds nothing to undo. */
class ViewEffectBody(private val kind: Int, private val view: View) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? = {}
}

/**
 * Opens the uri of the VIEW intent: a magnet or pns link starts its download task and shows the
 * downloads (the intent's uri is then used up, and the home page opens); any other uri is loaded.
 */
class OpenIntentUri(
    private val navigator: BrowserNavigator, private val model: BrowserViewModel, private val intentUri: State, completion: Continuation<Any?>?,
    private val kind: Int,
) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as OpenIntentUri).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = OpenIntentUri(navigator, model, intentUri, completion, kind)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        val uri = intentUri.getValue() as Uri? ?: return Unit
        val task = when (uri.scheme) {
            "magnet" -> LinkTask(uri.toString(), null, 11)
            "pns" -> PnsTask(uri.toString(), null)
            else -> null
        }
        if (task == null) {
            navigator.loadUrl(uri.toString())
        } else {
            Coroutines.launch(Scopes.viewModelScope(model), null, task, 3)
            model.setBusy(true)
            (intentUri as MutableValue).setValue(null)
        }
        return Unit
    }
}

/**
 * Kind 0 loads the home page once its setting is read; kind 1 lets the page run JavaScript or not, as
 * the setting says.
 */
class SettingEffect(private val target: Any, private val value: State, completion: Continuation<Any?>?, private val kind: Int) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as SettingEffect).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = SettingEffect(target, this.value, completion, kind)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (kind == 0) {
            val url = value.getValue() as String
            if (url.isNotEmpty()) (target as BrowserNavigator).loadUrl(url)
        } else {
            (target as PageState).webView?.settings?.javaScriptEnabled = value.getValue() as Boolean
        }
        return Unit
    }
}

/** While the keyboard shows, the menu sheet steps aside; when it hides, the top bar leaves edit mode. */
class KeyboardEffect(
    private val keyboardShown: Boolean, private val scaffoldState: BottomSheetScaffoldState, private val editing: MutableValue, completion: Continuation<Any?>?,
) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as KeyboardEffect).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = KeyboardEffect(keyboardShown, scaffoldState, editing, completion)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        scaffoldState.bottomSheetState.visible.setValue(!keyboardShown)
        if (!keyboardShown) editing.setValue(false)
        return Unit
    }
}

/** Shows the screen's message on the snackbar (kind 3), then clears it. */
class SnackbarEffect(private val host: SnackbarHostState, private val message: MutableValue, completion: Continuation<Any?>?, private val kind: Int) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var shown = false

    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as SnackbarEffect).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = SnackbarEffect(host, message, completion, kind)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (!shown) {
            shown = true
            val text = message.getValue() as String
            if (suspend { host.showSnackbar(text) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        message.setValue("")
        return Unit
    }
}

/**
 * The top bar: the page's title and url, and its progress while it loads. A tap on them enters the
 * editing state: an address field with the url, whose go action loads what is typed (https:// when it
 * has no scheme) and leaves that state.
 */
class TopBar(private val pageState: PageState, private val editing: MutableValue, private val javascript: State, private val kind: Int) :
    Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, changed: Int) {
        c.column {
            val edit = editing.getValue() == true
            c.startReplaceGroup(if (edit) 1 else 0)
            if (edit) {
                val field = c.node {
                    EditText(it).apply { setSingleLine(); imeOptions = EditorInfo.IME_ACTION_GO; setText(pageState.url()) }
                }
                field.setOnEditorActionListener { _, _, _ ->
                    val typed = field.text.toString().trim()
                    if (typed.isNotEmpty()) pageState.webView?.loadUrl(if (Uri.parse(typed).scheme == null) "https://$typed" else typed)
                    editing.setValue(false)
                    true
                }
            } else {
                c.text(pageState.pageTitle.getValue() as String? ?: "").setOnClickListener { editing.setValue(true) }
                c.text(pageState.url()).setOnClickListener { editing.setValue(true) }
            }
            c.endGroup(false)
            val bar = c.node { ProgressBar(it, null, android.R.attr.progressBarStyleHorizontal) }
            bar.progress = (pageState.progress.getFloatValue() * 100).toInt()
            bar.visibility = if (pageState.loadingState.getValue() == LoadStatus.Finished) View.GONE else View.VISIBLE
        }
    }
}

/** The snackbar host: the message shown now, if any. */
class SnackbarHost(private val kind: Int, private val host: SnackbarHostState) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(scope: Any?, c: Composer, changed: Int) {
        val message = host.currentMessage.getValue() as String?
        c.startReplaceGroup(if (message == null) 0 else 1)
        if (message != null) c.text(message)
        c.endGroup(false)
    }
}

/**
 * The page: the WebView, made once, with the screen's WebView clients on the page state and navigator.
 */
class PageContent(
    private val pageState: PageState,
    private val navigator: BrowserNavigator,
    private val model: BrowserViewModel,
    private val scope: CoroutineScope,
    private val scaffoldState: BottomSheetScaffoldState,
    private val activity: Activity,
    private val callback: MutableValue,
    private val pendingRequest: MutableValue,
    private val editing: MutableValue,
) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(padding: Any?, c: Composer, changed: Int) {
        c.node { context ->
            WebView(context).also { webView ->
                webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val client = BrowserWebViewClient(activity, model, AuthRequestListener(0, pendingRequest))
                client.navigator = navigator
                client.state = pageState
                val chrome = ProgressWebChromeClient(activity, FileChooserListener(0, callback))
                chrome.state = pageState
                webView.webViewClient = client
                webView.webChromeClient = chrome
                webView.setDownloadListener(DownloadStarter(Scopes.viewModelScope(model)))
                pageState.savedState?.let { webView.restoreState(it) }
                pageState.webView = webView
                navigator.webView = webView
            }
        }
    }
}

/** Hands a picked file's uri (or none) to the page's file chooser callback, and clears it. */
class FileChooserResult(private val callback: MutableValue, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(uri: Any?): Any? {
        (callback.getValue() as ValueCallback<Array<Uri>?>?)?.onReceiveValue((uri as Uri?)?.let { arrayOf(it) })
        callback.setValue(null)
        return Unit
    }
}

/** Puts what it is given into the screen's state (kind 0: the pending HTTP auth request). */
class AuthRequestListener(private val kind: Int, private val state: MutableValue) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        state.setValue(value)
        return Unit
    }
}

/** Hands a file chooser's callback to the screen (kind 0), which launches the picker for it. */
class FileChooserListener(private val kind: Int, private val state: MutableValue) {
    fun deliver(callback: ValueCallback<*>) = state.setValue(callback)
}
