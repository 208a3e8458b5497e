package unnamed;

public final class SuspendingCall extends ContinuationBase {
    public Object first;
    public Object result;
    public int labelBits;
    public final CallTarget owner;

    public SuspendingCall(CallTarget owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object $result) {
        // Keeps the resumed value in result and sets the sign bit before re-entering
        // owner.execute.
        this.result = $result;
        this.labelBits |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
