/*
 * Keeps two untyped slots, primary and secondary, whose contents depend on which constructor built
 * the instance. Each method casts them to the types it needs, so a method works only on an
 * instance set up for it. One group wraps a saved-state registry: performRestore must run before
 * the owner reaches STARTED and before consumeRestoredState, and saveState, registerProvider and
 * getProvider share the registry lock. Another group resolves a peer's addresses, connects, and
 * streams data from a pns URI, reusing a connection cached per peer in secondary. The rest handles
 * text cursors and spans, edit-command batches, key counting, tag digests, a counted block flag, a
 * file lock and a depth-sorted pass over layout nodes.
 */
package unnamed

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.view.View
import android.view.autofill.AutofillId
import android.view.contentcapture.ContentCaptureSession
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.max
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tech.welvirix.thor.data.Addresses

class ResolverHolder : SegmentFinder, SpanCallback, KeyPruner, Cancellable, EntrySource, StateSaver {

    /**
     * First slot. Every method casts it without checking, so calling a method on an instance built
     * for another purpose throws ClassCastException.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, cast the same way. enableAutoRecreate, lockFile, flushPending and
     * addWeightedEntry replace it in place.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Aliases that delegate to the two fields, so reads and writes through first and second reach
     * primary and secondary directly.
     */
    var first by this::primary
    var second by this::secondary

    /**
     * Picks the slot contents by kind. Kind 6 feeds addWeightedEntry, kind 21 feeds flushPending,
     * and any unlisted kind gives the TagKeyStore used by checkAuthTag and computeDigest, together
     * with a concurrent map.
     */
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                primary = IntCell(0)
                secondary = IntCell(0)
            }

            6 -> {
                primary = ArrayList<WeightEntry>()
                // Five NaN placeholders. addWeightedEntry writes the weight at index size-1 and
                // copies the array only once the list outgrows it, so the first five weights need
                // no copy.
                secondary = floatArrayOf(
                    Float.NaN,
                    Float.NaN,
                    Float.NaN,
                    Float.NaN,
                    Float.NaN
                )
            }

            20 -> {
                primary = EntryStore()
                secondary = EntryStore()
            }

            21 -> {
                // secondary stays null here. flushPending allocates its reusable array on first
                // use.
                primary = ObjectVector(arrayOfNulls<UiNode>(16))
            }

            26 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = LinkedHashMap<Any?, Any?>()
            }

            else -> {
                primary = TagKeyStore()
                secondary = ConcurrentHashMap<Any, Any>()
            }
        }
    }

    /**
     * Stores both values as given, with no checks. They must already have the types that the
     * intended methods cast to.
     */
    constructor(primary: Any?, secondary: Any?) {
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 28 pairs the registry with a nested holder built with kind 27. That kind falls to the
     * else branch, so the nested holder keeps only the registry. Any other kind leaves secondary
     * null, which enableAutoRecreate reads as having no recreator yet.
     */
    constructor(registry: StateRegistryCore, kind: Int) {
        when (kind) {
            28 -> {
                primary = registry
                secondary = ResolverHolder(registry, 27)
            }

            else -> {
                primary = registry
            }
        }
    }

    /**
     * Defers the input method lookup until getInputMethodManager first reads the lazy.
     * LazyThreadSafetyMode.NONE does no locking, so concurrent first reads may each run the
     * lookup.
     */
    constructor(view: View) {
        primary = view
        secondary = lazy(LazyThreadSafetyMode.NONE) {
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    /**
     * Leaves both slots null. Of the methods here, only applyStyleSpan creates primary itself when
     * it is null.
     */
    constructor()

    /**
     * Needs primary to be a View and secondary a ContentCaptureSession. The new id is made as a
     * child of the view's own autofill id.
     */
    fun newAutofillId(id: Long): AutofillId? {
        return (secondary as ContentCaptureSession).newAutofillId((primary as View).autofillId, id)
    }

    /**
     * Attaches the registry if needed, then accepts a restore only once and only while the owner
     * is below STARTED. A null bundle, or one without BUNDLE_KEY, leaves restoredState null but
     * still marks the registry restored, so consumeRestoredState may run afterwards and returns
     * null.
     */
    fun performRestore(savedState: Bundle?) {
        val registry = primary as StateRegistryCore
        val owner = registry.owner
        if (!registry.attached) {
            registry.attach()
        }
        // Lifecycle states are ordered, so below STARTED means DESTROYED, INITIALIZED or CREATED.
        check(owner.lifecycle.currentState < Lifecycle.State.STARTED) {
            "performRestore cannot be called when owner is ${owner.lifecycle.currentState}"
        }
        check(!registry.isRestored) { "SavedStateRegistry was already restored." }
        registry.restoredState = if (savedState != null && savedState.containsKey(BUNDLE_KEY)) {
            savedState.getBundle(BUNDLE_KEY)
        } else {
            null
        }
        registry.isRestored = true
    }

    /**
     * Merges the restored bundles that were never consumed with a fresh bundle from each provider,
     * all nested under BUNDLE_KEY. Providers are written after putAll, so on a key clash the
     * provider's bundle wins. When both sources are empty nothing is written, and a later restore
     * from this outState leaves restoredState null.
     */
    fun saveState(outState: Bundle) {
        val registry = primary as StateRegistryCore
        val components = bundleOf()
        val restored = registry.restoredState
        if (restored != null) {
            components.putAll(restored)
        }
        // Iterates under the same lock that registerProvider and getProvider take, so the provider
        // map is not modified during the loop.
        synchronized(registry.lock) {
            for ((key, value) in registry.providers) {
                components.putBundle(key, value.saveState())
            }
        }
        if (!components.isEmpty) {
            outState.putBundle(BUNDLE_KEY, components)
        }
    }

    /**
     * A second provider for an existing key throws IllegalArgumentException and does not replace
     * the first.
     */
    fun registerProvider(key: String, provider: StateProvider) {
        val registry = primary as StateRegistryCore
        synchronized(registry.lock) {
            require(!registry.providers.containsKey(key)) {
                "SavedStateProvider with the given key is already registered"
            }
            registry.providers[key] = provider
        }
    }

    @Throws(Exception::class)
    suspend fun resolveAddresses(peerId: PeerId, timeoutSeconds: Int): List<*> {
        // Insertion order keeps the default addresses ahead of the loaded ones, and duplicates are
        // dropped.
        val discoveredAddresses = LinkedHashSet<Any?>()
        discoveredAddresses.addAll(AddressUtils.defaultAddresses())
        discoveredAddresses.addAll((primary as Addresses).loadAddresses(25) as Collection<*>)

        // The digest of the peer id bytes is what ResolveTask receives, not the raw id.
        val peerHash = AddressUtils.digest(peerId.bytes)

        val foundCount = AtomicLong(0L)
        val answeredCount = AtomicInteger(0)
        val done = AtomicBoolean(false)
        val result = AtomicReference<List<*>?>(null)

        // The return value is ignored. ResolveTask reports only through result and the atomics,
        // which stay readable whether it completes or the timeout cancels it. A null result
        // afterwards becomes an Exception.
        withTimeoutOrNull(
            timeoutSeconds.seconds,
            ResolveTask(discoveredAddresses, peerHash, foundCount, answeredCount, result, done)
        )
        return result.get() ?: throw Exception("No address resolved")
    }

    @Throws(Exception::class)
    suspend fun connect(peerId: PeerId): Connection {
        val addresses = resolveAddresses(peerId, 60)
        val connection = AtomicReference<Connection?>(null)
        withContext(Dispatchers.IO, ConnectTask(addresses, this, peerId, connection))
        return connection.get() ?: throw Exception("No connection established")
    }

    /**
     * Allowed only while the registry still accepts saves. The RecreatorProvider is created on the
     * first call and reused later. The no-argument constructor check runs before the class name is
     * recorded, so a class that fails it is never added.
     */
    fun enableAutoRecreate() {
        val registry = primary as StateRegistryCore
        check(registry.isAllowingSavingState) {
            "Can not perform this action after onSaveInstanceState"
        }
        secondary = (secondary as RecreatorProvider?) ?: RecreatorProvider(this)
        try {
            // Only probes for the constructor and discards the result. The NoSuchMethodException
            // is rethrown as IllegalArgumentException with the cause kept.
            AutoRecreated::class.java.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException(
                "Class ${AutoRecreated::class.java.simpleName} " +
                        "must have default constructor in order to be automatically recreated", e
            )
        }
        (secondary as RecreatorProvider?)?.classes?.add(AutoRecreated::class.java.name)
    }

    // Expected form: pns://<Base58 peer id>/<hexadecimal cid>
    @OptIn(ExperimentalStdlibApi::class)
    @Throws(Exception::class)
    suspend fun openStream(
        handler: StreamHandler,
        address: String,
        offset: Long,
        sink: DataSink
    ) {
        // Zero is accepted. Only negative offsets are rejected, before any parsing.
        require(offset >= 0L) { "Wrong offset" }
        // cid stays 0 when there is no path or only a slash. The path is parsed before scheme and
        // host are checked, so a malformed path fails first.
        var cid = 0L
        val uri = ParsedUri(address)
        val path = uri.path
        if (path != null) {
            val pathPart = path.trim().removePrefix("/")
            if (!pathPart.isBlank()) {
                // Parses the trimmed path as hexadecimal, so /1f gives 31. A non-hex path throws
                // IllegalArgumentException.
                cid = pathPart.hexToLong()
            }
        }

        val scheme = uri.scheme ?: error("Scheme not defined")
        require(scheme == "pns") { "Scheme not pns" }

        val host = uri.host ?: error("Host not defined")
        require(!host.isBlank()) { "Host is empty" }

        // Base58 decoding of the host into the peer id bytes
        val peerBytes: ByteArray
        if (host.length != 0) {
            val length = host.length
            // Holds one Base58 digit value per character. The division loop below overwrites it in
            // place.
            val digits = ByteArray(length)
            for (index in 0 until length) {
                val ch = host[index]
                // Characters at or above 0x80, and those the index table maps to a negative value,
                // reject the whole host.
                val digit = if (ch < '\u0080') Base58.indexes[ch.code] else -1
                if (digit < 0) {
                    throw IllegalArgumentException("Invalid character in Base58: '" + ch + "'")
                }
                digits[index] = digit.toByte()
            }
            // Each leading zero digit stands for one leading zero byte in the decoded id, as
            // standard Base58 requires.
            val leadingZeros = ArrayList<Byte>()
            for (index in 0 until length) {
                val digit = digits[index]
                if (digit.toInt() != 0) {
                    break
                }
                leadingZeros.add(digit)
            }
            val zeroCount = leadingZeros.size
            val decoded = ByteArray(length)
            var outputStart = length
            var inputStart = zeroCount
            // Repeated long division of the base-58 number by 256. Each pass writes the remainder
            // as the next byte from the end and leaves the quotient in digits, and inputStart
            // skips quotient digits that have become zero. Example: digits [1,0] (value 58) take
            // two passes that write 58 and then 0.
            while (inputStart < length) {
                outputStart--
                var remainder = 0
                for (index in inputStart until length) {
                    val value = remainder * 58 + (digits[index].toInt() and 0xff)
                    digits[index] = (value / 256).toByte()
                    remainder = value % 256
                }
                decoded[outputStart] = remainder.toByte()
                if (digits[inputStart].toInt() == 0) {
                    inputStart++
                }
            }
            // Strips the zero bytes left by the division, then steps back zeroCount places, which
            // keeps exactly one zero byte per leading zero digit. For [1,0], decoded [0,58]
            // becomes [58].
            while (outputStart < length && decoded[outputStart].toInt() == 0) {
                outputStart++
            }
            peerBytes = decoded.copyOfRange(outputStart - zeroCount, length)
        } else {
            peerBytes = ByteArray(0)
        }
        val peerId = PeerId(peerBytes)

        // reuse a cached connection while it is still open
        @Suppress("UNCHECKED_CAST")
        val cachedAddress = (secondary as ConcurrentHashMap<PeerId, InetSocketAddress>)[peerId]
        val cached: Connection? = if (cachedAddress != null) {
            Helpers.connectionFor(cachedAddress)
        } else {
            null
        }
        val connection = if (cached != null && !cached.closed.get() && !cached.socket.isClosed()) {
            cached
        } else {
            connect(peerId)
        }
        // use closes the connection when the request returns or throws, and that includes a reused
        // cached connection.
        connection.use { it.request(cid, offset, handler, sink) }
    }

    /**
     * Lets callers that hold a raw Continuation start openStream on the current thread with no
     * dispatcher. It returns COROUTINE_SUSPENDED if the stream suspends, otherwise the result, and
     * the continuation receives the final outcome.
     */
    fun download(sink: DataSink, url: String, offset: Long, handler: StreamHandler, completion: Continuation<Any?>): Any? {
        val block: suspend () -> Any? = { openStream(handler, url, offset, sink) }
        return block.startCoroutineUninterceptedOrReturn(completion)
    }

    /**
     * Undoes one successful tryAcquire under the same monitor. Going below zero throws
     * IllegalStateException, but the counter stays decremented.
     */
    fun unblock() {
        synchronized(this) {
            val count = (primary as AtomicInteger).decrementAndGet()
            if (count < 0) {
                check(false) { "Unbalanced call to unblock() detected." }
            }
        }
    }

    /**
     * Null until applyStyleSpan has added a span.
     */
    override fun getSpannable(): Any? {
        return primary as SpannableWrapper?
    }

    /**
     * Searches the whole text in primary as left-to-right, using the TextPaint in secondary, for
     * the cursor position before index.
     */
    override fun findTextRunCursorBackward(index: Int): Int {
        return (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence,
            0,
            (primary as CharSequence).length,
            false,
            index,
            Paint.CURSOR_BEFORE
        )
    }

    /**
     * The inner source is always queried with null, whatever index is passed. A negative table
     * cursor returns that list unchanged. Otherwise one entry, built from the table, the caller's
     * index and the element at cursor, is placed in front.
     */
    override fun collectEntries(index: Int?): List<*> {
        val entries: List<*> = (primary as EntrySource).collectEntries(null)
        val table = secondary as EntryTable
        val cursor = table.cursor
        if (cursor < 0) {
            return entries
        }
        return ListUtils.prepend(
            EntryFactory.create(table, index, cursor, table.entryAt(table.base, cursor)),
            entries
        )
    }

    override fun cancel() {
        // compareAndSet(1, 1) works as an atomic read: it succeeds only when the value is 1 and
        // leaves it unchanged. In that state cancel does nothing, and in any other state it
        // forwards to primary.
        if ((secondary as AtomicInteger).compareAndSet(1, 1)) {
            return
        }
        (primary as CancelHandle).cancel()
    }

    /**
     * Same search as findTextRunCursorBackward, but for the cursor position after index.
     */
    override fun findTextRunCursorForward(index: Int): Int {
        return (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence,
            0,
            (primary as CharSequence).length,
            false,
            index,
            Paint.CURSOR_AFTER
        )
    }

    // Counts how often each key was seen; elements whose key reached 7 are dropped from the set.
    override fun pruneCounts(set: LinkedKeySet) {
        val counts = secondary as ObjectIntCounter
        // Counts start from zero on every call, so only elements seen in this pass are counted.
        counts.clear()
        val backing = set.backing as LinkedElementSet
        val elements = backing.elements
        val links = backing.links
        var next: Int
        var index = backing.head
        // Walks the set in link order from head until the Int.MAX_VALUE end marker. next is read
        // before any removal, so removing the current element does not break the walk.
        while (index != Int.MAX_VALUE) {
            // The next index sits in the 31 bits starting at bit 31 of the link word. For example,
            // a link of 5L shl 31 gives next 5.
            next = ((links[index] shr 31) and 0x7fffffffL).toInt()
            val element = elements[index]
            val key = (primary as KeyMapper).keyOf(element)
            val slot = counts.indexOf(key)
            var count = if (slot >= 0) counts.values[slot] else 0
            // With several elements on one key, the first seven are kept and counted. The eighth
            // and every later one are removed, because the count stays at 7 once it gets there.
            if (count == 7) {
                set.remove(element)
            } else {
                count++
                counts.put(count, key)
            }
            index = next
        }
    }

    override fun lookup(key: Any?): Any? {
        return (secondary as LookupTable).findOne(key)
    }

    override fun isReady(): Boolean {
        return (primary as EntrySource).isReady()
    }

    /**
     * Always returns true. When flag bit 4 is set it adds no span. Otherwise the first call wraps
     * the text, reusing it if it is already Spannable and copying it otherwise. Later calls reuse
     * that wrapper and ignore their plainText.
     */
    override fun applyStyleSpan(
        plainText: CharSequence,
        rangeStart: Int,
        rangeEnd: Int,
        metadata: GlyphMetadata
    ): Boolean {
        if ((metadata.flags and 4) > 0) {
            return true
        }

        if (primary as SpannableWrapper? == null) {
            primary = SpannableWrapper(if (plainText is Spannable) plainText else SpannableString(plainText))
        }
        val span = MetadataSpan(metadata)
        (primary as SpannableWrapper).setSpan(span, rangeStart, rangeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Compares mapped keys with ==, so two different elements with equal keys count as the same.
     */
    override fun sameKey(a: Any?, b: Any?): Boolean {
        val mapper = primary as KeyMapper
        return mapper.keyOf(a) == mapper.keyOf(b)
    }

    /**
     * Finds the cursor after offset, then looks again from that cursor. The first result is
     * returned only when the second lookup also succeeds, and -1 is returned when either lookup
     * gives -1.
     */
    override fun clampCursorStart(offset: Int): Int {
        val cursor: Int = (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence, 0,
            (primary as CharSequence).length, false, offset, Paint.CURSOR_AFTER
        )

        if (cursor == -1) {
            return -1
        }

        val recheckedCursor: Int = (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence, 0,
            (primary as CharSequence).length, false, cursor, Paint.CURSOR_AFTER
        )

        return if (recheckedCursor == -1) {
            -1
        } else {
            cursor
        }
    }

    /**
     * Mirror of clampCursorStart that searches before the offset instead of after it.
     */
    override fun clampCursorEnd(offset: Int): Int {
        val cursor: Int = (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence, 0,
            (primary as CharSequence).length, false, offset, Paint.CURSOR_BEFORE
        )

        if (cursor == -1) {
            return -1
        }

        val recheckedCursor: Int = (secondary as TextPaint).getTextRunCursor(
            primary as CharSequence, 0,
            (primary as CharSequence).length, false, cursor, Paint.CURSOR_BEFORE
        )

        return if (recheckedCursor == -1) {
            -1
        } else {
            cursor
        }
    }

    override fun save(scope: SaveScope, value: Any?): Any? {
        return (primary as SaveHandler).save(scope, value)
    }

    /**
     * Applies the commands in order to the EditBuffer in secondary. Commands before a failing one
     * stay applied. Any exception is rethrown as a RuntimeException whose message gives the buffer
     * length, composition and selection, plus the command list formatted by CommandFormatter,
     * which receives the failing command. The original exception is kept as the cause.
     */
    fun applyEditCommands(commands: List<EditCommand>): EditState {
        var failedCommand: EditCommand? = null
        try {
            for (index in 0 until commands.size) {
                failedCommand = commands[index]
                failedCommand.applyTo(secondary as EditBuffer)
            }
        } catch (ex: Exception) {
            val builder = StringBuilder()
            val length = (secondary as EditBuffer).text.length()
            val composition = (secondary as EditBuffer).composition().toString()
            val buffer = secondary as EditBuffer
            builder.append(
                "Error while applying EditCommand batch to buffer (length=" + length +
                        ", composition=" + composition +
                        ", selection=" + TextSpan.describe(
                    PackUtils.packRange(buffer.selectionStart, buffer.selectionEnd)
                ) + "):"
            )
            builder.append('\n')
            ListUtils.joinTo(commands, builder, CommandFormatter(12, failedCommand, this), 60)
            throw RuntimeException(builder.toString(), ex)
        }
        val buffer = secondary as EditBuffer
        val text = buffer.text.toString()
        val styledText = StyledText(text)
        val newCursorRange = PackUtils.packRange(buffer.selectionStart, buffer.selectionEnd)
        val newRange = TextSpan(newCursorRange)
        // If the previous selection in primary was not collapsed, the new range keeps the buffer's
        // order. Otherwise it is rebuilt from TextSpan.min and TextSpan.max of the packed range.
        val range: TextSpan? = if (!TextSpan.isCollapsed((primary as EditState).selection)) {
            newRange
        } else {
            null
        }
        val selection = range?.packed ?: PackUtils.packRange(
            TextSpan.min(newCursorRange),
            TextSpan.max(newCursorRange)
        )
        val composition = (secondary as EditBuffer).composition()
        val state = EditState(styledText, selection, composition)
        // The new state replaces primary, so the next batch compares against this selection.
        primary = state
        return state
    }

    /**
     * Keeps weights parallel to entries: the entry at position n has its weight at index n. When
     * the list outgrows the array, it is copied with two spare slots that default to 0f. Example:
     * the sixth add on a five-slot array grows it to 8 and writes index 5.
     */
    fun addWeightedEntry(entry: WeightEntry, weight: Float) {
        @Suppress("UNCHECKED_CAST")
        val entries = primary as ArrayList<WeightEntry>
        entries.add(entry)
        if ((secondary as FloatArray).size < entries.size) {
            val current = secondary as FloatArray
            secondary = Arrays.copyOf(current, entries.size + 2)
        }
        (secondary as FloatArray)[entries.size - 1] = weight
    }

    fun tryAcquire(): Boolean {
        // Shares the lock on this with unblock, so the flag test and the count change are seen
        // together.
        synchronized(this) {
            // Increments the count only while the flag in secondary is false, and reports whether
            // it did.
            if (!(secondary as AtomicBoolean).get()) {
                (primary as AtomicInteger).incrementAndGet()
                return true
            }
            return false
        }
    }

    // Accepts a tag made with either the current or the previous key.
    fun checkAuthTag(
        uuid: ByteArray,
        additional: ByteArray,
        messageData: ByteArray,
        providedAuthTag: ByteArray
    ): Boolean {
        val keys = primary as TagKeyStore
        // Refreshes before either check, so both see the refreshed keys. The previous key is tried
        // only when the current key fails.
        keys.refresh()
        return keys.verify(uuid, additional, messageData, providedAuthTag, keys.currentKey) ||
                keys.verify(uuid, additional, messageData, providedAuthTag, keys.previousKey)
    }

    /**
     * Valid only after performRestore. Each key's bundle is handed out once and then removed. Once
     * the last key is taken, restoredState becomes null and saveState stops carrying it forward. A
     * missing key, or nothing restored, gives null.
     */
    fun consumeRestoredState(key: String): Bundle? {
        val registry = primary as StateRegistryCore
        check(registry.isRestored) {
            "You can 'consumeRestoredStateForKey' only after the" +
                    " corresponding component has moved to the 'CREATED' state"
        }
        val result = registry.restoredState ?: return null
        val restoredState = if (result.containsKey(key)) result.getBundle(key) else null
        result.remove(key)
        if (result.isEmpty) {
            registry.restoredState = null
        }
        return restoredState
    }

    /**
     * Sorts the pending nodes with DepthComparator and copies them into a reusable array of at
     * least 16 slots, grown when needed. It then visits them from the last sorted position back to
     * the first. Nodes whose needsVisit is already false are skipped; visitLayoutNode clears that
     * flag on every node it reaches, children included.
     */
    fun flushPending() {
        val data = primary as ObjectVector

        @Suppress("UNCHECKED_CAST")
        val comparator = DepthComparator.INSTANCE as Comparator<Any?>
        Arrays.sort(data.content, 0, data.size, comparator)
        var queueSize = data.size
        @Suppress("UNCHECKED_CAST")
        var current = secondary as Array<UiNode?>?
        if (current == null || current.size < queueSize) {
            current = arrayOfNulls<UiNode>(max(16, queueSize))
        }
        // secondary is null while this array is in use, so a nested call allocates its own array
        // instead of overwriting this one. The array is stored back at the end.
        secondary = null
        for (index in 0 until queueSize) {
            current[index] = data.content[index] as UiNode?
        }

        // Cleared before the visits, so nodes queued during them stay in data for the next flush.
        data.clear()
        queueSize--
        for (index in queueSize downTo 0) {
            val node = current[index]!!
            if (node.needsVisit) {
                visitLayoutNode(node)
            }
            // Each slot is nulled after its visit, so the kept array holds no node references.
            current[index] = null
        }
        secondary = current
    }

    // Digest over the inputs and the current key, truncated to four bytes.
    fun computeDigest(
        uuid: ByteArray,
        additional: ByteArray,
        messageData: ByteArray
    ): ByteArray {
        val keys = primary as TagKeyStore
        // The fields are written in a fixed order, each byte array with its length, and the secret
        // comes last. Reordering them or changing a length changes every digest.
        keys.refresh()
        val builder = ByteBuilder()
        builder.write(uuid.size, uuid)
        builder.write(additional.size, additional)
        builder.writeKey(keys.currentKey)
        builder.write(messageData.size, messageData)
        val secret = keys.secret
        builder.write(secret.size, secret)
        return Arrays.copyOf(AddressUtils.digest(PackUtils.readAll(builder, -1)), 4)
    }

    /**
     * The first call runs the system-service lookup set up by the View constructor. Later calls
     * return the same manager.
     */
    fun getInputMethodManager(): InputMethodManager {
        return (secondary as Lazy<*>).value as InputMethodManager
    }

    fun getStore(): Store {
        return (secondary as ValueHolder).value as Store
    }

    /**
     * end() is exclusive and until excludes its bound, so start 3 and end 7 give 3..6. With no
     * successful match, Matcher throws IllegalStateException.
     */
    fun currentMatchRange(): IntRange {
        with(primary as Matcher) {
            val start = start()
            val end = end()
            return start until end
        }
    }

    /**
     * A linear scan under the registry lock that returns the first matching provider, or null.
     */
    fun getProvider(key: String): StateProvider? {
        val registry = primary as StateRegistryCore
        synchronized(registry.lock) {
            for ((providerKey, provider) in registry.providers) {
                if (providerKey == key) {
                    return provider
                }
            }
            return null
        }
    }

    // Refuses once many entries share the hash; between 1200 and 6000 entries refusal is random.
    fun hasCapacity(data: ByteArray): Boolean {
        @Suppress("UNCHECKED_CAST")
        val entries = (secondary as ConcurrentHashMap<Int, List<*>>)[Arrays.hashCode(data)]
        if (entries != null) {
            val size = entries.size
            // Below 1200 it always allows, and at 6000 or more it always refuses. In between it
            // refuses when size is at least a uniform draw from 0 to 5999, so size 3000 is refused
            // with probability 3001/6000.
            if (size >= 1200 && (size >= 6000 || size >= Random.nextInt(6000))) {
                return false
            }
        }
        return true
    }

    @Throws(IOException::class)
    fun lockFile() {
        val lockFile = primary as String

        if (secondary as FileChannel? == null) {
            try {
                val file = File(lockFile)
                val dir = file.parentFile
                dir?.mkdirs()
                val channelOutput = FileOutputStream(file).channel
                // Stored before lock() so that the catch block can close it if locking fails.
                secondary = channelOutput
                channelOutput.lock()
            } catch (throwable: Throwable) {
                val channel: FileChannel? = secondary as FileChannel?
                channel?.close()
                secondary = null
                throw IllegalStateException("Unable to lock file: '$lockFile'.", throwable)
            }
        }
    }

    companion object {

        /**
         * The single key under which all provider bundles are nested in the outer saved-state
         * bundle.
         */
        private const val BUNDLE_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"

        @JvmStatic
        fun visitLayoutNode(node: UiNode) {
            // Every node of the tree is visited, the root (depth 0) included, so its callbacks run,
            // its flag is cleared and its children are visited.
            if (node.depth >= 0) {
                // Callbacks run only for an idle, attached, active node with no pending measure or
                // layout. Clearing the flag and recursing into children below happen in every
                // case.
                if (node.layoutDelegate.state == NodeState.Idle &&
                    !node.measurePending() &&
                    !node.layoutPending() &&
                    !node.deactivated &&
                    node.isAttached()
                ) {
                    var chainNode: ChainNode? = node.nodes.head as ChainNode
                    // The head's aggregateKinds tells whether any node in the chain carries bit
                    // 0x100. The outer walk ends at the first node whose aggregate lacks it.
                    if ((chainNode!!.aggregateKinds and 0x100) != 0) {
                        while (chainNode != null) {
                            if ((chainNode.kinds and 0x100) != 0) {
                                var current: ChainNode? = chainNode
                                var stack: ObjectVector? = null
                                // Depth-first over delegates. A single matching delegate is
                                // followed in place through continue. Several are pushed on a
                                // stack that is created only when needed, and Helpers.pop supplies
                                // the next node when a branch ends.
                                while (current != null) {
                                    if (current is KindObserver) {
                                        // The coordinator is requested for 256, which is the same
                                        // bit as 0x100.
                                        current.onUpdate(Helpers.coordinatorFor(current, 256))
                                    } else if ((current.kinds and 0x100) != 0 && current is DelegatingChainNode) {
                                        var delegate: ChainNode? = current.delegate
                                        var count = 0
                                        while (delegate != null) {
                                            if ((delegate.kinds and 0x100) != 0) {
                                                if (++count == 1) {
                                                    current = delegate
                                                } else {
                                                    if (stack == null) {
                                                        stack = ObjectVector(arrayOfNulls<ChainNode>(16))
                                                    }
                                                    if (current != null) {
                                                        stack.add(current)
                                                        current = null
                                                    }
                                                    stack.add(delegate)
                                                }
                                            }
                                            delegate = delegate.child
                                        }
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    current = Helpers.pop(stack)
                                }
                            }
                            if ((chainNode.aggregateKinds and 0x100) == 0) {
                                break
                            }
                            chainNode = chainNode.child
                        }
                    }
                }
                node.needsVisit = false
                val children = node.children()
                val content = children.content
                val size = children.size
                for (index in 0 until size) {
                    visitLayoutNode(content[index] as UiNode)
                }
            }
        }
    }
}
