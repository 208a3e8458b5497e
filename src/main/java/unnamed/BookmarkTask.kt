/*
 * Runs one of three suspending jobs picked by kind, reading the four untyped constructor slots
 * differently per kind. Kind 0 drains a channel and launches an x8 job for each element it keeps.
 * Kind 1 swaps a new Mutator into a MutatorMutex slot, cancels the one it displaced and runs a
 * block under the mutex lock. Any other kind adds a bookmark for a link, or removes the one
 * already stored, and then reports the outcome through a callback.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex
import tech.welvirix.thor.data.Bookmarks
import threads.thor.R
import java.util.concurrent.CancellationException

@Suppress("UNCHECKED_CAST")
class BookmarkTask(
    @JvmField val kind: Int,
    @JvmField val url: Any?,
    @JvmField val title: Any?,
    @JvmField val bookmarkRef: Any?,
    @JvmField val bitmapRef: Any?,
) {
    /**
     * Builds a kind 1 task: the mutex goes in bookmarkRef, the block in bitmapRef, and url and
     * title stay null.
     */
    constructor(mutex: MutatorMutex, block: suspend () -> Any?) : this(1, null, null, mutex, block)

    suspend fun resume(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                val channel = url as ReceiveChannel<Any?>
                // Suspends for each element and leaves the loop only when the channel is closed,
                // after which Unit is returned.
                for (next in channel) {
                    // Skip ahead to the newest element if one is already waiting
                    val latest = channel.tryReceive().getOrNull() ?: next
                    // With A and B both buffered, next is A and tryReceive takes B, so one job
                    // starts for B and A is dropped; with nothing buffered, getOrNull gives null
                    // and next itself is used.
                    Coroutines.launch(
                        scope,
                        null,
                        x8(latest, title as wb, bookmarkRef as MutableValue, bitmapRef as MutableValue, null, 1),
                        3,
                    )
                }
                return Unit
            }

            1 -> {
                val mutatorMutex = bookmarkRef as MutatorMutex
                val body = bitmapRef as suspend () -> Any?
                val mutator = Mutator(scope.coroutineContext[Job]!!)
                val current = mutatorMutex.a
                // Repeats until compareAndSet stores this mutator over the exact value just read.
                while (true) {
                    val previous = current.get() as Mutator?
                    if (previous != null) {
                        // Only a mutation of at least equal priority may interrupt the running one
                        val priority = MutatePriority.Default
                        if (priority.compareTo(priority) < 0) {
                            throw CancellationException("Current mutation had a higher priority")
                        }
                    }
                    if (current.compareAndSet(previous, mutator)) {
                        // The displaced mutator's job is cancelled only after the swap has
                        // succeeded.
                        if (previous != null) {
                            previous.a.cancel(sn("Mutation interrupted", 1))
                        }
                        break
                    }
                }
                val lockRef: Mutex = mutatorMutex.b
                // The lock is taken after the swap, so this body waits here until the interrupted
                // body releases it.
                lockRef.lock()
                try {
                    try {
                        return body()
                    } finally {
                        // Clears the slot only if it still holds this mutator, leaving any newer
                        // one in place; this runs before unlock, whether body returns or throws.
                        current.compareAndSet(mutator, null)
                    }
                } finally {
                    lockRef.unlock()
                }
            }

            else -> {
                val onResult = bookmarkRef as (Int, String) -> Unit
                val link = url as String
                val repository = DownloadUtils.database
                val existing = tv.performSuspending(
                    BookmarkByUrlQuery(link, null, 0),
                    (repository.entries as Bookmarks).getBookmarkDao().db,
                    true,
                    false,
                ) as Bookmark?
                val fallback = title as String? ?: link
                if (existing == null) {
                    val bitmap = bitmapRef as Bitmap?
                    val preview = Repository.encodeBitmap(bitmap?.let { ImageBitmap(it) })
                    val created = Bookmark(0L, link, fallback, preview)
                    val dao = (repository.entries as Bookmarks).getBookmarkDao()
                    // deleteBookmark builds the same query type with 0 in place of this 1.
                    tv.performSuspending(BookmarkWriteQuery(dao, created, null, 1), dao.db, false, true)
                    onResult(R.string.bookmark_added, fallback)
                    return Unit
                }
                // An existing bookmark for the link is passed to deleteBookmark and reported as
                // removed.
                repository.deleteBookmark(existing)
                onResult(R.string.bookmark_removed, fallback)
                return Unit
            }
        }
    }
}
