package unnamed;

import okio.ByteString;

public abstract class PathSeparators {
    public static final ByteString SLASH = ByteString.encodeUtf8("/");
    public static final ByteString BACKSLASH = ByteString.encodeUtf8("\\");

    public static final ByteString SLASHES = ByteString.encodeUtf8("/\\");

    public static final ByteString DOT = ByteString.encodeUtf8(".");

    public static final ByteString DOT_DOT = ByteString.encodeUtf8("..");

    /**
     * Only byte 47 ('/') and byte 92 ('\\') are accepted. Any other byte is reported through
     * ThrowHelpers.j and null is returned.
     */
    public static final ByteString separatorOf(byte input) {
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
