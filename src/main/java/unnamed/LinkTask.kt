package unnamed

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import tech.welvirix.thor.data.Tasks
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Adds the download task of a link to the program's Tasks (active, unfinished, named name, with the
 * link as its uri), schedules its DownloadWorker of the given kind and stores the work id on it, as
 * ActionRunner kind 3 does for kind 0.
 */
internal suspend fun addLinkTask(url: String, name: String, mimeType: String, kind: Int) {
    val repository = DownloadUtils.database
    val tasks = repository.data as Tasks
    val taskId = tasks.getTaskDao().insert(Task(0, 0, name, mimeType, url, 0, null, true, false, 0f))
    val workId = (repository.tracker as JobRegistry).schedule(DownloadWorker(repository.store as Context, taskId, kind))
    tasks.setWork(taskId, workId)
}

/** Starts the download task of a magnet link (kind 11), named by its dn, a directory of the torrent's files. */
class LinkTask(private val url: String, completion: Continuation<Any?>?, private val kind: Int) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var started = false

    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as LinkTask).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = LinkTask(url, completion, kind)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (!started) {
            started = true
            val name = runCatching { MagnetLoader.parse(url).name }.getOrNull() ?: "magnet"
            val step = suspend { addLinkTask(url, name, "vnd.android.document/directory", 1) }
            if (step.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        }
        return Unit
    }
}

/** Starts the download task of a pns link, named by the link's last path segment. */
class PnsTask(private val url: String, completion: Continuation<Any?>?) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    private var started = false

    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as PnsTask).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = PnsTask(url, completion)

    override fun s(result: Any?): Any? {
        tv.throwOnFailure(result)
        if (!started) {
            started = true
            val uri = Uri.parse(url)
            val name = uri.lastPathSegment ?: uri.host ?: "pns"
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name))
                ?: "application/octet-stream"
            val step = suspend { addLinkTask(url, name, mimeType, 2) }
            if (step.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        }
        return Unit
    }
}
