/*
 * Animates a drag anchor from its current offset to a target anchor's position with the given
 * velocity and motion spec, stepping through the drag scope.
 */
package unnamed

class `AnchoredAnimateToBlock`(controller: Controller, velocity: Float, spec: MotionSpec) : suspend (DragScope, AnchorSet, AnchorKey) -> Unit {
	val controller = controller
	val velocity = velocity
	val spec = spec

	override suspend fun invoke(scope: DragScope, anchors: AnchorSet, target: AnchorKey) {
		val targetPosition = anchors.positionOf(target)
		// 目标位置未知时不做动画
		if (!targetPosition.isNaN()) {
			val previous = FloatCell()
			// A NaN current offset makes the animation start from 0. The cell is handed to the
			// step callback along with the scope.
			previous.value = if (controller.anchorState.offset.floatValue().isNaN()) 0.0f else controller.anchorState.offset.floatValue()
			FloatAnimations.animate(previous.value, targetPosition, velocity, spec, AnchorDragStep(scope, previous, 1))
		}
	}
}
