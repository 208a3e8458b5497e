/*
 * Downloads a magnet link in the background for one stored entry, whose long id arrives as work
 * input. doWork marks the entry active, parses the magnet and fetches it while recording rising
 * progress. For each fetched file it builds directory entries, writes the file under Downloads,
 * and then stores the root directory's URI. createDirectoryTree, buildDirectoryUri and copyToUri
 * share the growing path list and storage, and path names pass through checkSegment. The companion
 * enqueues one unique request per id, which waits for a connected network.
 */
package tech.welvirix.thor.model

import core.mimeType
import core.storage

import logging.debug

import magnet.fetchMagnet
import magnet.parseMagnet

import torrent.TorrentFile

import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okio.buffer
import okio.sink

class DownloadMagnetWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        // A missing "tid" reads as 0.
        val tid = inputData.getLong("tid", 0)
        val state = storage()
        // The work id and active flag are set before the try, so the finally below clears the
        // active flag even when fetching throws.
        state.setWorkId(tid, id.toString())
        state.setActive(tid)

        try {
            withContext(Dispatchers.IO) {
                val content = state.content(tid)

                debug("Magnet", content.magnet())
                val infoHash = parseMagnet(content.magnet())
                val settings = storage().settings()

                // highest progress reported so far
                var progress = 0f
                val result = fetchMagnet(
                    this,
                    infoHash,
                    settings, state.node()
                ) { downloaded ->
                    val pieces = downloaded.pieces()
                    val total = downloaded.total()
                    // Skips reports with no known total, so the ratio never divides by zero.
                    if (total > 0 && pieces >= 0) {
                        // For example, 30 of 120 pieces gives 0.25, and a later report of 0.2 is
                        // ignored because progress only moves up.
                        val ratio = (pieces * 1.0f) / (total * 1.0f)
                        debug("Magnet", "pieces : $pieces/$total")
                        if (ratio > progress) {
                            progress = ratio
                            // Progress is stored in a coroutine launched in the surrounding scope,
                            // so the callback itself does not suspend.
                            launch {
                                state.setProgress(tid, ratio)
                            }
                        }
                    }
                }

                // The fetched result is closed however the rest ends: stop, failure or success.
                try {
                    // When stopped after fetching, no files are written, but result is still
                    // closed and the method returns failure.
                    if (isStopped) {
                        return@withContext
                    }

                    // Each file receives the tid as the value passed for totalSize and this
                    // worker's id as contentId.
                    result.files().forEach { session ->
                        createDirectoryTree(session, content.name(), tid, id)
                    }

                    val parent = Environment.DIRECTORY_DOWNLOADS + File.separator
                    // Throws IllegalStateException if storage returns no URI, and the root name
                    // must also pass checkSegment.
                    val uri = checkNotNull(
                        storage().createUri(
                            "vnd.android.document/directory",
                            checkSegment(content.name()),
                            parent
                        )
                    )

                    state.setUri(tid, uri.toString())
                } finally {
                    result.close()
                }
            }
        } finally {
            state.setInactive(tid)
        }
        // A stop that arrives after the files were written still reports failure.
        return if (isStopped) {
            Result.failure()
        } else {
            Result.success()
        }
    }

    private suspend fun createDirectoryTree(
        session: TorrentFile,
        rootName: String,
        totalSize: Long,
        contentId: UUID
    ) {
        val state = storage()
        // directory entries created on the way, finished after the file is written
        val created: MutableList<Long> = mutableListOf()
        // For path [a, b, f.txt], a and b become directory entries nested under rootName, and
        // f.txt is written into rootName/a/b.
        val names = session.path()
        val lastIndex = names.size - 1
        val ids: MutableList<String> = mutableListOf()
        ids.add(checkSegment(rootName))
        // sizes starts with totalSize and gains each new directory's returned id, so sizes.last()
        // hands insert the nearest enclosing entry.
        val sizes: MutableList<Long> = mutableListOf()
        sizes.add(totalSize)
        names.forEachIndexed { index, name ->
            checkSegment(name)
            if (index == lastIndex) {
                val uri = buildDirectoryUri(session, ids)
                val newContent = state.insert(
                    sizes.last(),
                    name,
                    mimeType(name),
                    uri.toString(),
                    session.size(),
                    contentId.toString()
                )
                state.setActive(newContent)
                // Directory entries collected in created are marked finished only after this copy
                // returns; if it throws, they stay unfinished.
                copyToUri(session, uri, newContent)
            } else {
                // The directory is made in its parent's path, then its name joins the path of
                // what lies inside it.
                val parent = Environment.DIRECTORY_DOWNLOADS + File.separator +
                        ids.joinToString(File.separator)
                ids.add(name)
                val uri = checkNotNull(
                    state.createUri("vnd.android.document/directory", name, parent)
                )
                val newContent = state.insert(
                    sizes.last(),
                    name,
                    "vnd.android.document/directory",
                    uri.toString(),
                    session.size(),
                    contentId.toString()
                )
                sizes.add(newContent)
                state.setActive(newContent)
                created.add(newContent)
            }
        }
        created.forEach { contentId ->
            state.setFinished(contentId)
        }
    }

    private suspend fun copyToUri(session: TorrentFile, uri: Uri, contentId: Long) {
        val contentResolver = applicationContext.contentResolver
        try {
            withContext(Dispatchers.IO) {
                // openOutputStream may return null; the !! then throws, and the catch treats that
                // like any other write failure.
                val os = contentResolver.openOutputStream(uri)!!
                os.sink().buffer().use { bs ->
                    session.writeTo(bs)
                }
            }
            // Marked finished only after the whole stream was written and closed by use.
            storage().setFinished(contentId)
        } catch (throwable: Throwable) {
            // A partly written or empty document is removed before the error propagates up to
            // doWork.
            contentResolver.delete(uri, null, null)
            throw throwable
        }
    }

    private fun buildDirectoryUri(
        session: TorrentFile,
        ids: MutableList<String>
    ): Uri {
        // Takes the file name from session.name(), not from the last path segment.
        val fileName = checkSegment(session.name())
        val fileType = mimeType(fileName)
        val parent = Environment.DIRECTORY_DOWNLOADS + File.separator +
                ids.joinToString(File.separator)
        return checkNotNull(storage().createUri(fileType, fileName, parent))
    }

    private fun checkSegment(name: String): String {
        // For example "", ".." or "a/b" throw IllegalArgumentException, so each name stays a
        // single segment under Downloads.
        require(
            name.isNotEmpty() && name != "." && name != ".." &&
                    !name.contains('/') && !name.contains('\\')
        ) { "Invalid path segment: $name" }
        return name
    }

    companion object {

        fun enqueue(context: Context, tid: Long): UUID {
            val workRequest = buildWorkRequest(tid)
            val workManager = WorkManager.getInstance(context)
            // The unique name is the tid string; KEEP leaves already existing unique work for that
            // tid in place.
            workManager.enqueueUniqueWork(
                tid.toString(),
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            return workRequest.id
        }

        private fun buildWorkRequest(tid: Long): OneTimeWorkRequest {

            // The work does not start until a network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val input = Data.Builder()
            input.putLong("tid", tid)

            return OneTimeWorkRequest.Builder(DownloadMagnetWorker::class.java)
                .addTag("downloads")
                .setInputData(input.build())
                .setConstraints(constraints)
                .build()

        }
    }
}
