/*
 * Continuation for a suspended LookupConfig.resolve call: holder and request keep values across
 * suspension, and invokeSuspend saves the resumed value, sets the sign bit of labelBits and calls
 * resolve again with the owning config and this object.
 */
package unnamed;

public final class LookupResolveContinuation extends ContinuationBase {
    public QueryPayload holder;
    public Query request;
    public Object result;
    public int labelBits;
    public final LookupConfig owner;

    public LookupResolveContinuation(LookupConfig owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object $result) {
        this.result = $result;
        this.labelBits |= Integer.MIN_VALUE;
        return LookupConfig.resolve(this.owner, null, null, this);
    }
}
