// Stand-ins: the smallest pieces that TaskRunner's cases other than the app's (0, 1, 8, 21 and the
// default: UI-toolkit text, slot-table, collection and lambda glue merged into the class) and
// BookmarkTask's kinds 0 and 1 (the toolkit's latest-value collector and mutator mutex) name, so
// that both classes compile. The program never runs those cases; nothing here does their work.
package unnamed

import android.app.ActivityOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

/** A suspend body of the toolkit as its callers hand it on; it does nothing. */
open class GlueBlock : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
}

class ResultHolder { @JvmField var result: Any? = null }
interface Receiver { fun accept(value: Any?) }
class Slot { @JvmField var task: Function0<*>? = null }

class LayoutDensity { fun toPx(): Float = 0f }
class LayoutMeasurer { fun measure(density: Float, direction: Any?, scope: LayoutScope): Any? = null }
class LayoutScope(@JvmField val density: LayoutDensity) { fun getLayoutDirection(): Any? = null }
class TextLayoutState(@JvmField val measurer: LayoutMeasurer) { @JvmField var layout: Any? = null }
object TextRangeUtils { @JvmStatic fun equalsRange(a: Long, b: Long) = a == b }
object Equality { @JvmStatic fun same(a: Any?, b: Any?) = a == b }

interface Pointer
class PointerBlock(val block: Pointer, completion: Any?, val index: Int) : GlueBlock()
class ActionBlock(val block: Function1<*, *>, completion: Any?, val index: Int) : GlueBlock()

class ScopeRef(@JvmField val owner: Any?)
class NestedRange(@JvmField val root: Int, @JvmField val scopeSlot: Int?)
class SlotReader {
    @JvmField val groups = IntArray(0)
    @JvmField val groupsSize = 0
    @JvmField val slotsSize = 0
    fun hasMark(group: Int) = false
    fun groupMark(group: Int): Any? = null
    fun nestedRef(group: Int, index: Int): Any? = null
    /**
     * Does nothing here. Compose's slot reader marks itself closed and reports this to its slot
     * table, which keeps count of open readers.
     */
    fun close() {}
}
class ComposerState(@JvmField val table: SlotTable, @JvmField val key: Any?) { fun toList(): List<Any?> = emptyList() }
class Owner(@JvmField val state: ComposerState)
object SlotGroups { @JvmStatic fun nestedStart(groups: IntArray, group: Int) = 0 }
object SlotScopes { @JvmStatic fun collectRange(reader: SlotReader, root: Int, slot: Int?) = ArrayList<Any?>() }
object ListOps { @JvmStatic fun plus(a: List<Any?>, b: List<Any?>) = a + b }
object Lists { @JvmField val EMPTY: List<Any?> = emptyList() }
class SearchResult(val chain: List<Any?>, val key: Any?)

interface LayoutCoordinates
interface Mapper { fun map(coordinates: LayoutCoordinates?): Any? }
object Numbers { @JvmStatic fun toLong(value: Any?) = 0L }
class LongBox(val value: Long)

interface Message
class MessageChannel { fun offer(message: Message?) {} }
class Mediator(@JvmField val channel: MessageChannel)
interface Source
object Decoder { @JvmStatic fun decode(source: Source?, charset: java.nio.charset.Charset): Any? = null }
interface Update
interface Left
interface Right
object Collections3 { @JvmField val EMPTY: Any? = null }
class Map2(val left: Left?, val middle: Any?, val right: Right?)
interface JobHandle { fun cancel() }
class Canceller(@JvmField val job: JobHandle)
interface Counter { fun get(): Int }
class Guard(@JvmField val counter: Any?)

class SlotMap { @JvmField val values = arrayOfNulls<Any?>(0); @JvmField val keys = LongArray(0) }
class Handle(@JvmField val sink: Sink?)
interface Sink {
    fun visit(value: Any?)
    fun onDetach(handle: Handle, value: Any?)
}
interface Token
class Entry(@JvmField val key: Any?)
class Subscriptions(@JvmField val token: Any?, @JvmField val handle: Handle?) { @JvmField val entries = ArrayList<Any?>() }
class LongStack : ArrayList<Any?>()
interface LongSink { fun accept(value: Long) }

object ActivityOptionsUtil { @JvmStatic fun wrap(options: ActivityOptions) = options }

class PackedRange(@JvmField val packed: Long)
class Dimension(@JvmField val packed: Long) { companion object { @JvmStatic fun equal(a: Long, b: Long) = a == b } }
class AnnotatedText(@JvmField val value: String)
enum class Direction { Start }
object DirectionMappings { @JvmField val ORDINALS = IntArray(Direction.entries.size) }
object Failures { @JvmStatic fun noWhenBranchMatched() {} }
object Coerce {
    @JvmStatic fun clampInt(value: Int, min: Int, max: Int) = value.coerceIn(min, max)
    @JvmStatic fun clampFloat(value: Float, min: Float, max: Float) = value.coerceIn(min, max)
}
class LineIndex {
    fun lineOf(offset: Int) = 0
    fun lineStart(line: Int) = 0f
    fun lineTop(line: Int) = 0f
}
class TextLayoutResult(@JvmField val lines: LineIndex) {
    fun getCursorLeft(line: Int) = 0f
    fun getCursorRight(line: Int) = 0f
}
class LayoutResult(@JvmField val layout: TextLayoutResult) { fun getPacked(range: Long) = 0L }
class TextDelegate(@JvmField val text: AnnotatedText?)
class FieldLayoutHolder(@JvmField val delegate: TextDelegate) { fun getResult(): LayoutResult? = null }
interface OffsetMapper { fun toOriginal(offset: Int): Int }
class TextFieldState(@JvmField val focusState: MutableValue, @JvmField val mapper: OffsetMapper) {
    @JvmField var layoutHolder: FieldLayoutHolder? = null
    fun getSelection(): PackedRange? = null
    fun getText(): AnnotatedText? = null
    fun getValue() = FieldValue(0L)
}

// BookmarkTask kinds 0 and 1.
class wb
class x8(val value: Any?, val owner: wb, val first: MutableValue, val second: MutableValue, completion: Any?, val index: Int) :
    GlueBlock()
enum class MutatePriority { Default }
/**
 * Holds only the job. Compose's Mutator also keeps its MutatePriority, which it uses to decide
 * whether another mutator may interrupt it.
 */
class Mutator(@JvmField val a: Job)
class MutatorMutex(@JvmField val a: AtomicReference<Any?>, @JvmField val b: Mutex)
class sn(message: String, val kind: Int) : CancellationException(message)
