package unnamed;

/**
 * A no-argument callback on a b31 owner. Its a() picks one of two actions by caseIndex, and both
 * branches return p92.a.
 */
public final class DeferredAction extends zn0 implements wc0 {
    public final int caseIndex;
    public final b31 owner;

    public DeferredAction(b31 owner, int caseIndex) {
        super(0);
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final Object a() {
        p92 unit = p92.a;
        b31 owner = this.owner;
        switch (caseIndex) {
            case 0:
                qm target = owner.O;
                // getClass() throws NullPointerException when owner.O is null, so N0 never runs
                // with a null target.
                target.getClass();
                owner.N0(target, owner.N);
                return unit;
            // Any caseIndex other than 0 lands here. It calls a1 only when owner.x is set and
            // silently skips a null.
            default:
                b31 wrapped = owner.x;
                if (wrapped != null) {
                    wrapped.a1();
                }
                return unit;
        }
    }
}
