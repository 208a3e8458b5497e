/*
 * Singleton whose a() returns one shared descriptor named kotlin.String, with kind ye1.k.
 */
package unnamed;

public final class StringSerializer implements gn0 {
    public static final StringSerializer INSTANCE = new StringSerializer();
    public static final bf1 descriptor = new bf1("kotlin.String", ye1.k);

    @Override
    public gr1 a() {
        return descriptor;
    }
}
