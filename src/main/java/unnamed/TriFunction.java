/*
 * Untyped three-argument callback; all arguments and the result are plain Objects.
 */
package unnamed;

public interface TriFunction
        extends td0 {
    Object invoke(Object arg1, Object arg2, Object arg3);
}
