package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks which of totalPieces pieces are present. Every read of bitmask happens under lock.
 */
public final class DataBitfield {

    public final int totalPieces;
    public final yh bitmask;
    public final ReentrantLock lock;
    public volatile yh cached;

    public DataBitfield(final int totalPieces, final yh bitfield) {
        this.totalPieces = totalPieces;
        this.bitmask = bitfield;
        this.lock = new ReentrantLock();
    }

    public gx checkPiece(final int index) {
        ReentrantLock reentrantLock = this.lock;
        this.lock.lock();
        try {
            this.checkIndex(index);
            // A set bit yields COMPLETE_VERIFIED and a clear bit yields INCOMPLETE. An index
            // outside 0..totalPieces-1 throws first.
            boolean bl = this.bitmask.c(index);
            int n = !bl ? 1 : 0;
            gx verified = n != 0 ? gx.INCOMPLETE : gx.COMPLETE_VERIFIED;
            return verified;
        }
        finally {
            reentrantLock.unlock();
        }
    }

    public final int countHave() {
        ReentrantLock reentrantLock = this.lock;
        this.lock.lock();
        try {
            int n = this.bitmask.a();
            return n;
        }
        finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Without cached, this is total minus set bits, so 10 pieces with 7 set gives 3. With cached,
     * a copy is combined through d, leaving bitmask unchanged.
     */
    public int remaining() {
        ReentrantLock reentrantLock = this.lock;
        this.lock.lock();
        yh copy;
        try {
            if (this.cached == null) {
                int total = this.totalPieces;
                int have = this.bitmask.a();
                return total - have;
            }
            ReentrantLock reentrantLock2 = this.lock;
            // ReentrantLock lets the holding thread lock again, so this nested lock cannot block.
            reentrantLock2.lock();
            try {
                copy = this.bitmask.b();
            }
            finally {
                reentrantLock2.unlock();
            }
            yh cached = this.cached;
            copy.d(cached);
            int n = this.totalPieces;
            int n2 = copy.a();
            return n - n2;
        }
        finally {
            reentrantLock.unlock();
        }
    }

    public final void checkIndex(final int index) {
        if (index < 0 || index >= this.totalPieces) {
            // The message shows the valid range; for 10 pieces it ends "0..9".
            throw new RuntimeException("Illegal piece index: " + index + ", expected 0.." + (this.totalPieces - 1));
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only totalPieces and bitmask; lock and cached are ignored.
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
        int n2 = result * 31;
        yh mask = this.bitmask;
        return n2 + mask.hashCode();
    }

    @Override
    public String toString() {
        return "DataBitfield(piecesTotal=" + this.totalPieces + ", bitmask=" + this.bitmask + ")";
    }
}
