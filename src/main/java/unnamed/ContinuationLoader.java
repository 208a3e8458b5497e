/*
 * Continuation state for a suspended Loader.load call: flow, source and sink keep values across
 * suspension, and invokeSuspend stores the resumed value, sets the sign bit of labelBits and
 * re-enters load with this object.
 */
package unnamed;

public final class ContinuationLoader extends ContinuationBase {
    public DataFlow flow;
    public DataSource source;
    public DataSink sink;
    public Object result;
    public int labelBits;

    public ContinuationLoader(Continuation continuation) {
        super(continuation);

    }

    @Override
    public Object invokeSuspend(Object $result) {
        this.result = $result;
        this.labelBits |= Integer.MIN_VALUE;
        return Loader.load(null, 0L, this);
    }

}
