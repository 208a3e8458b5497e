package unnamed;

/**
 * Abstract base holding one protected int field and declaring feed and hash for subclasses.
 */
public abstract class Hashable {
    protected int memoizedHashCode;

    public abstract void feed(dp sink);

    public abstract int hash(sn1 hasher);
}
