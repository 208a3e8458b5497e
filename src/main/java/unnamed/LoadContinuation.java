/*
 * Continuation for kt.l: s saves the result, sets the sign bit of label and calls owner.l with
 * this to resume.
 */
package unnamed;

public final class LoadContinuation extends yu {
    public Object result;
    public int label;
    public final kt owner;

    public LoadContinuation(kt owner, yu completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object s(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.l(this);
    }
}
