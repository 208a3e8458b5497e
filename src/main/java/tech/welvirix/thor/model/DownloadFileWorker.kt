/*
 * Downloads a file described by a download-store record into the shared Downloads collection, as a
 * WorkManager coroutine job. enqueue schedules one request per tid that needs a network
 * connection. WorkManager later runs doWork, which reads the tid back, marks the record started
 * and streams the HTTP body into a newly created content URI while reporting percentage progress.
 * It then marks the record completed. Any failure deletes the partial file, and the record is
 * marked finished whether or not the copy succeeded.
 */
package tech.welvirix.thor.model

import android.content.Context
import android.os.Environment
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class DownloadFileWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        // A request built without a tid reads as 0 here.
        val tid = inputData.getLong("tid", 0L)

        val downloadStore = downloadStore()
        downloadStore.markStarted(tid)
        try {
            withContext(Dispatchers.IO) {
                val downloadInfo = downloadStore.getInfo(tid)
                val url = URL(downloadInfo.url)
                // The destination entry is created before the connection opens, and a null URI
                // stops the job here with an IllegalStateException.
                val uri = checkNotNull(
                    downloadStore().createUri(
                        downloadInfo.fileName,
                        downloadInfo.mimeType,
                        Environment.DIRECTORY_DOWNLOADS
                    )
                )
                val resolver = applicationContext.contentResolver

                try {
                    resolver.openOutputStream(uri).use { outputStream ->
                        checkNotNull(outputStream)
                        val urlConnection = url.openConnection() as HttpURLConnection
                        // Redirects are followed for this connection alone, and only a 2xx
                        // answer is saved as the file.
                        urlConnection.instanceFollowRedirects = true
                        urlConnection.readTimeout = 30000
                        urlConnection.connect()
                        // Integer division keeps only the hundreds digit, so 200 to 299 pass,
                        // while 404 throws "HTTP 404" and the catch below deletes the empty file.
                        check(urlConnection.responseCode / 100 == 2) { "HTTP " + urlConnection.responseCode }

                        urlConnection.inputStream.use { inputStream ->

                            copyWithProgress(
                                inputStream,
                                outputStream,
                                0,
                                downloadInfo.size
                            ) { progress ->
                                check(!isStopped)
                                // The check above throws once the work is stopped, which aborts
                                // the copy and triggers cleanup. Each progress write runs as a
                                // child coroutine, so the copy loop does not wait for it, but
                                // withContext does not return until those writes finish.
                                launch {
                                    // The percentage becomes a 0 to 1 fraction, so 45 is stored as
                                    // 0.45.
                                    downloadStore.updateProgress(tid, progress / 100f)
                                }
                            }
                        }
                    }
                    // This runs only after both streams have closed without error.
                    downloadStore.markCompleted(tid, uri.toString())
                } catch (throwable: Throwable) {
                    // remove the partially written file
                    resolver.delete(uri, null, null)
                    // Rethrowing lets WorkManager record the failure instead of a success.
                    throw throwable
                }
            }
        } finally {
            // This runs after success, failure or a stop.
            downloadStore.markFinished(tid)
        }

        return if (isStopped) Result.failure() else Result.success()
    }


    @Throws(IOException::class)
    fun copyWithProgress(
        inputStream: InputStream, outputStream: OutputStream,
        transferred: Long, total: Long, consumer: ((Int) -> Unit)
    ): Long {
        var read: Int
        // The buffer holds 0x7fff bytes, so each read moves at most that many bytes.
        val buffer = ByteArray(0x7fff)

        var totalTransfer = transferred
        var oldProgress = 0

        // The loop ends when read reports end of stream as -1.
        while ((inputStream.read(buffer).also { read = it }) > 0) {
            outputStream.write(buffer, 0, read)
            totalTransfer += read.toLong()
            // When the total is zero or negative, progress is not reported, which avoids dividing
            // by zero, but bytes are still copied.
            if (total > 0) {
                // With 512000 of 1024000 bytes copied, progress is 50, and the consumer is called
                // only when this value rises, so it is called at most 100 times.
                val progress = (totalTransfer * 100f / total).toInt()
                if (progress > oldProgress) {
                    consumer.invoke(progress)
                    oldProgress = progress
                }
            }
        }
        return totalTransfer
    }


    companion object {

        fun enqueue(context: Context, tid: Long): UUID {
            val downloadRequest = buildRequest(tid)
            WorkManager.getInstance(context)
                .enqueueUniqueWork(tid.toString(), ExistingWorkPolicy.KEEP, downloadRequest)
            return downloadRequest.id
        }


        private fun buildRequest(tid: Long): OneTimeWorkRequest {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
                .putLong("tid", tid)
                .build()

            return OneTimeWorkRequestBuilder<DownloadFileWorker>()
                .addTag("downloads")
                .setInputData(data)
                .setConstraints(constraints)
                .build()
        }

    }
}
