/*
 * Continuation for iu1.b: s saves the resumed result, sets the sign bit of label and calls iu1.b
 * again with this to resume.
 */
package unnamed;

public final class AnimateContinuation extends yu {
    public Object result;
    public int label;
    public final iu1 owner;

    public AnimateContinuation(iu1 owner, yu completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object s(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return iu1.b(this.owner, null, 0.0f, 0.0f, null, this);
    }
}
