package unnamed;

/**
 * Adds nothing to Dispatcher; the version goes to its constructor unchanged.
 */
public final class IntBoundDispatcher extends Dispatcher {
    public IntBoundDispatcher(int version) {
        super(version);
    }
}
