package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Progress of a magnet download (MagnetLoader.download's callback): a new whole percent above
 * the last one in ref is written to the task through TaskWaiter.
 */
class DownloadCallback(
    private val ref: Ref.FloatRef,
    private val scope: CoroutineScope,
    private val database: Repository,
    private val worker: DownloadWorker,
    private val index: Int,
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        if (percent / 100.0f <= ref.element) return
        ref.element = percent / 100.0f
        scope.launch { TaskWaiter(database, worker, percent)() }
    }
}
