/*
 * After the mo.a delay, passes value to handler.a, then stores it in target.M for slot 0,
 * otherwise in target.I.
 */
package unnamed

import kotlinx.coroutines.delay

class DelayedInvoker(private val handler: MutableInteractionSource, private val value: Press, private val target: lo, private val slot: Int,) {
    suspend operator fun invoke() {
        delay(mo.a)
        this.handler.a(this.value)
        when (this.slot) {
            0 -> this.target.M = this.value
            else -> this.target.I = this.value
        }
    }
}
