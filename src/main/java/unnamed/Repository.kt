/*
 * Serves two separate roles chosen by the constructor, with the six untyped fields cast back for
 * each role. Built from a LookupConfig and a target id, it runs a peer lookup. syncPeers seeds
 * store, and nextCandidate picks a peer that is neither visited nor rejected. dispatch marks that
 * peer visited and sends the request. findEntry merges returned nodes into store, and isStale
 * times requests out. Built from app data sources, it starts, finishes and cancels tasks, deletes
 * bookmarks, creates downloads and clears everything.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Bookmarks
import tech.welvirix.thor.data.Tasks
import java.io.ByteArrayOutputStream
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet

@Suppress("UNCHECKED_CAST")
class Repository {
    /**
     * In the lookup role, owner is the LookupConfig and data is the target id. entries is the kept
     * closest-peer set, marks holds rejected id hashes, tracker holds visited id hashes, and store
     * maps id hashes to candidates. In the other role, these fields hold the DataStore, Tasks,
     * Bookmarks, Addresses, JobRegistry and Context.
     */
    @JvmField
    val owner: Any
    @JvmField
    val data: Any
    @JvmField
    val entries: Any
    @JvmField
    val marks: Any
    @JvmField
    val tracker: Any
    @JvmField
    val store: Any

    constructor(owner: LookupConfig, data: ByteArray) {
        this.owner = owner
        this.data = data
        this.entries = LinkedHashSet<Peer>()
        this.marks = TreeSet<Int>()
        this.tracker = TreeSet<Int>()
        // On the JVM, sortedMapOf yields a TreeMap, which the later TreeMap casts of store depend
        // on.
        this.store = sortedMapOf<Int, Peer>()
    }

    constructor(
        owner: DataStore<Preferences>,
        data: Tasks,
        entries: Bookmarks,
        marks: Addresses,
        tracker: JobRegistry,
        store: Context,
    ) {
        this.owner = owner
        this.data = data
        this.entries = entries
        this.marks = marks
        this.tracker = tracker
        this.store = store
    }

    /**
     * Returns the stored peer only when the request id equals the response id; a mismatch adds the
     * response id hash to marks and returns null. The !! throws when no response is set. On a hit
     * from a NodesResponse, its nodes and extra nodes, minus the local id, are merged into store.
     */
    fun findEntry(request: Query): Peer? {
        val localPeer = (this.owner as LookupConfig).localId
        val response = request.response
        val found = if (request.id.contentEquals(response!!.getId())) {
            (store as TreeMap<Int, Peer>)[response.getId().contentHashCode()]
        } else {
            (marks as TreeSet<Int>).add(response.getId().contentHashCode())
            null
        }
        if (found != null) {
            val self = request.response
            if (self is NodesResponse) {
                val neighbours = LinkedHashSet<Peer>()
                for (candidate in self.nodes()) {
                    if (!localPeer.contentEquals(candidate.id)) {
                        neighbours.add(candidate)
                    }
                }
                for (candidate in self.extraNodes()) {
                    if (!localPeer.contentEquals(candidate.id)) {
                        neighbours.add(candidate)
                    }
                }
                addEntries(neighbours)
            }
        }
        return found
    }

    /**
     * A later peer with the same id hash replaces the earlier one.
     */
    fun addEntries(entries: Set<Peer>) {
        for (entry in entries) {
            (store as TreeMap<Int, Peer>)[entry.id.contentHashCode()] = entry
        }
    }

    /**
     * Cancels the task in Tasks first, then removes its job from the registry and cancels it.
     * Without a work id or a registered job, only the first step runs. Errors from cancel are
     * printed, not propagated.
     */
    suspend fun cancelTask(task: Task) {
        (data as Tasks).cancel(task.id)
        val workId = task.work
        if (workId != null) {
            val job = (tracker as JobRegistry).jobs.remove(workId)
            if (job != null) {
                try {
                    job.cancel(null)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
    }

    /**
     * RESPONDED and ERROR return at once without side effects, and a null sentAt stays false. Once
     * the f40.d value passes 3000L, the response id is rejected, onTimeout runs and the state
     * becomes ERROR, so later calls return true immediately.
     */
    fun isStale(request: Query): Boolean {
        if (request.state == QueryState.RESPONDED) {
            return false
        }
        if (request.state == QueryState.ERROR) {
            return true
        }
        val sentAt = request.sentAt
        // A request without an answer after three seconds counts as failed
        if (sentAt != null && f40.d(k52.a(sentAt.h)) > 3000L) {
            request.response?.let {
                (marks as TreeSet<Int>).add(it.getId().contentHashCode())
            }
            (owner as LookupConfig).onTimeout(request)
            request.state = QueryState.ERROR
            return true
        }
        return false
    }

    suspend fun deleteBookmark(bookmark: Bookmark) {
        val dao = (entries as Bookmarks).getBookmarkDao()
        tv.performSuspending(BookmarkWriteQuery(dao, bookmark, null, 0), dao.db, false, true)
    }

    /**
     * insert may return null, and the caller gets that null unchanged.
     */
    fun createDownload(mimeType: String, name: String, relativePath: String?): Uri? {

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        val contentResolver = (store as Context).contentResolver

        return contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
    }

    /**
     * When the routing table yields no peers, only bootstrap is called and store stays unchanged.
     */
    suspend fun syncPeers() {
        val lookupConfig = this.owner as LookupConfig
        val targetId = this.data as ByteArray
        val discoveredPeers = lookupConfig.routingTable.closest(32, targetId)
        if (discoveredPeers.isEmpty()) {
            lookupConfig.bootstrap()
        } else {
            addEntries(discoveredPeers)
        }
    }

    /**
     * Adding a ninth distinct peer makes the size 9; sorting with DistanceComparator on the target
     * and removing the last element leaves eight. A duplicate add returns false and trims nothing.
     */
    fun rememberEntry(entry: Peer) {
        val closest = this.entries as LinkedHashSet<Peer>
        // Keeps only the eight entries nearest to the target
        if (closest.add(entry) && closest.size > 8) {
            val distanceFromTarget = DistanceComparator(data as ByteArray)
            val ordered = closest.sortedWith(distanceFromTarget)
            val removed = ordered.last()
            closest.remove(removed)
        }
    }

    /**
     * Candidates are the store peers absent from both visited and rejected, sorted with wo(0,
     * i2(4, this)). While entries holds fewer than eight peers, the first candidate is returned.
     * After that, a candidate is rejected and skipped when both Distance.compare checks give at
     * most 0; the first candidate that is not is returned, and if none remains the result is null.
     */
    fun nextCandidate(): Peer? {
        val localPeer = this.data as ByteArray
        val closest = this.entries as LinkedHashSet<Peer>
        val rejected = this.marks as TreeSet<Int>
        val visited = tracker as TreeSet<Int>
        val candidates = mutableListOf<Peer>()
        for (pending in (store as TreeMap<Int, Peer>).values) {
            val sender = pending.id.contentHashCode()
            if (!visited.contains(sender) && !rejected.contains(sender)) {
                candidates.add(pending)
            }
        }
        val ordered = candidates.sortedWith(wo(0, i2(4, this)))
        for (candidate in ordered) {
            if (closest.size < 8) {
                return candidate
            }
            // first() and last() of the LinkedHashSet follow insertion order.
            val farthest = closest.last().id
            val candidateSender = candidate.id
            // A full set rejects candidates that are not nearer than its first and last entry
            val caredAboutDistance = Distance.compare(localPeer, farthest, candidateSender) <= 0
            val lucky = Distance.compare(localPeer, closest.first().id, candidateSender) <= 0
            if (caredAboutDistance && lucky) {
                rejected.add(candidateSender.contentHashCode())
                continue
            }
            return candidate
        }
        return null
    }

    /**
     * The candidate is marked visited before send, so nextCandidate skips it afterwards.
     */
    suspend fun dispatch(request: Query, candidate: Peer) {
        (tracker as TreeSet<Int>).add(candidate.id.contentHashCode())
        (owner as LookupConfig).send(request)
    }

    /**
     * Runs a RoomQueryContinuation on the task database, then removes and cancels every registered
     * job while printing any failures, and finally removes and flushes all cookies.
     */
    suspend fun clearAll() {
        val tasks = data as Tasks
        tv.performSuspending(RoomQueryContinuation(2, null, 9), tasks.getTaskDao().db, false, true)
        val registry = tracker as JobRegistry
        val iterator = registry.jobs.keys.iterator()

        while (iterator.hasNext()) {
            val key = iterator.next()
            val job = registry.jobs.remove(key)
            try {
                job?.cancel(null)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    suspend fun startTask(id: Long) {
        (data as Tasks).start(id)
    }

    suspend fun finishEntry(taskId: Long) {
        val db = (data as Tasks).getTaskDao().db
        tv.performSuspending(FinishEntryQuery(taskId, null, 2), db, false, true)
    }


    companion object {
        @JvmStatic
        fun encodeBitmap(bitmap: ImageBitmap?): ByteArray? {
            if (bitmap == null) {
                return null
            }
            val stream = ByteArrayOutputStream()
            val bytes = stream.use {
                a82.asAndroidBitmap(bitmap).compress(
                    Bitmap.CompressFormat.PNG, 100, it
                )
                it.toByteArray()
            }
            return bytes
        }

    }

    /**
     * Unlike cancelTask, this leaves the job registry untouched.
     */
    suspend fun stopTask(id: Long) {
        (data as Tasks).cancel(id)
    }

    /**
     * start runs before finish on the same task id.
     */
    suspend fun completeTask(task: Task, uri: String) {
        val tasks = data as Tasks
        tasks.start(task.id)
        tasks.finish(task.id, uri)
    }
}
