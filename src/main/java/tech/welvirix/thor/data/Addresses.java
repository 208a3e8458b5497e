package tech.welvirix.thor.data;

import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.StateHolder;
import unnamed.cl1;
import unnamed.g;
import unnamed.hw;
import unnamed.ny;
import unnamed.p92;
import unnamed.qh1;
import unnamed.r3;
import unnamed.rd;
import unnamed.tv;
import unnamed.u3;
import unnamed.w50;
import unnamed.wv;
import unnamed.xu;
import unnamed.yu;
import unnamed.z2;

/**
 * Database of peer socket addresses. Subclasses supply the DAO that both methods go through.
 */
public abstract class Addresses extends cl1 {


    public abstract StateHolder getAddressDao();


    public final Object insertAddress(
            InetSocketAddress address, xu $completion) {
        // Each row stores the value from qh1.i next to the raw address bytes and the port.
        int nonce = qh1.i.d();
        StateHolder dao = getAddressDao();
        r3 entry = new r3(Objects.requireNonNull(address.getAddress().getAddress()),
                nonce, address.getPort());
        cl1 database = dao.a;
        Object result = tv.R($completion, new g(dao, entry, null, 1), database, false, true);
        p92 unit = p92.a;
        hw suspended = hw.COROUTINE_SUSPENDED;
        // Any result other than COROUTINE_SUSPENDED becomes unit, so callers only ever see unit or
        // the suspend marker.
        if (result != suspended) {
            result = unit;
        }
        if (result == suspended) {
            return result;
        }
        return unit;
    }

    @SuppressWarnings("unused")
    public final Object loadAddresses(int limit, yu $completion) {
        List<InetSocketAddress> res = new ArrayList<>();
        cl1 database = getAddressDao().a;
        u3 query = new u3(2, null, 0);
        // Reads are refused on the main thread. In that case rd.s reports the message and null is
        // returned.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            wv current = (wv) database.f.get();
            w50 empty = w50.h;
            wv context = current == null ? empty : current;
            g transaction = new g(context, database, query, null, 9);
            // Clears this thread's interrupt flag before the blocking read below.
            Thread.interrupted();
            for (r3 addr : (List<r3>) ny.I(empty, new z2(transaction, null, 6))) {
                // InetAddress.getByAddress accepts only 4 or 16 bytes. Other rows are logged and
                // skipped, so the rest still load.
                try {
                    res.add(new InetSocketAddress(InetAddress.getByAddress(addr.b),
                            addr.c));
                } catch (Throwable e) {
                    Log.e("Addresses", e.getLocalizedMessage(), e);
                }
            }
            return res;
        }
        rd.s("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        return null;
    }
}
