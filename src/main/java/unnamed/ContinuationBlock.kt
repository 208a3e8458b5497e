/*
 * Handles each value sent to m in one of three ways chosen by stateIndex, casting the constructor
 * fields differently in each mode. Mode 0 keeps one child job in the h field of scope. For every
 * value it cancels the previous job, waits for it, and then starts a new one through ny.C for that
 * value. Mode 1 calls mv.T or mv.v depending on a Boolean, and mode 2 keeps counters and copies
 * their state into a node.
 */
package unnamed

class ContinuationBlock(
    val scope: Any?,
    val owner: Any?,
    val block: Any?,
    val jobRef: Any?,
    val stateIndex: Int
) : t90 {
    override fun m(value: Any?, continuation: xu): Any? {
        val unit = p92.a
        when (stateIndex) {
            0 -> {
                // Cancels the collector of the previous value, then launches one for the new value
                val frame: fn
                // A fn frame with the top bit of o set marks a resume of this call. The bit is
                // removed and the frame reused; otherwise a new frame is made to hold the state.
                if (continuation is fn && (continuation.o and Int.MIN_VALUE) != 0) {
                    continuation.o = continuation.o - Int.MIN_VALUE
                    frame = continuation
                } else {
                    frame = fn(this, continuation)
                }
                val result = frame.m
                val step = frame.o
                var item = value
                var collector: ContinuationBlock = this
                if (step != 0) {
                    if (step != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    item = frame.l
                    collector = frame.k
                    tv.throwOnFailure(result)
                } else {
                    tv.throwOnFailure(result)
                    val previous = (scope as wi1).h as qm0?
                    if (previous != null) {
                        previous.a(sn("Child of the scoped flow was cancelled", 0))
                        // collector and item are kept in the frame because, after the join, the
                        // new job is started from frame.k and frame.l.
                        frame.k = this
                        frame.l = item
                        frame.o = 1
                        val joined = previous.G(frame)
                        val suspended = hw.COROUTINE_SUSPENDED
                        // When the previous job is already finished, the join returns at once and
                        // the new job starts in the same pass.
                        if (joined === suspended) {
                            return suspended
                        }
                    }
                }
                (collector.scope as wi1).h = ny.C(
                    collector.owner as gw,
                    null,
                    en(collector.block as hn, collector.jobRef as t90, item, null),
                    1
                )
                return unit
            }
            1 -> {
                val booleanValue = value as Boolean
                val state = block as f32
                val node = scope as vr0
                // mv.T needs both a true value and node.b(). If either is false, mv.v(node) runs
                // instead.
                if (booleanValue && node.b()) {
                    mv.T(owner as t32, node, state.n(), jobRef as ai0, state.b)
                } else {
                    mv.v(node)
                }
                return unit
            }
            else -> {
                // Counts active press, hover and focus interactions and updates the node when one changes
                val interaction = value as cl0
                val focusCount = block as ui1
                val hoverCount = owner as ui1
                val pressCount = scope as ui1
                // Counters are not clamped. A release or cancel without an earlier press takes a
                // count below zero, which still reads as not pressed.
                if (interaction is Press) {
                    pressCount.h++
                } else if (interaction is PressRelease) {
                    pressCount.h--
                } else if (interaction is PressCancel) {
                    pressCount.h--
                } else if (interaction is dh0) {
                    hoverCount.h++
                } else if (interaction is eh0) {
                    hoverCount.h--
                } else if (interaction is qa0) {
                    focusCount.h++
                } else if (interaction is ra0) {
                    focusCount.h--
                }
                val pressed = pressCount.h > 0
                val hovered = hoverCount.h > 0
                val focused = focusCount.h > 0
                val node = jobRef as uy
                var changed = false
                // Example: a Press followed by a PressRelease sets pressed to true and then false,
                // so each call changes node.w and calls mv.E. Two hover entries followed by one
                // exit leave the count at 1, so the exit changes nothing and mv.E is skipped.
                if (node.w != pressed) {
                    node.w = pressed
                    changed = true
                }
                if (node.x != hovered) {
                    node.x = hovered
                    changed = true
                }
                if (node.y != focused) {
                    node.y = focused
                    changed = true
                }
                if (changed) {
                    mv.E(node)
                }
                return unit
            }
        }
    }
}
