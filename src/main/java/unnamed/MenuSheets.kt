@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.graphics.Bitmap
import android.net.Uri
import androidx.datastore.preferences.core.edit
import androidx.sqlite.SQLiteConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.welvirix.thor.Activity
import tech.welvirix.thor.data.Bookmarks
import tech.welvirix.thor.data.Tasks
import threads.thor.R

/**
 * The menu sheet's content: back, forward and reload through the navigator; share the page; add or
 * remove its bookmark (the message goes to the snackbar); the downloads, with a mark while one runs;
 * the pages, settings and bookmarks sheets and the clear-data dialog.
 */
class MenuContent(
    private val scope: CoroutineScope, private val model: BrowserViewModel, private val navigator: BrowserNavigator,
    private val activity: Activity, private val pageState: PageState, private val showPages: MutableValue,
    private val showSettings: MutableValue, private val showBookmarks: MutableValue, private val running: MutableValue,
    private val message: MutableValue,
    private val bookmarked: MutableValue, private val editing: MutableValue, private val showDialog: MutableValue,
) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(sheet: Any?, c: Composer, changed: Int) {
        c.button(activity.getString(R.string.back)) { navigator.navigateBack() }.isEnabled = navigator.canGoBack.getValue() == true
        c.button(activity.getString(R.string.forward)) { navigator.navigateForward() }.isEnabled =
            navigator.canGoForward.getValue() == true
        c.button(activity.getString(R.string.reload)) { navigator.reload() }
        c.button(activity.getString(R.string.share)) { TaskRunner(0, pageState, activity).invoke() }
        val bookmark = if (bookmarked.getValue() == true) R.string.remove_bookmark else R.string.add_bookmark
        c.button(activity.getString(bookmark)) {
            val onResult: (Int, String) -> Unit = { text, title -> message.setValue(activity.getString(text) + ": " + title) }
            val task = BookmarkTask(2, pageState.url(), pageState.pageTitle.getValue(), onResult, pageState.pageIcon.getValue() as Bitmap?)
            scope.launch { task.resume(this) }
        }
        val downloads = if (running.getValue() == true) R.string.downloads_running else R.string.downloads
        c.button(activity.getString(downloads)) { model.setBusy(true) }
        c.button(activity.getString(R.string.pages)) { StateSetter(showPages, 3).invoke() }
        c.button(activity.getString(R.string.settings)) { StateSetter(showSettings, 4).invoke() }
        c.button(activity.getString(R.string.bookmarks)) { StateSetter(showBookmarks, 5).invoke() }
        c.button(activity.getString(R.string.clear_data)) { StateSetter(showDialog, 6).invoke() }
    }
}

/** Closes the downloads sheet (kind 0). */
class CloseDownloads(private val model: BrowserViewModel, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = model.setBusy(false)
}

/**
 * Kind 0, the pages sheet (with the view model): the home page, opened by a tap. Kind 1, the bookmarks
 * sheet (with the page state): each bookmark, opened by a tap (TaskRunner 8), or deleted.
 */
class LinkSheetContent(private val first: Any, private val navigator: BrowserNavigator, private val shown: MutableValue, private val kind: Int) :
    Function3<Any?, Composer, Int, Unit> {
    override fun invoke(sheet: Any?, c: Composer, changed: Int) {
        val open: (String) -> Unit = { url ->
            navigator.loadUrl(url)
            shown.setValue(false)
        }
        if (kind == 0) {
            val home = SnapshotStateKt.collectAsState(c.remember { BrowserViewModel.homePage(HOME_PAGE) }, "", c).getValue() as String
            c.text(c.context.getString(R.string.home_page))
            c.button(home) { open(home) }
            return
        }
        val dao = (DownloadUtils.database.entries as Bookmarks).getBookmarkDao()
        val bookmarks = SnapshotStateKt.collectAsState(c.remember { xm.createFlow(dao.db, arrayOf("Bookmark"), RoomQueryContinuation(2, null, 1)) }, emptyList<Bookmark>(), c)
        val scope = c.remember { EffectsKt.rememberCoroutineScope(c) }
        for (bookmark in bookmarks.getValue() as List<Bookmark>) {
            c.startReplaceGroup(bookmark.id.toInt())
            c.button(bookmark.title) { TaskRunner(8, { it: Any? -> open((it as Bookmark).url) }, bookmark).invoke() }
            c.button(c.context.getString(R.string.delete)) { scope.launch { DownloadUtils.database.deleteBookmark(bookmark) } }
            c.endGroup(false)
        }
    }

    companion object {
        /** The home page when none is set (as the screen opens it). */
        const val HOME_PAGE = "https://html.duckduckgo.com/html"
    }
}

/**
 * Kind 1, the downloads sheet: every task with its progress, started, resumed or opened by a tap
 * (TaskRunner 21), or cancelled while it runs. Kind 3, the settings sheet: whether pages may run
 * JavaScript, and the home page, which the current page may become.
 */
class ModelSheetContent(private val kind: Int, private val first: Any, private val second: Any) : Function3<Any?, Composer, Int, Unit> {
    override fun invoke(sheet: Any?, c: Composer, changed: Int) {
        if (kind == 3) {
            settings(first as PageState, second as BrowserViewModel, c)
            return
        }
        val model = first as BrowserViewModel
        val db = (DownloadUtils.database.data as Tasks).getTaskDao().db
        val tasks = SnapshotStateKt.collectAsState(c.remember { xm.createFlow(db, arrayOf("Task"), allTasks) }, emptyList<Task>(), c)
        for (task in tasks.getValue() as List<Task>) {
            c.startReplaceGroup(task.id.toInt())
            c.text(task.name + " " + (task.progress * 100).toInt() + "%")
            if (task.active) {
                c.button(c.context.getString(R.string.cancel)) {
                    Scopes.viewModelScope(model).launch { DownloadUtils.database.cancelTask(task) }
                }
            } else {
                val label = when {
                    task.finished -> R.string.open
                    task.progress > 0 -> R.string.resume
                    else -> R.string.start
                }
                c.button(c.context.getString(label)) { TaskRunner(21, task, model).invoke() }
            }
            c.endGroup(false)
        }
    }

    private fun settings(pageState: PageState, model: BrowserViewModel, c: Composer) {
        val store = BrowserViewModel.settings()
        val scope = Scopes.viewModelScope(model)
        val javascript = SnapshotStateKt.collectAsState(model.javascriptEnabled, true, c).getValue() == true
        val label = if (javascript) R.string.javascript_on else R.string.javascript_off
        c.button(c.context.getString(label)) { scope.launch { store.edit { it[BrowserViewModel.JAVASCRIPT] = !javascript } } }
        c.text(c.context.getString(R.string.home_page) + ": " + SnapshotStateKt.collectAsState(c.remember { BrowserViewModel.homePage(LinkSheetContent.HOME_PAGE) }, "", c).getValue())
        c.button(c.context.getString(R.string.use_as_home_page)) {
            val url = pageState.url()
            if (url.isNotEmpty()) scope.launch { store.edit { it[BrowserViewModel.HOMEPAGE] = url } }
        }
    }

    private companion object {
        /** Every task, in the order they came, as the downloads sheet lists them. */
        val allTasks: suspend (Any?) -> Any? = { connection ->
            (connection as SQLiteConnection).prepare("SELECT * FROM Task ORDER BY id").use {
                val tasks = ArrayList<Task>()
                while (it.step()) {
                    tasks.add(
                        Task(
                            it.getLong(0), it.getLong(1), it.getText(2), it.getText(3), it.getText(4), it.getLong(5),
                            if (it.isNull(6)) null else it.getText(6), it.getBoolean(7), it.getBoolean(8), it.getFloat(9),
                        )
                    )
                }
                tasks
            }
        }
    }
}

/** The scheme of a task's uri, worked out when first asked. */
class UrlScheme(uri: String) {
    @JvmField
    val scheme: Lazy<String?> = lazy { Uri.parse(uri).scheme }
}

/** Clearing the browsing data (index 3, from TaskRunner 1): the tasks, their jobs and the cookies. */
class ClearDataBlock(arity: Int, completion: Any?, private val index: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = DownloadUtils.database.clearAll()
}
