/*
 * Supplies a no-argument suspend function that fails on every call.
 */
package unnamed

class `PlaceholderCoroutine` : suspend () -> Unit {
	override suspend fun invoke() {
		// 调用即抛出空指针异常
		throw NullPointerException()
	}
}
