/*
 * A drag-handling node built on BaseNode, with its drag state, orientation, start mode and
 * start/stop callbacks kept in public mutable fields. drag() wraps the per-delta input in a block
 * and hands it to the state's mutation queue under user-input priority. The start and stop hooks
 * each launch a coroutine in the node's scope, but only while the node is attached and its
 * callback differs from the default.
 */
package unnamed;

public final class DraggableNode extends BaseNode {


    public ResolverHolder state;

    public ScrollState orientation;

    public boolean startDragImmediately;

    public TriFunction onDragStarted;

    public TriFunction onDragStopped;

    public boolean active;

    public DraggableNode(SuspendFunction1 canDrag,
                          boolean enabled, Dispatcher2 interactionSource, ScrollState orientationLock) {
        super(canDrag, enabled, interactionSource, orientationLock);

    }


    // runs the input block under user-input priority
    @Override
    public java.lang.Object drag(InputEvent forEachDelta, InputEvent continuation) {
        ResolverHolder holder = this.state;
        InputBlock block = new InputBlock(forEachDelta, this, null, 14);
        MutationQueue queue = (MutationQueue) holder.queue;
        UserInputBlock userInput = new UserInputBlock(holder, block, null);
        // The queue may suspend; in that case its COROUTINE_SUSPENDED marker must be returned
        // unchanged so the caller suspends as well, otherwise the mutation has finished and Unit
        // is returned.
        java.lang.Object outcome = queue.mutate(InputPriority.UserInput, userInput, continuation);
        if (outcome == SuspendState.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return UnitValue.INSTANCE;
    }


    @Override
    public void onDragStarted(long startedPosition) {
        // onDragStarted is launched only while attached and when it differs from the default
        // one.
        if (this.isAttached &&
                !Equality.same(this.onDragStarted, ScrollDefaults.HORIZONTAL)) {
            Coroutines.launch(this.getScope(), null, new FlingHorizontal(this, startedPosition, null), 1);

        }
    }




    @Override
    public void onDragStopped(Velocity velocity) {
        // Same guard as onDragStarted, but against the VERTICAL default, and the launched block
        // receives the stop velocity.
        if (this.isAttached &&
                !Equality.same(this.onDragStopped, ScrollDefaults.VERTICAL)) {
            Coroutines.launch(this.getScope(), null,
                    new InputBlock(this, velocity, null, 15), 1);
        }
    }

    @Override
    public boolean startDragImmediately() {
        return this.startDragImmediately;
    }
}
