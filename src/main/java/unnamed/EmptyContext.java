/*
 * Holds one shared instance, Empty, built by passing pu0.a to xe1.
 */
package unnamed;

public final class EmptyContext extends xe1 {

    public static final EmptyContext Empty = new EmptyContext(pu0.a);

    public EmptyContext(gn0 serializer) {
        super(serializer);
    }
}
