// Stand-in for the UI toolkit's Material pieces (Compose Material3, foundation and ui) that the screen
// calls, under the names it uses. Each lays its slots out as plain Android views: TextView for text,
// Button for what is clicked, the content views as they are. Colours, shapes and modifiers are kept as
// values only: nothing is drawn, measured or animated.
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.delay

/** ColorScheme. */
class ColorScheme(@JvmField val colors: LongArray)

/** The tonal palette (its tones as colours a..P). */
class TonalPalette {
    @JvmField var a = 0L; @JvmField var b = 0L; @JvmField var c = 0L; @JvmField var d = 0L; @JvmField var e = 0L
    @JvmField var f = 0L; @JvmField var g = 0L; @JvmField var h = 0L; @JvmField var i = 0L; @JvmField var j = 0L
    @JvmField var k = 0L; @JvmField var l = 0L; @JvmField var m = 0L; @JvmField var n = 0L; @JvmField var o = 0L
    @JvmField var p = 0L; @JvmField var q = 0L; @JvmField var r = 0L; @JvmField var s = 0L; @JvmField var t = 0L
    @JvmField var u = 0L; @JvmField var v = 0L; @JvmField var w = 0L; @JvmField var x = 0L; @JvmField var y = 0L
    @JvmField var z = 0L; @JvmField var A = 0L; @JvmField var B = 0L; @JvmField var C = 0L; @JvmField var D = 0L
    @JvmField var E = 0L; @JvmField var F = 0L; @JvmField var G = 0L; @JvmField var H = 0L; @JvmField var I = 0L
    @JvmField var J = 0L; @JvmField var K = 0L; @JvmField var L = 0L; @JvmField var M = 0L; @JvmField var N = 0L
    @JvmField var O = 0L; @JvmField var P = 0L
}

/** darkColorScheme and lightColorScheme: the given colours in order. */
object ColorSchemeKt {
    @JvmStatic
    fun darkColorScheme(a0: Long, a1: Long, a2: Long, a3: Long, a4: Long, a5: Long, a6: Long, a7: Long, a8: Long, a9: Long, a10: Long, a11: Long, a12: Long, a13: Long, a14: Long, a15: Long, a16: Long, a17: Long, a18: Long, a19: Long, a20: Long, a21: Long, a22: Long, a23: Long, a24: Long, a25: Long, a26: Long, a27: Long, a28: Long, a29: Long, a30: Long, a31: Long, a32: Long, a33: Long, a34: Long, a35: Long, a36: Long, a37: Long, a38: Long, a39: Long, a40: Long, a41: Long, a42: Long, a43: Long, mask: Int): ColorScheme = ColorScheme(longArrayOf(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21, a22, a23, a24, a25, a26, a27, a28, a29, a30, a31, a32, a33, a34, a35, a36, a37, a38, a39, a40, a41, a42, a43))

    @JvmStatic
    fun lightColorScheme(a0: Long, a1: Long, a2: Long, a3: Long, a4: Long, a5: Long, a6: Long, a7: Long, a8: Long, a9: Long, a10: Long, a11: Long, a12: Long, a13: Long, a14: Long, a15: Long, a16: Long, a17: Long, a18: Long, a19: Long, a20: Long, a21: Long, a22: Long, a23: Long, a24: Long, a25: Long, a26: Long, a27: Long, a28: Long, a29: Long, a30: Long, a31: Long, a32: Long, a33: Long, a34: Long, a35: Long, a36: Long, a37: Long, a38: Long, a39: Long, a40: Long, a41: Long, a42: Long, a43: Long, mask: Int, mask2: Int): ColorScheme = darkColorScheme(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21, a22, a23, a24, a25, a26, a27, a28, a29, a30, a31, a32, a33, a34, a35, a36, a37, a38, a39, a40, a41, a42, a43, mask)
}

/** MaterialTheme: composes its content. */
object MaterialTheme {
    @JvmStatic
    fun b(scheme: ColorScheme, shapes: Any?, typography: Any?, content: ComposableLambdaImpl, c: Composer, flags: Int) = content.invoke(c, 0)
}

/** Modifier. */
open class Modifier

class i22 : Modifier()

object jw0 {
    @JvmField
    val q0 = i22()

    /** then. */
    @JvmStatic
    fun then(a: Modifier, b: Modifier): Modifier = a
}

object ModifierCompanion {
    @JvmField
    val a = Modifier()
}

object ct1 {
    @JvmField
    val b = Modifier()
}

/** Shape. */
class Shape

object ny {
    @JvmField
    val p = "ExtraLarge"
}

object wr1 {
    @JvmStatic
    fun b(token: Any?, c: Composer): Shape = c.remember { Shape() }
}

/** Colors: Black, and copy(alpha, colour), the colour with that alpha. */
object lp {
    @JvmField
    val Black = 0xFF000000L shl 32

    @JvmStatic
    fun copy(alpha: Float, color: Long): Long = color and (0xFFL shl 56).inv() or ((alpha * 255).toLong() shl 56)
}

class aj {
    companion object {
        @JvmField
        val a = aj()
    }
}

/** The window insets the screen reads: ime is the keyboard's, getInsets() its current values, bottom their bottom. */
class WindowInsetsHolder {
    @JvmField
    val ime = sb()

    companion object {
        @JvmField
        val w = java.util.WeakHashMap<View, WindowInsetsHolder>()
    }
}

class sb {
    @JvmField
    var bottom = 0

    fun getInsets(): sb = this
}

object oc2 {
    @JvmStatic
    fun current(c: Composer): WindowInsetsHolder {
        val view = c.root
        val holder = WindowInsetsHolder.w.getOrPut(view) { WindowInsetsHolder() }
        holder.ime.bottom = view.rootWindowInsets?.getInsets(android.view.WindowInsets.Type.ime())?.bottom ?: 0
        return holder
    }
}

/** SheetState: whether the sheet shows. */
class SheetState {
    @JvmField
    val visible = SnapshotStateKt.mutableStateOf(true)
}

/** SnackbarHostState: currentMessage is the message shown now. */
class SnackbarHostState {
    @JvmField
    val currentMessage: MutableValue = SnapshotStateKt.mutableStateOf(null)

    suspend fun showSnackbar(message: String) {
        currentMessage.setValue(message)
        try {
            delay(4000)
        } finally {
            currentMessage.setValue(null)
        }
    }
}

/** BottomSheetScaffoldState. */
class BottomSheetScaffoldState(@JvmField val bottomSheetState: SheetState, @JvmField val snackbarHostState: SnackbarHostState)

private fun <V : View> Composer.laidOut(make: (Context) -> V, width: Int, height: Int, weight: Float = 0f): V =
    node { make(it).apply { layoutParams = LinearLayout.LayoutParams(width, height, weight) } }

/** A vertical column made once at this position, with block's nodes in it. */
fun Composer.column(block: () -> Unit): LinearLayout {
    val column = node { LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }
    children(column, block)
    return column
}

fun Composer.text(value: CharSequence?): TextView = node { TextView(it) }.also { if (it.text.toString() != (value ?: "").toString()) it.text = value }

fun Composer.button(label: CharSequence, onClick: () -> Unit): Button =
    node { Button(it) }.also { it.text = label; it.setOnClickListener { onClick() } }

/** A sheet or dialog laid over the screen at the bottom. */
private fun Composer.overlay(block: () -> Unit) {
    val column = column(block)
    column.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}

object f7 {
    /** colorResource. */
    @JvmStatic
    fun colorResource(context: Context, id: Int): Long = context.getColor(id).toLong() shl 32

    /** rememberStandardBottomSheetState. */
    @JvmStatic
    fun rememberStandardBottomSheetState(c: Composer, a: Int, b: Int): SheetState = c.remember { SheetState() }

    /** BottomSheetScaffold: top bar, content, snackbar host, then the sheet, in one column. */
    @JvmStatic
    fun BottomSheetScaffold(
        sheetContent: ComposableLambdaImpl, modifier: Any?, state: BottomSheetScaffoldState, peekHeight: Float, maxWidth: Float, shape: Shape?, scrim: Long,
        containerColor: Long, elevation: Float, dragHandle: Any?, swipeable: Boolean, topBar: ComposableLambdaImpl?, snackbarHost: ComposableLambdaImpl,
        bodyColor: Long, bodyContentColor: Long, content: ComposableLambdaImpl, c: Composer, flags: Int,
    ) {
        c.startReplaceGroup(-1)
        c.column {
            topBar?.invoke(c, 0)
            val body = c.laidOut({ FrameLayout(it) }, ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            c.children(body) { content.invoke(null, c, 0) }
            snackbarHost.invoke(state.snackbarHostState, c, 0)
            val sheet = c.column { sheetContent.invoke(null, c, 0) }
            sheet.visibility = if (state.bottomSheetState.visible.getValue() == true) View.VISIBLE else View.GONE
        }
        c.endGroup(false)
    }
}

object ModalBottomSheetKt {
    /** rememberModalBottomSheetState. */
    @JvmStatic
    fun rememberModalBottomSheetState(c: Composer, a: Int, b: Int): SheetState = c.remember { SheetState() }

    /** ModalBottomSheet: its content over the screen, with a button that dismisses it. */
    @JvmStatic
    fun ModalBottomSheet(
        onDismiss: Function0<*>, modifier: Modifier, state: SheetState, maxWidth: Float, gestures: Boolean, shape: Any?, scrim: Long,
        containerColor: Long, contentColor: Long, elevation: Any?, dragHandle: Any?, insets: Any?, content: ComposableLambdaImpl, c: Composer,
        flags: Int,
    ) {
        c.startReplaceGroup(-2)
        c.overlay {
            content.invoke(null, c, 0)
            c.button("Close") { onDismiss.invoke() }
        }
        c.endGroup(false)
    }
}

/** The confirm dialog: confirm and dismiss buttons. */
object mv {
    @JvmStatic
    fun f(onConfirm: Function0<*>, onDismiss: Function0<*>, c: Composer, flags: Int) {
        c.startReplaceGroup(-3)
        c.overlay {
            c.text(c.context.getString(threads.thor.R.string.clear_data))
            c.button(c.context.getString(android.R.string.ok)) { onConfirm.invoke(); onDismiss.invoke() }
            c.button(c.context.getString(android.R.string.cancel)) { onDismiss.invoke() }
        }
        c.endGroup(false)
    }
}

