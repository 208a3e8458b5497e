/*
 * Wrapper around a raw long unit code, with display names for three known codes. getDisplayName
 * maps 0 to Unspecified, 4294967296 (1 shifted left 32) to Sp and 8589934592 (2 shifted left 32)
 * to Em; every other value prints as Invalid. Equality and hash follow the raw long.
 */
package unnamed;

public final class TextUnitType {
    public final long value;

    public TextUnitType(long value) {
        this.value = value;
    }

    public static final boolean equals_impl0(long p1, long p2) {
        return p1 == p2;
    }

    public static String getDisplayName(long $this) {
        if (equals_impl0($this, 0L)) {
            return "Unspecified";
        } else if (equals_impl0($this, 4294967296L)) {
            return "Sp";
        } else if (equals_impl0($this, 8589934592L)) {
            return "Em";
        } else {
            return "Invalid";
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only another TextUnitType with the same raw value is equal; a bare Long never is.
        if (other instanceof TextUnitType) {
            long otherValue = ((TextUnitType) other).value;
            if (this.value == otherValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low halves, so Sp hashes to 1 and Em to 2.
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return getDisplayName(value);
    }
}
