/*
 * Records which of a fixed number of pieces are held as set bits in a BitSet, and does every read
 * under one ReentrantLock. checkPiece maps a bit to COMPLETE_VERIFIED or INCOMPLETE after a bounds
 * check. countHave counts the set bits, and remaining subtracts the held pieces from the total.
 */
package unnamed;

import java.util.BitSet;
import java.util.concurrent.locks.ReentrantLock;

public final class DataBitfield {

    public final int totalPieces;
    public final BitSet bitmask;
    public final ReentrantLock lock;
    /**
     * When non-null, its bits also count as held in remaining, on top of bitmask; equals and
     * hashCode ignore it.
     */
    public volatile BitSet cached;

    public DataBitfield(final int totalPieces, final BitSet bitfield) {
        this.totalPieces = totalPieces;
        this.bitmask = bitfield;
        this.lock = new ReentrantLock();
    }

    public PieceState checkPiece(final int index) {
        this.lock.lock();
        try {
            // The bounds check runs inside try, so an out-of-range index throws after the lock is
            // taken, and finally still releases it.
            this.checkIndex(index);
            boolean present = this.bitmask.get(index);
            return present ? PieceState.COMPLETE_VERIFIED : PieceState.INCOMPLETE;
        }
        finally {
            this.lock.unlock();
        }
    }

    public final int countHave() {
        this.lock.lock();
        try {
            return this.bitmask.cardinality();
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Without cached, this is total minus set bits, so 10 pieces with 7 set gives 3. With cached,
     * a copy is combined with it by or, leaving bitmask unchanged.
     */
    public int remaining() {
        this.lock.lock();
        BitSet copy;
        try {
            if (this.cached == null) {
                int total = this.totalPieces;
                int have = this.bitmask.cardinality();
                return total - have;
            }
            // ReentrantLock lets the thread that holds it lock again; each lock call here is
            // paired with its own unlock.
            this.lock.lock();
            try {
                copy = (BitSet) this.bitmask.clone();
            }
            finally {
                this.lock.unlock();
            }
            // With 10 pieces, bitmask {0,1} and cached {1,2}, the union holds 3 bits, so 7 pieces
            // remain.
            copy.or(this.cached);
            return this.totalPieces - copy.cardinality();
        }
        finally {
            this.lock.unlock();
        }
    }

    public final void checkIndex(final int index) {
        if (index < 0 || index >= this.totalPieces) {
            // For 10 pieces the valid indexes are 0 to 9; index 10 throws with a message expecting
            // 0..9.
            throw new RuntimeException("Illegal piece index: " + index + ", expected 0.." + (this.totalPieces - 1));
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataBitfield)) {
            return false;
        }
        if (this.totalPieces != ((DataBitfield)other).totalPieces) {
            return false;
        }
        return this.bitmask.equals(((DataBitfield)other).bitmask);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.totalPieces);
        return result * 31 + this.bitmask.hashCode();
    }

    @Override
    public String toString() {
        return "DataBitfield(piecesTotal=" + this.totalPieces + ", bitmask=" + this.bitmask + ")";
    }
}
