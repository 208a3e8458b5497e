// Stand-ins: the smallest pieces that ResolverHolder's roles other than the pns client name (saved
// state registry, text input and edit buffer, emoji spans, layout-node walk, key store, counters),
// so that the merged class compiles. Nothing in the program runs those roles; they belong to the UI toolkit and
// other libraries that are not put together here.
package unnamed

import android.os.Bundle
import android.text.Spannable
import androidx.lifecycle.LifecycleOwner

interface SegmentFinder {
    fun findTextRunCursorBackward(index: Int): Int
    fun findTextRunCursorForward(index: Int): Int
    fun clampCursorStart(offset: Int): Int
    fun clampCursorEnd(offset: Int): Int
}

interface SpanCallback {
    fun getSpannable(): Any?
    fun applyStyleSpan(plainText: CharSequence, rangeStart: Int, rangeEnd: Int, metadata: GlyphMetadata): Boolean
}

interface KeyPruner {
    fun pruneCounts(set: LinkedKeySet)
    fun sameKey(a: Any?, b: Any?): Boolean
}

interface Cancellable {
    fun cancel()
}

typealias CancelHandle = Cancellable

interface EntrySource {
    fun collectEntries(index: Int?): List<*>
    fun isReady(): Boolean
    fun lookup(key: Any?): Any?
}

interface StateSaver {
    fun save(scope: SaveScope, value: Any?): Any?
}

typealias SaveHandler = StateSaver

class SaveScope

class IntCell(@JvmField var value: Int)

class WeightEntry

class EntryStore

class Store

class ValueHolder(@JvmField val value: Any?)

class ObjectVector(content: Array<*>) {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    var content = content as Array<Any?>

    @JvmField
    var size = 0

    fun add(element: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        content[size++] = element
    }

    fun clear() {
        content.fill(null, 0, size)
        size = 0
    }
}

open class ChainNode {
    @JvmField
    var kinds = 0

    @JvmField
    var aggregateKinds = 0

    @JvmField
    var child: ChainNode? = null

    @JvmField
    var coordinator: Any? = null
}

open class DelegatingChainNode : ChainNode() {
    @JvmField
    var delegate: ChainNode? = null
}

interface KindObserver {
    fun onUpdate(coordinator: Any?)
}

enum class NodeState { Idle }

class LayoutDelegate(@JvmField val state: NodeState)

class NodeList(@JvmField val head: Any?)

abstract class UiNode {
    @JvmField
    var needsVisit = false

    @JvmField
    var depth = 0

    @JvmField
    var deactivated = false

    abstract val layoutDelegate: LayoutDelegate
    abstract val nodes: NodeList
    abstract fun measurePending(): Boolean
    abstract fun layoutPending(): Boolean
    abstract fun isAttached(): Boolean
    abstract fun children(): ObjectVector
}

object DepthComparator {
    /**
     * The order here goes by depth alone, so two nodes at the same depth compare as equal.
     * Compose's depth-sorted set breaks such ties by hash code.
     */
    @JvmField
    val INSTANCE = Comparator<UiNode> { a, b -> a.depth.compareTo(b.depth) }
}

fun interface StateProvider {
    fun saveState(): Bundle
}

class StateRegistryCore(@JvmField val owner: LifecycleOwner) {
    @JvmField
    val lock = Any()

    @JvmField
    val providers = LinkedHashMap<String, StateProvider>()

    @JvmField
    var attached = false

    @JvmField
    var isRestored = false

    @JvmField
    var isAllowingSavingState = true

    @JvmField
    var restoredState: Bundle? = null

    /**
     * Attach only sets the flag here. The androidx saved-state registry first checks that the
     * owner's lifecycle is still INITIALIZED and that the registry is not yet attached, and it
     * starts observing the lifecycle to update isAllowingSavingState.
     */
    fun attach() {
        attached = true
    }
}

class RecreatorProvider(holder: ResolverHolder) {
    @JvmField
    val classes = LinkedHashSet<String>()
}

class AutoRecreated

class GlyphMetadata(@JvmField val flags: Int)

class MetadataSpan(@JvmField val metadata: GlyphMetadata)

class SpannableWrapper(private val text: Spannable) {
    fun setSpan(span: Any, start: Int, end: Int, flags: Int) = text.setSpan(span, start, end, flags)
}

class EntryTable(@JvmField val cursor: Int, @JvmField val base: Any?) {
    fun entryAt(base: Any?, cursor: Int): Any? = null
}

object EntryFactory {
    @JvmStatic
    fun create(table: EntryTable, index: Int?, cursor: Int, entry: Any?): Any? = entry
}

object ListUtils {
    @JvmStatic
    fun prepend(element: Any?, list: List<*>): List<*> = listOf(element) + list

    @JvmStatic
    fun joinTo(list: List<*>, builder: StringBuilder, format: (Any?) -> CharSequence, limit: Int) =
        list.take(limit).joinTo(builder, transform = format)
}

class LinkedElementSet(@JvmField val elements: Array<Any?>, @JvmField val links: LongArray, @JvmField val head: Int)

class LinkedKeySet(@JvmField val backing: Any?) {
    fun remove(element: Any?) = Unit
}

class ObjectIntCounter {
    @JvmField
    val values = IntArray(0)

    fun clear() = Unit

    fun indexOf(key: Any?) = -1

    fun put(value: Int, key: Any?) = Unit
}

fun interface KeyMapper {
    fun keyOf(element: Any?): Any?
}

fun interface LookupTable {
    fun findOne(key: Any?): Any?
}

class TagKeyStore {
    @JvmField
    var currentKey = ByteArray(0)

    @JvmField
    var previousKey = ByteArray(0)

    @JvmField
    val secret = ByteArray(0)

    fun refresh() = Unit

    fun verify(uuid: ByteArray, additional: ByteArray, data: ByteArray, tag: ByteArray, key: ByteArray) = false
}

class ByteBuilder {
    @JvmField
    val out = java.io.ByteArrayOutputStream()

    fun write(size: Int, bytes: ByteArray) = out.write(bytes, 0, size)

    fun writeKey(key: ByteArray) = out.write(key)
}

interface EditCommand {
    fun applyTo(buffer: EditBuffer)
}

class TextBuffer(private val chars: String) {
    fun length() = chars.length

    override fun toString() = chars
}

class EditBuffer(@JvmField val text: TextBuffer) {
    @JvmField
    var selectionStart = 0

    @JvmField
    var selectionEnd = 0

    /**
     * This stub always returns null. Compose's editing buffer returns the composition's range
     * while a composition is set.
     */
    fun composition(): Any? = null
}

class StyledText(@JvmField val text: String)

class EditState(@JvmField val text: StyledText, @JvmField val selection: Long, @JvmField val composition: Any?)

class TextSpan(@JvmField val packed: Long) {
    companion object {
        /**
         * Prints the smaller offset first: a packed range of (5, 2) gives "TextRange(2, 5)".
         * Compose's TextRange.toString prints start and end as they are, giving "TextRange(5, 2)".
         */
        @JvmStatic
        fun describe(packed: Long) = "TextRange(${min(packed)}, ${max(packed)})"

        @JvmStatic
        fun isCollapsed(packed: Long) = min(packed) == max(packed)

        @JvmStatic
        fun min(packed: Long) = minOf((packed shr 32).toInt(), packed.toInt())

        @JvmStatic
        fun max(packed: Long) = maxOf((packed shr 32).toInt(), packed.toInt())
    }
}

object PackUtils {
    @JvmStatic
    fun packRange(start: Int, end: Int) = (start.toLong() shl 32) or (end.toLong() and 0xffffffffL)

    @JvmStatic
    fun readAll(builder: ByteBuilder, limit: Int): ByteArray = builder.out.toByteArray()
}

class CommandFormatter(index: Int, private val failed: EditCommand?, holder: ResolverHolder) : (Any?) -> CharSequence {
    override fun invoke(command: Any?) = (if (command === failed) " > " else "   ") + command
}
