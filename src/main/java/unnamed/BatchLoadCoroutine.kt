/*
 * Runs one of three coroutine bodies chosen by variant: a scoped load, a suspend block run in the
 * options call, or a gesture loop built over the same options object.
 */
package unnamed

class `BatchLoadCoroutine`(optionsCall: OptionsCall, optionsStepA: OptionsStepA, variant: Int) : suspend (TaskScope) -> Unit {
	val variant = variant
	val optionsCall = optionsCall
	val optionsStepA = optionsStepA

	override suspend fun invoke(scope: TaskScope) {
		when (variant) {
			0 -> {
				CoroutineRunner.runScoped(ScopedLoad(optionsCall, optionsStepA, null))
			}
			1 -> {
				CoroutineRunner.runIn(optionsCall, SuspendBlock(optionsStepA, null, 1))
			}
			else -> {
				// Only this branch builds readers and actions. Each one wraps optionsStepA or
				// takes integer arguments, and they all go unchanged into GestureLoop.
				val offsetReader = OffsetReader(optionsStepA, 0)
				val firstReader = StateReader(optionsStepA, 0)
				val secondReader = StateReader(optionsStepA, 1)
				val indexedAction = IndexedAction(11, optionsStepA)
				val defaultValue = GestureDefaults.value
				val wrappedAction = WrappedAction(3, offsetReader)
				val modeAction = ModeAction(11, firstReader)
				val fixedAction = FixedAction(10)
				CoroutineRunner.runIn(optionsCall, GestureLoop(fixedAction, wrappedAction, indexedAction, secondReader, modeAction, null))
			}
		}
	}
}
