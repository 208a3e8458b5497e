package unnamed;

public final class ScrollableNode extends BaseNode {


    public ResolverHolder userInputState;

    public ScrollState scrollState;

    public boolean expanded;

    public TriFunction horizontalAnimation;

    public TriFunction verticalAnimation;

    public boolean active;

    public ScrollableNode(SuspendFunction1 key,
                          boolean state, Dispatcher2 type, ScrollState confirmstate) {
        super(key, state, type, confirmstate);

    }


    // runs the input block under user-input priority
    @Override
    public java.lang.Object performUserInput(InputEvent pointer, InputEvent event) {
        // Wraps the input block so it runs through the queue at user-input priority.
        ResolverHolder holder = this.userInputState;
        InputBlock block = new InputBlock(pointer, this, null, 14);
        MutationQueue queue = (MutationQueue) holder.queue;
        UserInputBlock userInput = new UserInputBlock(holder, block, null);
        java.lang.Object outcome = queue.mutate(InputPriority.UserInput, userInput, event);
        // The suspend marker is passed through unchanged so the caller suspends. Any other outcome
        // becomes the unit value.
        if (outcome == SuspendState.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return UnitValue.INSTANCE;
    }


    @Override
    public void flingHorizontal(long amount) {
        // A fling is launched only while attached and when the animation differs from the default
        // one.
        if (this.isAttached &&
                !Equality.same(this.horizontalAnimation, ScrollDefaults.HORIZONTAL)) {
            Coroutines.launch(this.getScope(), null, new FlingHorizontal(this, amount, null), 1);

        }
    }




    @Override
    public void flingVertical(Velocity velocity) {
        if (this.isAttached &&
                !Equality.same(this.verticalAnimation, ScrollDefaults.VERTICAL)) {
            Coroutines.launch(this.getScope(), null,
                    new InputBlock(this, velocity, null, 15), 1);
        }
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }
}
