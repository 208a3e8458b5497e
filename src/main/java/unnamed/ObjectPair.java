/*
 * Pair of two nullable objects with equals and hashCode over both parts, plus matches, which tests
 * the pair against two enum constants in order.
 */
package unnamed;

import java.util.Objects;

public final class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean matches(Enum one, Enum two) {
        // The enums are the receivers, so one and two must be non-null while first and second may
        // be null; a swapped pair does not match.
        return one.equals(first) && two.equals(second);
    }


    @Override
    public boolean equals(Object other) {
        // A null other fails instanceof and returns false.
        if (!(other instanceof ObjectPair)) {
            return false;
        } else {
            ObjectPair pair = (ObjectPair) other;
            if (!Objects.equals(this.first, pair.first)) {
                return false;
            } else {
                return Objects.equals(this.second, pair.second);
            }
        }
    }

    @Override
    public int hashCode() {
        Object value = this.first;
        // A null part hashes as 0; for example first hash 2 and second hash 5 give 2 * 31 + 5 =
        // 67.
        int result = value != null ? value.hashCode() : 0;
        result = result * 31;
        value = this.second;
        int secondHash;
        if (value != null) {
            secondHash = value.hashCode();
        } else {
            secondHash = 0;
        }

        return result + secondHash;
    }
}
