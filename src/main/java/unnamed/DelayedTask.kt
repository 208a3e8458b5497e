/*
 * Dispatches on kind: kinds 0 and 1 hand value to lb or wb calls, while any other kind waits value
 * milliseconds, then signals target's j.
 */
package unnamed

import kotlinx.coroutines.delay

class DelayedTask(private val kind: Int, private val value: Long, private val target: Any,) {
    suspend operator fun invoke() {
        when (this.kind) {
            0 -> (this.target as lb).h.b(this.value)
            1 -> wb.c(this.target as wb, k41(this.value), bq1.d, null, 12)
            else -> {
                // With value 20, this waits 12 then 8 ms, and values below 8 still wait 8.
                delay(this.value - 8L)
                delay(8L)
                val awaiter = (this.target as cz1).j
                if (awaiter != null) {
                    awaiter.g(zj1(lc1(this.value)))
                }
            }
        }
    }
}
