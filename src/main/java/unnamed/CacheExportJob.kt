/*
 * Runs the download for one task as a suspendable body. It reads the task by worker.taskId,
 * downloads its magnet into the app cache directory and copies each non-empty file through
 * DownloadWorker.copyToDownloads. It then creates a directory entry under Downloads, saves its URI
 * on the task and deletes everything inside the download directory. invoke gets a fresh copy from
 * p with the CoroutineScope kept in scope, and s runs the steps as a state machine over label,
 * while the fields hold what later steps need across each suspension.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Tasks

class CacheExportJob(
    val database: Repository,
    val worker: DownloadWorker,
    continuation: Continuation<Any?>?
) : SuspendLambdaBase(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * Saved copies of the locals in s. s writes them before each suspension and, on a resume,
     * reads back only the ones the next step needs.
     */
    var task: Task? = null
    var download: MagnetDownload? = null
    var job: DownloadWorker? = null
    var pending: Iterator<FileExport>? = null
    var index: Int = 0
    /**
     * 0 loads the task, 1 resumes after the load, 2 after the download, 3 after each file copy and
     * 4 after setUri. Any other value throws.
     */
    var label: Int = 0
    /**
     * CoroutineScope passed to invoke. The download and the isActive check read it, and it is set
     * to null once the copy loop begins.
     */
    var scope: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutineScope = p1 as CoroutineScope
        return (p(p2 as Continuation<Any?>, coroutineScope) as CacheExportJob).s(Unit)
    }

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        val next = CacheExportJob(database, worker, completion)
        next.scope = value
        return next
    }

    // Loads the task, fetches its magnet into the cache, exports the files and clears the cache directory
    override fun s(result: Any?): Any? {
        // stage picks which of the sequential blocks below run. Each block ends by setting the
        // next stage, so a fresh start flows through every block in one pass unless a call
        // suspends.
        var task: Task? = null
        var download: MagnetDownload? = null
        var job: DownloadWorker? = null
        var pending: Iterator<FileExport>? = null
        var index = 0
        // On a resume this is the result of the call that suspended, which is how stages 1 and 2
        // receive the task or the download.
        var value: Any? = result
        var stage: Int
        when (label) {
            0 -> {
                tv.throwOnFailure(result)
                val taskId = worker.taskId
                label = 1
                value = suspend { (database.data as Tasks).task(taskId) }.startCoroutineUninterceptedOrReturn(this)
                if (value === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                stage = 1
            }
            1 -> {
                tv.throwOnFailure(result)
                stage = 1
            }
            2 -> {
                task = this.task
                tv.throwOnFailure(result)
                stage = 2
            }
            3 -> {
                index = this.index
                pending = this.pending
                job = this.job
                download = this.download
                task = this.task
                tv.throwOnFailure(result)
                stage = 3
            }
            4 -> {
                download = this.download
                tv.throwOnFailure(result)
                stage = 4
            }
            else -> {
                ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (stage == 1) {
            task = value as Task
            Log.e("Magnet", task.uri)
            val parsed = MagnetLoader.parse(task.uri)
            val repository = DownloadUtils.database
            val absolutePath = (repository.store as Context).cacheDir.absolutePath
            val cacheDir = File(absolutePath).toOkioPath()
            // Fresh progress holder, handed to DownloadCallback together with the scope, the
            // repository and the worker.
            val progress = Ref.FloatRef()
            val addresses = database.marks as Addresses
            val coroutineScope = scope as CoroutineScope
            val callback = DownloadCallback(progress, coroutineScope, database, worker, 5)
            // Kept in a field because the copy loop and the directory entry still need the task
            // after the download resumes.
            this.task = task
            label = 2
            value = MagnetLoader.download(coroutineScope, parsed, cacheDir, addresses, callback, this)
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            stage = 2
        }
        if (stage == 2) {
            download = value as MagnetDownload
            // When the scope is no longer active, the job stops here. Nothing is exported and the
            // downloaded files stay in the cache.
            if (!(scope as CoroutineScope).isActive) {
                return Unit
            }
            val entries = download.files.entries
            val nonEmpty = ArrayList<FileEntry>()
            val size = entries.size
            var i = 0
            while (i < size) {
                val entry = entries[i]
                i++
                if (entry.size > 0L) {
                    nonEmpty.add(entry)
                }
            }
            val exports = ArrayList<FileExport>(nonEmpty.size)
            val count = nonEmpty.size
            var j = 0
            while (j < count) {
                val entry = nonEmpty[j]
                j++
                exports.add(FileExport(download.directory / "database.db", entry))
            }
            job = worker
            // The iterator itself is saved, so a resume continues with the next file instead of
            // restarting the list.
            pending = exports.iterator()
            index = 0
            stage = 3
        }
        if (stage == 3) {
            // On a resume at label 3 these come from the fields restored above. Coming from stage
            // 2, they are the values just set.
            val currentTask = task!!
            val iterator = pending!!
            val currentJob = job!!
            while (true) {
                if (!iterator.hasNext()) {
                    val relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator
                    val repository = DownloadUtils.database
                    val uri: Uri? = repository.createDownload(
                        "vnd.android.document/directory",
                        currentTask.name,
                        relativePath
                    )
                    // A null URI ends the job with an illegal-state error, before setUri runs and
                    // before the cache is cleaned.
                    if (uri == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.")
                        return null
                    }
                    val taskId = worker.taskId
                    val location = uri.toString()
                    // Every field except download is cleared before the last suspension, since
                    // only the cleanup still reads it.
                    scope = null
                    this.task = null
                    this.download = download
                    this.job = null
                    this.pending = null
                    label = 4
                    val stored = suspend { (database.data as Tasks).setUri(taskId, location) }
                    if (stored.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    break
                }
                val export = iterator.next()
                val name = currentTask.name
                val taskId = currentJob.taskId
                // All loop state is written back before each copy, so the resume at label 3
                // re-enters this loop with the same task, job and iterator.
                scope = null
                this.task = currentTask
                this.download = download
                this.job = currentJob
                this.pending = iterator
                this.index = index
                label = 3
                val exported = suspend { DownloadWorker.copyToDownloads(currentJob, export, name, taskId) }
                if (exported.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
        }
        // Deletes each child of the download directory recursively but keeps the directory itself.
        // When the directory does not exist, nothing is deleted.
        val directory = download!!.directory
        val fileSystem = FileSystem.SYSTEM
        if (directory.toFile().exists()) {
            val iterator = fileSystem.list(directory).listIterator(0)
            while (iterator.hasNext()) {
                val child = iterator.next()
                fileSystem.deleteRecursively(child, true)
            }
        }
        return Unit
    }
}
