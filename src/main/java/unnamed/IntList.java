package unnamed;

import java.util.Arrays;

/**
 * Growable list of primitive ints. The array elements holds the data, and size counts the used
 * prefix, so slots at or past size hold leftover values. add grows the array through
 * ensureCapacity before writing. get, set and removeAt check the index against size first. equals,
 * hashCode and toString look only at the first size entries, never at spare capacity.
 */
public final class IntList {
    public int[] elements;
    public int size;

    public IntList() {
        this(16);
    }

    public IntList(int initialCapacity) {
        // A capacity of 0 reuses zk0.a instead of allocating, and the first add then grows it.
        elements = initialCapacity == 0 ? zk0.a : new int[initialCapacity];
    }

    public final void add(int element) {
        ensureCapacity(size + 1);
        int[] elements = this.elements;
        int i = size;
        elements[i] = element;
        size = i + 1;
    }

    public final void ensureCapacity(int capacity) {
        int[] elements = this.elements;
        if (elements.length < capacity) {
            // The array grows to the larger of the requested capacity and 1.5 times the current
            // length. For example, length 16 needing 17 becomes 24. Length 0 needing 1 becomes 1,
            // because 0 * 3 / 2 is 0.
            this.elements = Arrays.copyOf(elements, Math.max(capacity, (elements.length * 3) / 2));
        }
    }

    public final int get(int index) {
        // The index must lie in 0 until size. Otherwise ThrowHelpers.throwIndexOutOfBounds throws.
        if (index < 0 || index >= size) {
            ThrowHelpers.throwIndexOutOfBounds("Index must be between 0 and size");
            return 0;
        }
        return elements[index];
    }

    @Override
    public final int hashCode() {
        int[] elements = this.elements;
        int size = this.size;
        int hash = 0;
        for (int k = 0; k < size; k++) {
            // Each element adds value times 31, so order does not matter: [1, 2] and [2, 1] both
            // hash to 93.
            hash += Integer.hashCode(elements[k]) * 31;
        }
        return hash;
    }

    public final void removeAt(int index) {
        int oldSize;
        if (index < 0 || index >= (oldSize = size)) {
            ThrowHelpers.throwIndexOutOfBounds("Index must be between 0 and size");
            return;
        }
        int[] elements = this.elements;
        int lastIndex = oldSize - 1;
        // Removing the last element needs no shift. Only size shrinks, and the old value stays in
        // the array past size.
        if (index != lastIndex) {
            ge.X(elements, elements, index, index + 1, oldSize);
        }
        size--;
    }

    public final void set(int index, int value) {
        if (index < 0 || index >= size) {
            ThrowHelpers.throwIndexOutOfBounds("Index must be between 0 and size");
            return;
        }
        int[] elements = this.elements;
        elements[index] = value;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int[] elements = this.elements;
        int size = this.size;
        for (int index = 0; index < size; index++) {
            int element = elements[index];
            if (index == -1) {
                sb.append("...");
                return sb.toString();
            }
            if (index != 0) {
                sb.append(", ");
            }
            sb.append(element);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntList) {
            IntList intList = (IntList) other;
            // Lists of different sizes are unequal without looking at any element. Differences in
            // capacity never matter.
            if (intList.size != this.size) {
                return false;
            }
            int[] ownElements = this.elements;
            int[] otherElements = intList.elements;
            uk0 indices = vu.U(0, this.size);
            int index = indices.h;
            int last = indices.i;
            if (index <= last) {
                // Walks the index range pairwise. It returns true once the last index matches, and
                // false at the first mismatch.
                while (ownElements[index] == otherElements[index]) {
                    if (index == last) {
                        return true;
                    }
                    index++;
                }
                return false;
            }
            return true;
        }
        return false;
    }
}
