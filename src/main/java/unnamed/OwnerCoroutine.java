package unnamed;

/**
 * A one-argument suspend lambda bound to an f32 owner. caseIndex picks the single action that s
 * runs: set A to false, call f, call d with the current A, or call p. j makes a fresh copy with
 * the given completion and runs its body at once.
 */
public final class OwnerCoroutine extends SuspendLambdaBase implements hd0 {
    public final int caseIndex;
    public final f32 owner;

    public OwnerCoroutine(f32 owner, xu continuation, int caseIndex) {
        // The 1 is the lambda's arity, as passed to the suspend-lambda base.
        super(1, continuation);
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final Object s(Object result) {
        int i = this.caseIndex;
        p92 unit = p92.a;
        f32 state = this.owner;
        switch (i) {
            case 0:
                tv.throwOnFailure(result);
                state.A = false;
                return unit;
            case 1:
                tv.throwOnFailure(result);
                state.f();
                return unit;
            case 2:
                tv.throwOnFailure(result);
                state.d(state.A);
                return unit;
            default:
                tv.throwOnFailure(result);
                state.p();
                return unit;
        }
    }

    @Override
    public final Object j(Object continuation) {
        int i = this.caseIndex;
        p92 unit = p92.a;
        f32 state = this.owner;
        xu completion = (xu) continuation;
        switch (i) {
            case 0:
                OwnerCoroutine first = new OwnerCoroutine(state, completion, 0);
                // s runs synchronously with unit as its input, and j returns unit rather than a
                // suspend marker, so nothing suspends here.
                first.s(unit);
                return unit;
            case 1:
                OwnerCoroutine second = new OwnerCoroutine(state, completion, 1);
                second.s(unit);
                return unit;
            case 2:
                OwnerCoroutine third = new OwnerCoroutine(state, completion, 2);
                third.s(unit);
                return unit;
            // Every caseIndex above 2 becomes 3 in the copy, so that copy also takes the default
            // branch of s.
            default:
                OwnerCoroutine fourth = new OwnerCoroutine(state, completion, 3);
                fourth.s(unit);
                return unit;
        }
    }
}
