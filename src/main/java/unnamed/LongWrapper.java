package unnamed;

/**
 * Adapts a wq0 into an op. a() reads field a of the lp that the delegate currently holds, and b()
 * exposes the delegate itself.
 */
public final class LongWrapper implements op, ud0 {
    public final wq0 delegate;

    public LongWrapper(wq0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final long a() {
        return ((lp) this.delegate.get()).a;
    }

    @Override
    public final td0 b() {
        return this.delegate;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality follows the delegate only. Any object that is both op and ud0 is equal when its
        // b() equals this delegate, and hashCode matches that rule.
        if ((other instanceof op) && (other instanceof ud0)) {
            return this.delegate.equals(((ud0) other).b());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
