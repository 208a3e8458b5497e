/*
 * Resumes the download for one task as a WorkManager background job. enqueue schedules a tagged
 * one-time request that is unique per task id and carries that id as input. doWork then marks the
 * task active and resolves its download Uri in the public Downloads directory. It reads the file's
 * current size and appends bytes from Pns starting at that offset, reporting progress along the
 * way. Finally it records the Uri and marks the task inactive.
 */
package tech.welvirix.thor.model

import android.content.Context
import android.os.Environment
import android.provider.OpenableColumns
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import core.Core
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pns.Pns
import streams.Sinks
import java.util.UUID

class DownloadPnsWorker(context: Context, param: WorkerParameters) :
    CoroutineWorker(context, param) {


    override suspend fun doWork(): Result {

        // If the "tid" key is absent, the task id falls back to 0.
        val tid = inputData.getLong("tid", 0)

        val data = Core.instance()
        val tasks = data.tasks()

        val root = tasks.task(tid)

        tasks.setActive(tid)
        try {
            withContext(Dispatchers.IO) {
                val name = root.name()
                val thor = Pns.create(storage = Core.instance().storage())
                val mimeType: String = root.mimeType()
                val relativePath: String = root.relativePath()

                val data = Core.instance()
                val uri = checkNotNull(
                    data.downloadUri(
                        relativePath, mimeType,
                        Environment.DIRECTORY_DOWNLOADS
                    )
                )
                val contentResolver = checkNotNull(applicationContext.contentResolver)
                // The size stays 0 when the query returns null, so the download starts from offset
                // 0.
                var size = 0L
                val cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    size = cursor.getLong(sizeIndex)
                    cursor.close()
                }

                // appends to the existing file, continuing from its current size
                contentResolver.openOutputStream(uri, "wa")
                    .use { os ->
                        checkNotNull(os)
                        val target = Sinks.from(os)

                        thor.download(target, name, size) { progress: Float ->
                            launch {
                                tasks.setProgress(tid, progress)
                            }
                        }
                    }
                tasks.setUri(tid, uri.toString())
            }
        } catch (exception: Throwable) {
            tasks.setInactive(tid)
            return Result.failure()
        }
        tasks.setInactive(tid)
        // A worker stopped without an exception reports retry, so WorkManager schedules it to run
        // again.
        return if (isStopped) {
            Result.retry()
        } else {
            Result.success()
        }
    }

    companion object {

        private fun buildRequest(tid: Long): OneTimeWorkRequest {
            val data = Data.Builder().putLong("tid", tid)

            return OneTimeWorkRequest.Builder(DownloadPnsWorker::class.java)
                .addTag("downloads")
                .setInputData(data.build())
                .build()

        }


        fun enqueue(context: Context, tid: Long): UUID {

            val upload = buildRequest(tid)

            WorkManager.getInstance(context)
                .enqueueUniqueWork(tid.toString(), ExistingWorkPolicy.KEEP, upload)

            return upload.id
        }
    }
}
