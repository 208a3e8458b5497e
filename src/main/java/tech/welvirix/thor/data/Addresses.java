/*
 * Room database base for peer socket addresses, with the DAO supplied by a subclass through
 * getAddressDao. insertAddress turns an InetSocketAddress into a PeerAddress row and runs an
 * InsertQuery through tv.performSuspending. loadAddresses runs a blocking query on the DAO's
 * database and rebuilds each row into an InetSocketAddress. clearAllTables empties the Address
 * table.
 */
package tech.welvirix.thor.data;

import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.room.RoomDatabase;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.random.Random;
import unnamed.AddressDao;
import unnamed.InsertQuery;
import unnamed.PeerAddress;
import unnamed.RoomQueryContinuation;
import unnamed.ThrowHelpers;
import unnamed.tv;

public abstract class Addresses extends RoomDatabase {


    public abstract AddressDao getAddressDao();


    public final Object insertAddress(
            InetSocketAddress address, Continuation $completion) {
        // Each row stores a random key next to the raw address bytes and the port.
        int nonce = Random.Default.nextInt();
        AddressDao dao = getAddressDao();
        // An unresolved InetSocketAddress has no InetAddress, so address.getAddress() is null here
        // and the chained call throws NullPointerException. A resolved one gives 4 raw bytes for
        // IPv4 or 16 for IPv6.
        PeerAddress entry = new PeerAddress(Objects.requireNonNull(address.getAddress().getAddress()),
                nonce, address.getPort());
        RoomDatabase database = dao.db;
        Object result = tv.performSuspending(new InsertQuery(dao, entry, null, 1), database, false, true, $completion);
        // Callers only ever see unit or the suspend marker.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unused")
    public final Object loadAddresses(int limit, Continuation<? super List<InetSocketAddress>> $completion) {
        List<InetSocketAddress> res = new ArrayList<>();
        RoomDatabase database = getAddressDao().db;
        RoomQueryContinuation query = new RoomQueryContinuation(2, null, 0);
        // Reads are refused on the main thread: there ThrowHelpers.throwIllegalState throws with the
        // message.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // InetAddress.getByAddress throws UnknownHostException for a byte array that is
            // neither 4 nor 16 long. Such a row is logged and dropped, and the rest of the rows
            // still load.
            for (PeerAddress addr : (List<PeerAddress>) tv.performBlocking(query, database, true, false)) {
                try {
                    res.add(new InetSocketAddress(InetAddress.getByAddress(addr.address),
                            addr.port));
                } catch (Throwable e) {
                    Log.e("Addresses", e.getLocalizedMessage(), e);
                }
            }
            // The list is returned directly without suspending. An empty table gives an empty
            // list.
            return res;
        }
        ThrowHelpers.throwIllegalState("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        return null;
    }

    @Override
    public void clearAllTables() {
        // Only the Address table is cleared. This matches the single table name that the
        // subclass's invalidation tracker watches.
        performClear(false, "Address");
    }
}
