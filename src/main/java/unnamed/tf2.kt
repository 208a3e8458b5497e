package unnamed

import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/**
 * The running download jobs, keyed by their work id.
 */
class tf2 {
    @JvmField
    val jobs = ConcurrentHashMap<String, Job>()
}
