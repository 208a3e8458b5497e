/*
 * Holds a default radius of 200, set in the static initializer, which also calls Sizes.of(16, 8)
 * and drops its result.
 */
package unnamed;

public abstract class Dimensions {
    public static final float DefaultRadius;

    static {
        Sizes.of(16.0F, 8.0F);
        DefaultRadius = 200.0F;
    }
}
