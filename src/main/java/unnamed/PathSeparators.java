package unnamed;

public abstract class PathSeparators {
    public static final wl SLASH = jw0.q("/");
    public static final wl BACKSLASH = jw0.q("\\");

    public static final wl SLASHES = jw0.q("/\\");

    public static final wl DOT = jw0.q(".");

    public static final wl DOT_DOT = jw0.q("..");

    /**
     * Only byte 47 ('/') and byte 92 ('\\') are accepted. Any other byte is reported through ThrowHelpers.j
     * and null is returned.
     */
    public static final wl separatorOf(byte input) {
        if (input == 47) {
            return SLASH;
        }
        if (input == 92) {
            return PathSeparators.BACKSLASH;
        }
        ThrowHelpers.j(he1.j("not a directory separator: ", input));
        return null;
    }
}
