package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.welvirix.thor.data.Tasks

/** Stores the work id of a job submitted for a task (TaskRunner 21), so that cancelling finds it. */
class SaveWorkBlock(private val task: Task, private val work: String, completion: Any?, private val index: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (DownloadUtils.database.data as Tasks).setWork(task.id, work)
    }
}

/** Opens a finished task's content with the app that views its type (TaskRunner 21). */
class OpenTaskBlock(private val task: Task, completion: Any?, private val index: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(task.uri), task.mimeType)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        (DownloadUtils.database.store as Context).startActivity(intent)
    }
}

/**
 * The WebView's download listener: a download that the page starts becomes a task, scheduled as
 * DownloadWorker kind 0 (ActionRunner kind 3), named from its Content-Disposition or its url.
 */
class DownloadStarter(private val scope: CoroutineScope) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, disposition: String?, mimeType: String?, length: Long) {
        val matcher = DownloadUtils.contentDispositionPattern.matcher(disposition ?: "")
        val name = DownloadUtils.resolveFileName(if (matcher.find()) matcher.group(2) else null, url)
        val type = mimeType ?: DownloadUtils.getMimeType(name)
        scope.launch { (ActionRunner(name, type, url, length, null) as suspend CoroutineScope.() -> Any?)(this) }
    }
}
