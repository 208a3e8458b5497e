package unnamed

class TooltipLongPressGesture(private val coroutineScope: gw, private val tooltipState: b62,) {
    suspend operator fun invoke(receiver: cz1) {
        val pass: kc1 = kc1.Initial
        val timeout: Long = receiver.f().c()
        // Starts false and is always reset to false in the finally block.
        val state: sw1 = f7.g(false)
        val down: qc1 = g02.b(receiver, 1) as qc1
        val type: Int = down.i
        // only pointer types 1 and 3 are handled
        if (type != 1 && type != 3) {
            return
        }
        try {
            try {
                receiver.j(timeout, f8(pass, null, 1))
            } catch (e: lc1) {
                // On lc1, launches a job in the outer scope and consumes any pending change for
                // pass.
                ny.C(this.coroutineScope, null, g(state, this.tooltipState, null, 6), 1)
                val change: qc1? = g02.i(receiver, pass) as qc1?
                if (change != null) {
                    change.a()
                }
            }
        } finally {
            state.i(null, false)
        }
    }
}
