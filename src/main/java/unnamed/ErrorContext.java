package unnamed;

/**
 * Pairs a wv with a Throwable. Each of the four wv methods is forwarded unchanged to the wrapped
 * context, so lookups and combining behave exactly as for that context.
 */
public final class ErrorContext implements wv {
    public final wv context;
    /**
     * Only stored here; none of the forwarded methods read it.
     */
    public final Throwable error;

    public ErrorContext(wv context, Throwable error) {
        this.context = context;
        this.error = error;
    }

    @Override
    public final wv A(vv key) {
        return this.context.A(key);
    }

    @Override
    public final wv m(wv other) {
        return this.context.m(other);
    }

    @Override
    public final uv s(vv key) {
        return this.context.s(key);
    }

    @Override
    public final Object v(ld0 operation, Object initial) {
        return this.context.v(operation, initial);
    }
}
