/*
 * The static initialiser calls p70.a once, when this class is first initialised.
 */
package unnamed;

public final class LibraryLoader implements h81 {

    static {
        p70.a();
    }
}
