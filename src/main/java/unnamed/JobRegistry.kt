package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The running download jobs, keyed by their work id.
 */
class JobRegistry {
    @JvmField
    val jobs = ConcurrentHashMap<String, Job>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Runs the worker's job and returns its work id; cancelling the job under that id stops it.
     * The job is registered before it starts and leaves the registry when it ends.
     */
    fun schedule(worker: DownloadWorker): String {
        val key = UUID.randomUUID().toString()
        val job = scope.launch(start = CoroutineStart.LAZY) { worker.doWork() }
        jobs[key] = job
        job.invokeOnCompletion { jobs.remove(key, job) }
        job.start()
        return key
    }
}
