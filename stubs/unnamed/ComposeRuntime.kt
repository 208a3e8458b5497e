// Stand-in for the UI toolkit's runtime (Compose runtime, ui's ComposeView and locals), under the
// names the screen calls. The composer runs the composition in call order, keeps remembered values by
// group and position, runs it again from the top when a state it holds changes, and runs effects. The
// "nodes" are plain Android views laid out in order; there is no drawing, measuring or animation.
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Told when a value enters or leaves the composition (Compose's RememberObserver). */
interface RememberObserver {
    fun onRemembered()

    fun onForgotten()
}

/** State (read side). */
interface State {
    fun getValue(): Any?
}

/** mutableStateOf: a write of another value runs the compositions again once a composition has read it. */
class SnapshotState(@Volatile private var value: Any?) : MutableValue {
    private var read = false

    override fun getValue(): Any? {
        read = read || Composer.composing
        return value
    }

    override fun setValue(value: Any?) {
        if (this.value != value) {
            this.value = value
            if (read) Composer.invalidate()
        }
    }
}

/** mutableFloatStateOf. */
class SnapshotFloatState(value: Float) {
    private val state = SnapshotState(value)

    fun getFloatValue(): Float = state.getValue() as Float

    fun setFloatValue(value: Float) = state.setValue(value)
}

/** The "empty slot" sentinel's type (Composer.Empty); kind 14 is the GetContent contract (see ActivityStubs). */
class op1(@JvmField val kind: Int) {
    fun createIntent(input: String): android.content.Intent =
        android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).addCategory(android.content.Intent.CATEGORY_OPENABLE)
            .setType(input)

    fun parseResult(resultCode: Int, data: android.content.Intent?): Any? =
        if (resultCode == android.app.Activity.RESULT_OK) data?.data else null
}

object ls {
    @JvmField
    val Empty = op1(0)
}

/** RecomposeScope: block composes the group again. */
class RecomposeScopeImpl {
    @JvmField
    var block: Function2<Composer, Int, Unit>? = null
}

/** ComposableLambdaImpl: the composable block under a key; it takes its scope argument or none. */
class ComposableLambdaImpl(@JvmField val key: Int, @JvmField var block: Any, @JvmField val tracked: Boolean) :
    Function2<Composer, Int, Unit>, Function3<Any?, Composer, Int, Unit> {
    override fun invoke(c: Composer, changed: Int) {
        if (block is Function3<*, *, *, *>) invoke(null, c, changed) else (block as Function2<Composer, Int, Any?>)(c, changed)
    }

    override fun invoke(scope: Any?, c: Composer, changed: Int) {
        if (block is Function3<*, *, *, *>) (block as Function3<Any?, Composer, Int, Any?>)(scope, c, changed)
        else (block as Function2<Composer, Int, Any?>)(c, changed)
    }
}

/** A composition local, with what it gives when nothing provides it. */
class at(@JvmField val name: String)

/** LocalConfiguration, LocalContext, LocalView. */
object AndroidCompositionLocals {
    @JvmField
    val LocalConfiguration = at("configuration")
    @JvmField
    val LocalContext = at("context")
    @JvmField
    val LocalView = at("view")
}

/** Density. */
class Density(@JvmField val density: Float)

/** LocalDensity. */
object CompositionLocals {
    @JvmField
    val LocalDensity = at("density")
}

/** LocalActivityResultRegistryOwner: nothing provides it, so the screen looks among its contexts. */
object LocalActivityResultRegistryOwner {
    @JvmField
    val a = at("activityResultRegistryOwner")
}

/**
 * Composer. A group holds its remembered slots and its child groups; a run walks them in call order.
 */
class Composer(@JvmField val root: ViewGroup, private val content: Function2<Composer, Int, Unit>) {
    private class Group(val key: Int) {
        val slots = ArrayList<Any?>()
        val children = ArrayList<Group>()
    }

    private class Frame(val group: Group) {
        var slot = 0
        var child = 0
    }

    private val top = Group(0)
    private val frames = ArrayList<Frame>()
    private val remembered = ArrayList<RememberObserver>()
    private val forgotten = ArrayList<RememberObserver>()
    private var emitted = ArrayList<View>()
    private var again = false
    private var disposed = false

    @JvmField
    val context: Context = root.context

    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun compose() {
        if (disposed) return
        if (composing) {
            again = true
            return
        }
        composing = true
        try {
            do {
                again = false
                frames.add(Frame(top))
                children(root) { content(this, 0) }
                end()
                for (o in forgotten) o.onForgotten()
                forgotten.clear()
                val now = ArrayList(remembered)
                remembered.clear()
                for (o in now) o.onRemembered()
            } while (again && !disposed)
        } finally {
            composing = false
        }
    }

    fun dispose() {
        disposed = true
        live.remove(this)
        forget(top)
        for (o in forgotten) o.onForgotten()
        forgotten.clear()
        scope.cancel()
    }

    private fun forget(group: Group) {
        for (v in group.slots) if (v is RememberObserver) forgotten.add(v)
        for (g in group.children) forget(g)
    }

    private fun start(key: Int) {
        val frame = frames.last()
        val children = frame.group.children
        if (frame.child < children.size && children[frame.child].key != key) {
            forget(children[frame.child])
            children[frame.child] = Group(key)
        } else if (frame.child >= children.size) {
            children.add(Group(key))
        }
        frames.add(Frame(children[frame.child++]))
    }

    private fun end() {
        val frame = frames.removeAt(frames.size - 1)
        val g = frame.group
        while (g.slots.size > frame.slot) (g.slots.removeAt(g.slots.size - 1) as? RememberObserver)?.let { forgotten.add(it) }
        while (g.children.size > frame.child) forget(g.children.removeAt(g.children.size - 1))
    }

    /** startRestartGroup. */
    fun startRestartGroup(key: Int): Composer {
        start(key)
        return this
    }

    /** startReplaceGroup. */
    fun startReplaceGroup(key: Int) = start(key)

    /** endGroup. */
    fun endGroup(node: Boolean) = end()

    /** endRestartGroup: the group's scope, whose block composes it again. */
    fun endRestartGroup(): RecomposeScopeImpl? {
        end()
        return RecomposeScopeImpl()
    }

    /** shouldExecute: every run composes the whole tree, so bodies always run. */
    fun shouldExecute(parametersChanged: Int, execute: Boolean): Boolean = true

    /** skipToGroupEnd. */
    fun skipToGroupEnd() {}

    /** startDefaults. */
    fun startDefaults() {}

    /** endDefaults. */
    fun endDefaults() {}

    /** defaultsInvalid. */
    val defaultsInvalid: Boolean
        get() = false

    /** consume a composition local. */
    fun consume(local: Any?): Any? = when (local) {
        AndroidCompositionLocals.LocalConfiguration -> context.resources.configuration
        AndroidCompositionLocals.LocalContext -> context
        AndroidCompositionLocals.LocalView -> root
        CompositionLocals.LocalDensity -> Density(context.resources.displayMetrics.density)
        else -> null
    }

    /** rememberedValue. */
    fun rememberedValue(): Any? {
        val frame = frames.last()
        val slots = frame.group.slots
        if (frame.slot >= slots.size) slots.add(ls.Empty)
        return slots[frame.slot++]
    }

    /** updateRememberedValue: the value at the position rememberedValue() read last. */
    fun updateRememberedValue(value: Any?) {
        val frame = frames.last()
        val old = frame.group.slots.set(frame.slot - 1, value)
        if (old is RememberObserver && old !== value) forgotten.add(old)
        if (value is RememberObserver && old !== value) remembered.add(value)
    }

    /** changed. */
    fun changed(value: Any?): Boolean {
        val old = rememberedValue()
        if (old != value) {
            updateRememberedValue(value)
            return true
        }
        return false
    }

    /** changedInstance. */
    fun changedInstance(value: Any?): Boolean {
        val old = rememberedValue()
        if (old !== value) {
            updateRememberedValue(value)
            return true
        }
        return false
    }

    fun changed(value: Boolean): Boolean = changed(value as Any?)

    fun changed(value: Int): Boolean = changed(value as Any?)

    fun changed(value: Float): Boolean = changed(value as Any?)

    /** remember. */
    fun <T> remember(init: () -> T): T {
        val v = rememberedValue()
        if (v === ls.Empty) return init().also { updateRememberedValue(it) }
        return v as T
    }

    /** A view made once at this position and laid out next in the current parent. */
    fun <V : View> node(make: (Context) -> V): V {
        val view = remember { make(context) }
        emitted.add(view)
        return view
    }

    /** Runs block with parent as the place its nodes go; parent then holds just those, in order. */
    fun children(parent: ViewGroup, block: () -> Unit) {
        val outerEmitted = emitted
        emitted = ArrayList()
        try {
            block()
        } finally {
            val views = emitted
            emitted = outerEmitted
            if ((0 until parent.childCount).map { parent.getChildAt(it) } != views) {
                parent.removeAllViews()
                for (v in views) {
                    (v.parent as? ViewGroup)?.removeView(v)
                    parent.addView(v)
                }
            }
        }
    }

    companion object {
        private val live = ArrayList<Composer>()
        private val main = Handler(Looper.getMainLooper())
        @Volatile
        private var posted = false

        /** Whether a composition is running (on the main thread). */
        @JvmStatic
        @Volatile
        var composing = false
            private set

        /** A state changed: run every live composition again, once, on the main thread. */
        @JvmStatic
        fun invalidate() {
            if (composing) for (c in synchronized(live) { ArrayList(live) }) c.again = true
            if (posted) return
            posted = true
            main.post {
                posted = false
                for (c in synchronized(live) { ArrayList(live) }) c.compose()
            }
        }

        internal fun add(c: Composer) = synchronized(live) { live.add(c) }
    }

    init {
        add(this)
    }
}

/** ComposeView: composes its content into itself while it is attached to a window. */
open class ComposeView(context: Context) : FrameLayout(context) {
    private var content: Function2<Composer, Int, Unit>? = null
    private var composition: Composer? = null

    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: Function2<Composer, Int, Unit>) {
        this.content = content
        composition?.dispose()
        composition = null
        if (isAttachedToWindow) createComposition()
    }

    private fun createComposition() {
        val c = content ?: return
        composition = Composer(this, c).also { it.compose() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (composition == null) createComposition()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        composition?.dispose()
        composition = null
    }
}

/** State factories: mutableStateOf, collectAsState, rememberUpdatedState. */
object SnapshotStateKt {
    @JvmStatic
    fun mutableStateOf(value: Any?): MutableValue = SnapshotState(value)

    @JvmStatic
    fun collectAsState(flow: kotlinx.coroutines.flow.Flow<*>, initial: Any?, c: Composer): MutableValue {
        val state = c.remember { mutableStateOf(initial) }
        EffectsKt.LaunchedEffect(FlowInto(flow, state), c, flow)
        return state
    }

    @JvmStatic
    fun rememberUpdatedState(value: Any?, c: Composer): MutableValue {
        val state = c.remember { mutableStateOf(value) }
        state.setValue(value)
        return state
    }

    private class FlowInto(val flow: kotlinx.coroutines.flow.Flow<*>, val state: MutableValue) :
        Function2<Any?, Any?, Any?> {
        override fun invoke(scope: Any?, completion: Any?): Any? {
            val block: suspend () -> Unit = { flow.collect { state.setValue(it) } }
            return (block as Function1<Any?, Any?>).invoke(completion)
        }
    }
}

/** LaunchedEffect's holder: runs block while it is in the composition, again when the key changes. */
class EffectJob(private val scope: CoroutineScope, @JvmField val key: Any?, private val block: Function2<*, *, *>) :
    RememberObserver {
    private var job: Job? = null

    override fun onRemembered() {
        job = scope.launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { (block as Function2<Any?, Any?, Any?>).invoke(this, it) }
        }
    }

    override fun onForgotten() {
        job?.cancel()
    }
}

/** DisposableEffectImpl: runs the effect when remembered; what it gives back is run when forgotten. */
class DisposableEffectImpl(private val effect: Function1<Any?, Any?>) : RememberObserver {
    private var onDispose: Any? = null

    override fun onRemembered() {
        onDispose = effect.invoke(this)
    }

    override fun onForgotten() {
        (onDispose as? Function0<*>)?.invoke()
    }
}

/** Effects: LaunchedEffect, DisposableEffect, rememberCoroutineScope. */
object EffectsKt {
    @JvmStatic
    fun LaunchedEffect(block: Function2<*, *, *>, c: Composer, key: Any?) {
        val held = c.rememberedValue()
        if (held !is EffectJob || held.key != key) c.updateRememberedValue(EffectJob(c.scope, key, block))
    }

    @JvmStatic
    fun DisposableEffect(key: Any?, effect: Function1<Any?, Any?>, c: Composer) {
        val changed = c.changed(key)
        if (c.rememberedValue() === ls.Empty || changed) c.updateRememberedValue(DisposableEffectImpl(effect))
    }

    @JvmStatic
    fun rememberCoroutineScope(c: Composer): CoroutineScope = CoroutineScope(c.scope.coroutineContext + SupervisorJob(c.scope.coroutineContext[Job]))
}

/** Saver: how a value is saved into a bundle and made again from it. */
class Saver(@JvmField val save: Function1<Any?, Any?>, @JvmField val restore: Function1<Any?, Any?>)

/** rememberSaveable, with a saver or without; values live as long as the composition here. */
object vu {
    @JvmStatic
    fun rememberSaveable(inputs: Array<Any?>, saver: Saver, init: Function0<*>, c: Composer, flags: Int): Any? = c.remember { init.invoke() }

    @JvmStatic
    fun rememberSaveable(inputs: Array<Any?>, init: Function0<*>, c: Composer): Any? = c.remember { init.invoke() }
}
