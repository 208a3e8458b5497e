/*
 * Holds either a drag gesture's orientation and packed offset or a download job's context and task
 * id, with kind choosing the job body. For gestures, dragBy adds pointer deltas to the offset and,
 * once the touch slop is passed, returns the offset with the slop removed, reading axes through
 * mainAxisValue. For jobs, doWork runs a kind-specific coroutine body between startTask and
 * stopTask on the shared DownloadUtils.database. copyToDownloads creates directory and file
 * entries under the downloads folder and tracks each as a task before exportFile copies the
 * content.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Log
import java.io.File
import kotlin.math.abs
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.welvirix.thor.data.Tasks

/**
 * The same three fields serve both uses. dragBy and mainAxisValue cast source to Orientation, so
 * it must be an Orientation or null there, while exportFile needs a Context.
 */
class DownloadWorker(
    @JvmField var source: Any?,
    @JvmField var offset: Long,
    @JvmField var kind: Int,
) {
    /**
     * This gesture form starts at offset zero with kind 3, which doWork would route to its default
     * branch.
     */
    constructor(orientation: Orientation) : this(orientation, 0L, 3)

    /** In a download job the offset field holds the task id and source the Context. */
    val taskId: Long get() = offset
    val id: Long get() = offset
    val context: Any? get() = source

    // Offsets are packed as (x bits << 32) | (y bits & 0xffffffff).
    fun dragBy(
        touchSlop: Float,
        pointerDelta: Long,
        shouldAwaitTouchSlop: Boolean,
    ): Long {
        val previousOffset = offset
        val touchSlopOffset: Long
        // Only when awaiting slop is the summed offset stored. Otherwise the field keeps its
        // previous value and the sum is used just for this call.
        if (shouldAwaitTouchSlop) {
            touchSlopOffset = k41.e(previousOffset, pointerDelta)
            offset = touchSlopOffset
        } else {
            touchSlopOffset = k41.e(previousOffset, pointerDelta)
        }

        // With an orientation only the main axis counts, so a cross-axis movement of any size
        // never passes the slop.
        val length =
            if ((source as Orientation?) == null) k41.c(touchSlopOffset) else abs(mainAxisValue(touchSlopOffset))
        if (length >= touchSlop) {
            val orientation = source as Orientation?
            // The post-slop offset starts from the offset the slop test measured, current delta
            // included, whether or not it was stored.
            val currentOffset = touchSlopOffset
            if (orientation == null) {
                // Without an orientation the slop is removed along the drag direction.
                val distance = k41.c(currentOffset)
                // Dividing each half by distance gives the drag direction with unit length,
                // repacked in the same x-high, y-low layout for k41.f with touchSlop.
                val unitX = Float.fromBits((currentOffset shr 32).toInt()) / distance
                val unitY = Float.fromBits((currentOffset and 0xffffffffL).toInt()) / distance
                val slopOffset = k41.f(
                    touchSlop,
                    (unitY.toRawBits().toLong() and 0xffffffffL) or (unitX.toRawBits().toLong() shl 32)
                )
                return k41.d(currentOffset, slopOffset)
            }
            // The slop is taken off toward zero: with a slop of 8, a main value of 12 gives 4 and
            // -12 gives -4. Because length >= touchSlop, the sign never flips.
            val mainAxis = mainAxisValue(currentOffset) - sign(mainAxisValue(currentOffset)) * touchSlop
            val packed = currentOffset
            // The cross axis is whichever half the main axis does not use, and it passes through
            // unchanged.
            val crossAxis = Float.fromBits(
                (if ((source as Orientation?) == Orientation.Horizontal) packed and 0xffffffffL else packed shr 32).toInt()
            )
            // Horizontal puts the main value back in the high half and vertical puts it in the low
            // half, so x and y keep their places.
            if ((source as Orientation?) == Orientation.Horizontal) {
                return (crossAxis.toRawBits().toLong() and 0xffffffffL) or (mainAxis.toRawBits().toLong() shl 32)
            }
            return (crossAxis.toRawBits().toLong() shl 32) or (mainAxis.toRawBits().toLong() and 0xffffffffL)
        }
        // Unspecified offset (NaN, NaN)
        return 9205357640488583168L
    }

    /**
     * Horizontal reads x from the high 32 bits, while vertical and null both read y from the low
     * 32 bits.
     */
    fun mainAxisValue(value: Long): Float =
        Float.fromBits((if ((source as Orientation?) == Orientation.Horizontal) value shr 32 else value and 0xffffffffL).toInt())

    suspend fun doWork() {
        // The tag is used only to label the error log entry.
        val tag = when (kind) {
            0 -> "DownloadFileWorker"
            1 -> "DownloadMagnetWorker"
            else -> "Worker"
        }

        // For jobs, offset holds the task id, so stopTask in the finally block receives the same
        // id that startTask did.
        val taskId = offset
        val database = DownloadUtils.database

        database.startTask(taskId)
        try {
            withContext(Dispatchers.IO) {
                // Each body is cast to a suspend receiver lambda and invoked with the IO scope. If
                // a body does not have that shape, the cast throws, and that error is logged like
                // any other.
                val body: Any = when (kind) {
                    0 -> DownloadCoroutine(database, this@DownloadWorker, null, 4)
                    1 -> CacheExportJob(database, this@DownloadWorker, null)
                    else -> DownloadCoroutine(database.data as Tasks, this@DownloadWorker, null, 5)
                }
                (body as suspend CoroutineScope.() -> Any?)(this)
            }
        } catch (e: Throwable) {
            // Every Throwable is logged and not rethrown, so doWork returns normally even after a
            // failed body.
            Log.e(tag, e.localizedMessage, e)
        } finally {
            // Runs on success and failure alike, pairing with startTask above.
            database.stopTask(taskId)
        }
    }

    suspend fun exportFile(
        info: FileExport,
        uri: Uri,
        taskId: Long,
    ) {
        // The resolver is obtained before the copy so that the catch block can use it to delete
        // the target.
        val resolver: ContentResolver = (source as Context).contentResolver

        try {
            withContext(Dispatchers.IO) {
                copyContent(resolver, uri, info)
            }
            DownloadUtils.database.finishEntry(taskId)
        } catch (e: Throwable) {
            // On any failure the created document is deleted, and then the error is rethrown to
            // the caller, such as copyToDownloads.
            resolver.delete(uri, null, null)
            throw e
        }

    }

    companion object {

        suspend fun copyToDownloads(
            worker: DownloadWorker,
            info: FileExport,
            directory: String,
            parentId: Long
        ) {
            // This list collects only directory task ids, because the file's task is finished by
            // exportFile.
            val taskIds: MutableList<Long> = mutableListOf()


            // paths and ids grow together, so ids.last() is always the parent of the next entry.
            // For example, directory d with path [a, b, f.txt] creates a in Download/d under
            // parentId, b in Download/d/a under a's task, and f.txt in Download/d/a/b under b's
            // task.
            val paths = arrayListOf(directory)
            val ids = arrayListOf(parentId)
            // An empty path creates no entries and exports nothing, while a one-element path
            // exports the file straight into the given directory.
            for ((index, segment) in info.path.withIndex()) {
                if (index == info.path.size - 1) {
                    val name = info.path.last()
                    val mimeType = DownloadUtils.getMimeType(name)
                    // Download content
                    val relativePath = Environment.DIRECTORY_DOWNLOADS +
                            File.separator + paths.joinToString(File.separator)
                    val fileUri = DownloadUtils.database
                        .createDownload(
                            mimeType, name,
                            relativePath
                        )
                    // A null uri throws IllegalStateException before any task is added for this
                    // entry.
                    checkNotNull(fileUri)
                    // Every task, including directory tasks, records info.file.size as its size.
                    val tid = (DownloadUtils.database.data as Tasks)
                        .addTask(
                            ids.last(), segment, DownloadUtils.getMimeType(segment),
                            fileUri.toString(), info.file.size
                        )
                    DownloadUtils.database.startTask(tid)
                    worker.exportFile(info, fileUri, tid)
                } else {
                    // The directory entry is made in its parent's path, then the segment joins
                    // the path of what lies inside it.
                    val relativePath = Environment.DIRECTORY_DOWNLOADS +
                            File.separator + paths.joinToString(File.separator)
                    paths.add(segment)
                    val uri = DownloadUtils.database.createDownload(
                        DocumentsContract.Document.MIME_TYPE_DIR, segment, relativePath
                    )
                    checkNotNull(uri)
                    val tid = (DownloadUtils.database.data as Tasks)
                        .addTask(
                            ids.last(), segment, DocumentsContract.Document.MIME_TYPE_DIR,
                            uri.toString(), info.file.size
                        )
                    ids.add(tid)
                    DownloadUtils.database.startTask(tid)
                    taskIds.add(tid)
                }
            }
            // Directory tasks are finished only after the file copy succeeds; an exception there
            // skips them.
            for (tid in taskIds) {
                DownloadUtils.database.finishEntry(tid)
            }
        }

    }

}
