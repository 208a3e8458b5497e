package unnamed;

public final class SuspendingTransform extends ContinuationBase {
    public QueryPayload holder;
    public Query request;
    public Object payload;
    public int labelBits;
    public final LookupConfig transform;

    public SuspendingTransform(LookupConfig transform, ContinuationBase continuation) {
        super(continuation);
        this.transform = transform;
    }

    @Override
    public Object invokeSuspend(Object $result) {
        // Saves the resumed value and sets the sign bit of labelBits before handing this frame
        // back to LookupConfig.resolve.
        this.payload = $result;
        this.labelBits |= Integer.MIN_VALUE;
        return LookupConfig.resolve(this.transform, null, null, this);
    }
}
