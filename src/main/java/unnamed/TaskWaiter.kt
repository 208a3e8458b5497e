/*
 * Saves the worker's task progress as percent divided by 100, so 45 becomes 0.45.
 */
package unnamed

import tech.welvirix.thor.data.Tasks

class TaskWaiter(private val repository: Repository, private val worker: DownloadWorker, private val percent: Int) {
    suspend operator fun invoke() {
        (this.repository.data as Tasks).setProgress(this.worker.taskId, this.percent.toFloat() / 100.0f)
    }
}
