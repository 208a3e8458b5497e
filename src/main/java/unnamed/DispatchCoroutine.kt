/*
 * Sends to the owner's events according to variant: 0 and 1 wrap the request in a
 * DispatchRequestEvent, 2 sends it bare, and any other value sends a DispatchRequestEnd.
 */
package unnamed

class `DispatchCoroutine`(dispatchOwner: DispatchOwner, dispatchRequest: DispatchRequest, variant: Int) : suspend (TaskScope) -> Unit {
	val variant = variant
	val dispatchOwner = dispatchOwner
	val dispatchRequest = dispatchRequest

	override suspend fun invoke(scope: TaskScope) {
		when (variant) {
			0 -> {
				val events = dispatchOwner.events
				// When events is null, nothing is sent.
				if (events != null) {
					events.send(DispatchRequestEvent(dispatchRequest))
				}
			}
			1 -> {
				val events = dispatchOwner.events
				if (events != null) {
					events.send(DispatchRequestEvent(dispatchRequest))
				}
			}
			2 -> {
				val events = dispatchOwner.events
				if (events != null) {
					events.send(dispatchRequest)
				}
			}
			else -> {
				val events = dispatchOwner.events
				if (events != null) {
					events.send(DispatchRequestEnd(dispatchRequest))
				}
			}
		}
	}
}
