// Stand-ins: the smallest pieces that the download files' other roles name, so that the merged
// classes compile: DownloadCoroutine's bodies other than the downloads (indexes 0-3 and 6-9: the UI
// toolkit's text input, recomposer, snapshot flow, gesture and scroll internals) and index 5's
// discarded key generation (its field arithmetic computes nothing here), ActionRunner's toolkit
// kinds (press/release, text classification, scroll animation: c2's step and uv1.a), and
// DownloadWorker's touch-slop role (Orientation, offset math k41). The program never runs them.
package unnamed

import android.view.View
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job

abstract class Callback : Lambda<Any?>(1), (Any?) -> Any?
class SessionRef { var session: Any? = null }
class InputOwner
class SessionCallbacks(val owner: InputOwner)
class InputSession(val view: View, val callbacks: SessionCallbacks, val manager: Any?)
class InputHost(val view: View) {
    fun startInput(session: InputSession, completion: Continuation<Any?>): Any? = Unit
}
object ClockOffset { @JvmField var enabled = false }

/** A suspend body of the toolkit, as its callers hand it on; it does nothing. */
open class StubLambda(completion: Continuation<Any?>?) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = this
    override fun s(result: Any?): Any? = Unit
}
class InputLambda(val holder: SessionRef, val manager: Any?, completion: Continuation<Any?>?, val index: Int) :
    StubLambda(completion)
class RunnerLambda(val block: RunnerBlock, val clock: FrameClock, completion: Continuation<Any?>?, val index: Int) :
    StubLambda(completion)
class ScopeLambda(val scope: Any?, val state: StateTarget, val handler: ActionHandler, val target: ResultTarget,
    completion: Continuation<Any?>?) : StubLambda(completion)
class AwaitLambda(val events: Any?, completion: Continuation<Any?>?, val index: Int) : StubLambda(completion)
class SourceLambda(val source: SnapshotSource, val index: Int)
class CollectLambda(val state: LayoutState, val field: FieldState, val selection: FieldSelection,
    val handler: FieldHandler, val index: Int)
class ObserverLambda(val index: Int, val runner: ComposeRunner)

class TextParams(val style: Any?, val density: Any?, val fontLoader: Any?)
class LayoutState(val params: TextParams)
class SnapshotSource
class FieldState
class FieldSelection
class FieldHandler
object Cleanup { fun release(state: LayoutState) {} }
class SnapshotFlow { fun collect(collector: Any?, completion: Continuation<Any?>): Any? = Unit }
object Flows { fun snapshotFlow(source: Any?) = SnapshotFlow() }
class ViewRequester { fun bringIntoView(rect: Bounds, completion: Continuation<Any?>): Any? = Unit }
class FieldValue(@JvmField val selection: Long, @JvmField val composition: Any? = null)
class TextValue(val value: String)
class TextInput(val text: TextValue)
/**
 * The cursor rectangle here is always zero-sized at the origin, whatever the offset, unlike the
 * toolkit's text layout result, whose cursor rectangle gives the cursor's bounds at that offset.
 */
class TextLayout(val input: TextInput) { fun cursorRect(offset: Int) = Bounds(0f, 0f, 0f, 0f) }
class LayoutHolder(val layout: TextLayout)
class OffsetMap { fun toTransformed(offset: Int) = offset }
object TextMeasure { fun defaultSize(style: Any?, density: Any?, fontLoader: Any?) = 0L }
class Bounds(val left: Float, val top: Float, val right: Float, val bottom: Float)
class Marker(val kind: Int, val value: Any?)

enum class RunnerState { ShutDown, ShuttingDown, Idle }
class StateValue(private val value: Any?) { fun getValue(): Any? = value }
class ComposeRunner {
    val lock = Any()
    var closeCause: Throwable? = null
    /**
     * The state is fixed at Idle in this stub and never moves to ShuttingDown or ShutDown, unlike
     * the toolkit's Recomposer, whose state follows its lifecycle.
     */
    val state = StateValue(RunnerState.Idle)
    var runnerJob: Job? = null
    val info = RunnerInfo()
    fun deriveState(): Any? = null
    fun compositions(): List<Any?> = emptyList()
    companion object { val RUNNING = AtomicRef(LinkedSet(null, null, LinkMap())) }
}
class RunnerBlock
class FrameClock
class RunnerInfo { companion object { fun removeRunning(info: RunnerInfo) {} } }
object ComposeErrors { fun runtimeError(message: String) {} }
object Snapshots {
    val lock = Any()
    val emptyAction = Any()
    var applyObservers: List<Any?> = emptyList()
    fun advanceGlobal(action: Any?) {}
}
/**
 * Disposing does nothing in this stub, unlike the Compose runtime's observer handle, whose dispose
 * unregisters the observer it was returned for.
 */
class ObserverHandle(val observer: Any?) { fun dispose() {} }
class AtomicRef(private var value: Any?) {
    fun getValue(): Any? = value
    /**
     * The value is compared by identity, as in an atomic reference, but the test and the swap here
     * are two plain steps with no lock or atomic operation, unlike an atomic reference, whose
     * compareAndSet is one atomic step.
     */
    fun compareAndSet(expected: Any?, new: Any?): Boolean = (value === expected).also { if (it) value = new }
}
class Links(val previous: Any?, val next: Any?)
class LinkMap(private val map: Map<Any?, Any?> = emptyMap()) {
    fun containsKey(key: Any?) = map.containsKey(key)
    fun get(key: Any?) = map[key]
    fun added(key: Any?, value: Any?) = LinkMap(map + (key to value))
}
class LinkedSet(val first: Any?, val last: Any?, val links: LinkMap) { fun isEmpty() = first == null }
class SlotTable(val slots: List<Any?>) { @JvmField val size = slots.size; fun openReader() = SlotReader() }
class CompositionState(val table: SlotTable)
class ScopeOwner { fun invalidate(entry: ScopeEntry, value: Any?) {} }
class ScopeEntry(val owner: ScopeOwner?)

class StateReader
class Collector { fun emit(value: Any?, completion: Continuation<Any?>): Any? = Unit }
class SignalChannel { fun receive(completion: Continuation<Any?>): Any? = Unit }
class Observer { fun clear(channel: SignalChannel) {}; fun stop() {}; fun dispose() {} }
class ObserverImpl
class ObserverManager(val capacity: Int, val flag: Boolean) {
    var observer: Any? = null
    fun read(channel: SignalChannel, reader: StateReader): Any? = null
}
object Preconditions { fun fail(message: String) {} }

class ContextElement
class StateTarget : Lambda<Any?>(0)
class ActionHandler
class ResultTarget
object CoroutineOps {
    fun coroutineScope(completion: Continuation<Any?>, block: Any?): Any? = Unit
    fun withContext(element: ContextElement, block: Any?, completion: Continuation<Any?>): Any? = Unit
}
class Axis {
    fun valueOf(value: Long) = 0f
    fun constrain(value: Long) = value
    fun constrain(value: Float) = value
    fun offsetOf(value: Float) = 0L
    fun reverseIfNeeded(value: Long) = value
    fun dispatchScroll(value: Float) {}
}
class ScrollScope { fun scrollBy(source: Int, offset: Long) = 0f }
class Ref { var value: Any? = null }
class DragEvent(val delta: Long, val time: Long, val last: Boolean) { fun plus(other: DragEvent) = this }
class Tracker { fun add(value: Float, time: Long) {} }
class ScrollController(val events: Any?, val tracker: Pair<Any?, Any?>, val axis: Axis) {
    companion object { fun poll(events: Any?): DragEvent? = null }
}

/** Index 5's key generation: a point and field elements of ten limbs; nothing is computed. */
class Point(val x: LongArray = LongArray(10), val y: LongArray = LongArray(10), val z: LongArray = LongArray(10)) {
    constructor(base: Any?) : this()
    fun toBytes() = ByteArray(32)
}
class PartialPoint(val point: Point = Point(), val t: LongArray = LongArray(10)) {
    constructor(neutral: Any?, flag: Int) : this()
}
object CurveOps {
    val BASE = Any()
    val NEUTRAL = Any()
    val END = Any()
    fun select(point: Point, index: Int, digit: Byte) {}
    fun add(sum: PartialPoint, temp: PartialPoint, point: Point) {}
    fun doublePoint(out: Point, sum: PartialPoint) {}
}
object PointConversions { fun toProjective(out: Point, sum: PartialPoint) {} }
object Constants { val D = LongArray(10) }
object CommonOps {
    fun mul(out: LongArray, a: LongArray, b: LongArray) {}
    fun square(out: LongArray, a: LongArray) {}
    fun sub(out: LongArray, a: LongArray, b: LongArray) {}
    fun add(out: LongArray, a: LongArray, b: LongArray) {}
    fun reduce(out: LongArray, a: LongArray) {}
    fun toBytes(a: LongArray) = ByteArray(32)
    fun channel(capacity: Int, flags: Int, handler: Any?) = SignalChannel()
}
class Bytes(val bytes: ByteArray)
class KeyPair(val publicKey: Bytes, val secret: ByteArray)

/** DownloadWorker's other role (the toolkit's touch-slop detector): its orientation and offset math. */
enum class Orientation { Vertical, Horizontal }
object k41 {
    private fun x(offset: Long) = Float.fromBits((offset shr 32).toInt())
    private fun y(offset: Long) = Float.fromBits((offset and 0xffffffffL).toInt())
    private fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    fun c(offset: Long) = kotlin.math.sqrt(x(offset) * x(offset) + y(offset) * y(offset))
    fun d(a: Long, b: Long) = pack(x(a) - x(b), y(a) - y(b))
    fun e(a: Long, b: Long) = pack(x(a) + x(b), y(a) + y(b))
    fun f(factor: Float, offset: Long) = pack(x(offset) * factor, y(offset) * factor)
}

/** ActionRunner's toolkit bodies (press/release emits, text classification, scroll animation). */
class Press(val offset: Long)
class PressRelease(val press: Press)
class PressCancel(val press: Press)
class MutableInteractionSource { fun a(interaction: Any?, completion: Continuation<Any?>): Any? = Unit }
class vb1 {
    companion object {
        fun a(owner: vb1, text: CharSequence, range: Long, classifier: Any?, completion: Continuation<Any?>): Any? = Unit
    }
}
class bp1 { fun g(offset: Long) = 0f }
class zo1
object gg2 { fun J(damping: Float, stiffness: Float, threshold: Any?, mask: Int): Any? = null }
class e12
class j12 { fun a(event: e12, completion: Continuation<Any?>): Any? = Unit }
class f12Source(val n: Any?)
class f12(val x: f12Source?)
class z22(val source: Any?, completion: Continuation<Any?>?, val index: Int) : StubLambda(completion)
/** The step that kind 2 animates with (a body of the merged lambda class c2 that the screen does not hold). */
fun c2(ref: kotlin.jvm.internal.Ref.FloatRef, owner: bp1, scope: zo1, index: Int): Any? = null
/** The toolkit's animate(initial, target, velocity, spec, block) that kind 2 calls. */
fun uv1.a(initial: Float, target: Float, velocity: Float, spec: Any?, block: Any?, completion: Continuation<Any?>): Any? = Unit
