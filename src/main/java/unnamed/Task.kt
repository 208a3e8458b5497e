package unnamed

/**
 * A row of the Task table, its fields in the table's column order.
 */
data class Task(
    val id: Long,
    val pid: Long,
    val name: String,
    val mimeType: String,
    val uri: String,
    val size: Long,
    val work: String?,
    val active: Boolean,
    val finished: Boolean,
    val progress: Float,
)
