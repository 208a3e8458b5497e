package unnamed;

/**
 * Adds nothing to Dispatcher; the int goes to its constructor unchanged.
 */
public final class IntBoundDispatcher extends Dispatcher {
    public IntBoundDispatcher(int some) {
        super(some);
    }
}
