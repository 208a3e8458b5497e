package unnamed;

/**
 * A read-only snapshot layered over a parent ou1. It reports readObserver and no write observer,
 * and answers true for f. It refuses any state write and any nested k or l call. c closes it once
 * and calls the parent's l.
 */
public final class ReadOnlySnapshot extends ou1 {
    public final hd0 readObserver;
    public final ou1 parent;

    public ReadOnlySnapshot(
            long id,
            vu1 invalid,
            hd0 readObserver,
            ou1 parent) {
        super(id, invalid);
        this.readObserver = readObserver;
        this.parent = parent;
        // The parent's k is called at construction. c later calls parent.l once, pairing with this
        // call.
        parent.k();
    }

    @Override
    public final hd0 e() {
        return this.readObserver;
    }

    @Override
    public final hd0 i() {
        return null;
    }

    @Override
    public final boolean f() {
        return true;
    }

    @Override
    public final void m() {
    }

    @Override
    public final void c() {
        ou1 parentSnapshot = this.parent;
        // After the first close, field c is true and later calls return at once.
        if (this.c) {
            return;
        }
        // When field b no longer equals parent.g(), a() runs before the parent is notified.
        if (this.b != parentSnapshot.g()) {
            a();
        }
        parentSnapshot.l();
        this.c = true;
        // o() runs while holding the lock on xu1.c.
        synchronized (xu1.c) {
            o();
        }
    }

    @Override
    public final void k() {
        // Both k and l call kv1.n and then throw, so these calls never return normally on a
        // read-only snapshot.
        kv1.n();
        throw null;
    }

    @Override
    public final void l() {
        kv1.n();
        throw null;
    }

    @Override
    public final void n(yw1 stateObject) {
        cn1 ignored = xu1.a;
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public final ou1 u(hd0 observer) {
        // The new snapshot reuses fields b and a and the same parent. Its observer comes from
        // xu1.k with the given observer, this readObserver and true. Its constructor calls the
        // parent's k again.
        return new ReadOnlySnapshot(this.b, this.a, xu1.k(observer, this.readObserver, true), this.parent);
    }
}
