package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.welvirix.thor.data.Tasks

/**
 * Progress of a magnet download (MagnetLoader.download's callback): a new whole percent above
 * the last one in lastProgress is written to the task through TaskWaiter.
 */
class DownloadCallback(
    private val lastProgress: Ref.FloatRef,
    private val scope: CoroutineScope,
    private val database: Repository,
    private val worker: DownloadWorker,
    private val index: Int,
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        if (percent / 100.0f <= lastProgress.element) return
        lastProgress.element = percent / 100.0f
        scope.launch { TaskWaiter(database, worker, percent)() }
    }
}

/**
 * Progress of a pns download (the client's StreamHandler, told the share written so far): a new
 * whole percent is written to the task.
 */
class DownloadLambda(
    private val scope: CoroutineScope?,
    private val tasks: Tasks,
    private val worker: DownloadWorker,
    private val index: Int,
) : StreamHandler {
    private var percent = 0

    override fun progress(value: Float) {
        val next = (value * 100).toInt()
        if (next <= percent) return
        percent = next
        scope?.launch { tasks.setProgress(worker.id, next / 100.0f) }
    }
}
