package unnamed;

import java.util.Iterator;

public final class SlotTableGroup implements rs, Iterable, bn0 {
    public final gt1 table;
    public final int start;
    public final int expectedModCount;

    public SlotTableGroup(final gt1 table, final int start, final int expectedModCount) {
        this.table = table;
        this.start = start;
        this.expectedModCount = expectedModCount;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (!(object instanceof SlotTableGroup)) {
            return false;
        }
        SlotTableGroup other = (SlotTableGroup)object;
        // The table is compared by identity, so groups over distinct but equal tables are not equal.
        if (other.start == this.start && other.expectedModCount == this.expectedModCount && other.table == this.table) {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return this.table.hashCode() * 31 + this.start;
    }

    @Override
    public Iterator iterator() {
        // If the table was modified after this group was made, it1.f() runs before any read.
        if (this.table.o != this.expectedModCount) {
            it1.f();
        }
        int n = this.start;
        gt1 table = this.table;
        table.g(n);
        // Entries take 5 ints each, and slot 3 holds the span. For example, start 2 with h[13] = 4
        // iterates from 3 to 6.
        return new of0(table, n + 1, n + table.h[n * 5 + 3]);
    }
}
