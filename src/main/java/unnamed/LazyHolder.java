/*
 * Holds one shared mutable snapshot state, initialised with new xc1(0).
 */
package unnamed;

public abstract class LazyHolder implements ld2 {
    public static final d81 lazyValue =
            SnapshotStateKt.mutableStateOf(new xc1(0));

}
