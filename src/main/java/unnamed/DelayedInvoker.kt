package unnamed

import kotlinx.coroutines.delay

class DelayedInvoker(private val interactionSource: d01, private val press: te1, private val node: lo, private val slot: Int,) {
    suspend operator fun invoke() {
        delay(mo.a)
        this.interactionSource.a(this.press)
        // Slot 0 stores the press in M; any other slot uses I.
        when (this.slot) {
            0 -> this.node.M = this.press
            else -> this.node.I = this.press
        }
    }
}
