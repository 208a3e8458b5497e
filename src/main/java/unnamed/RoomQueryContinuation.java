/*
 * One suspend lambda class whose caseIndex picks one of twelve bodies: database reads and updates
 * on a SQLiteConnection, stepping a bound SQLiteStatement, and simple tests on a State,
 * ServiceState or Phase. invoke(v1, v2) casts v1 to the type its case expects, create makes a new
 * instance with the same caseIndex and binds v1 in boundArg, and invokeSuspend runs the chosen
 * body without suspending. Every body first rethrows a failed resume result, so a failure passed
 * in never reaches the query. Statements prepared here are closed in finally blocks, even when
 * reading throws.
 */
package unnamed;

import androidx.datastore.core.Final;
import androidx.datastore.core.State;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RoomQueryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Input bound by create; its runtime type depends on caseIndex: connection, statement, State,
     * Registry, ServiceState or Phase.
     */
    public Object boundArg;
    /**
     * Selects the body; 0 to 10 have their own branches and any other value takes the default
     * branch, whose copies are created with index 11.
     */
    public final int caseIndex;


    public RoomQueryContinuation(
            int arity,
            Continuation continuation,
            int caseIndex
    ) {
        // arity goes to SuspendLambda; create always passes 2.
        super(arity, continuation);
        this.caseIndex = caseIndex;
    }

    @Override
    public Object invoke(Object v1, Object v2) {
        switch (caseIndex) {
            case 0 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                // create builds a fresh instance, so this object acts as a template and its own
                // boundArg is left untouched.
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 1 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 2 -> {
                State argument = (State) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 3 -> {
                Registry argument = (Registry) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                body.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 4 -> {
                ServiceState argument = (ServiceState) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 5 -> {
                Phase argument = (Phase) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 6 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            case 7 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                body.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 8 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                body.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 9 -> {
                SQLiteConnection argument = (SQLiteConnection) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                body.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            case 10 -> {
                SQLiteStatement argument = (SQLiteStatement) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
            default -> {
                SQLiteStatement argument = (SQLiteStatement) v1;
                Continuation completion = (Continuation) v2;
                RoomQueryContinuation body = (RoomQueryContinuation) create(completion, argument);
                return body.invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    /**
     * Returns a new lambda with arity 2, the given completion and the same caseIndex, except that
     * any index outside 0 to 10 becomes 11; value is stored unchecked and only cast in
     * invokeSuspend.
     */
    public Continuation create(Continuation completion, Object value) {
        switch (caseIndex) {
            case 0 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 0);
                cont.boundArg = value;
                return cont;
            }
            case 1 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 1);
                cont.boundArg = value;
                return cont;
            }
            case 2 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 2);
                cont.boundArg = value;
                return cont;
            }
            case 3 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 3);
                cont.boundArg = value;
                return cont;
            }
            case 4 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 4);
                cont.boundArg = value;
                return cont;
            }
            case 5 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 5);
                cont.boundArg = value;
                return cont;
            }
            case 6 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 6);
                cont.boundArg = value;
                return cont;
            }
            case 7 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 7);
                cont.boundArg = value;
                return cont;
            }
            case 8 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 8);
                cont.boundArg = value;
                return cont;
            }
            case 9 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 9);
                cont.boundArg = value;
                return cont;
            }
            case 10 -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 10);
                cont.boundArg = value;
                return cont;
            }
            default -> {
                RoomQueryContinuation cont = new RoomQueryContinuation(2, completion, 11);
                cont.boundArg = value;
                return cont;
            }
        }
    }

    @Override
    public Object invokeSuspend(Object $result) {
        switch (caseIndex) {
            case 0 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // Picks random rows from Address; the LIMIT placeholder is bound below.
                SQLiteStatement st = it.prepare("SELECT * FROM Address ORDER BY RANDOM() LIMIT ?");
                try {
                    ArrayList<PeerAddress> addresses = null;
                    // SQLite parameters are numbered from 1, so this caps the result at 25 rows.
                    st.bindLong(1, 25L);

                    // Column positions are looked up by name once; a missing column throws before
                    // any row is read.
                    int _cursorIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(st, "index");
                    int _cursorIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(st, "address");
                    int _cursorIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(st, "port");
                    addresses = new ArrayList<>();
                    // step returns false when rows run out, so an empty table gives an empty list,
                    // never null.
                    while (st.step()) {
                        int _tmpIndex;
                        _tmpIndex = (int) st.getLong(_cursorIndexOfIndex);
                        byte[] _tmpAddress;
                        _tmpAddress = st.getBlob(_cursorIndexOfAddress);
                        int _tmpPort;
                        // Integer columns are read as long and narrowed with a cast, so values
                        // outside int range would wrap.
                        _tmpPort = (int) st.getLong(_cursorIndexOfPort);
                        PeerAddress _item;
                        // Constructor order is address blob, then index, then port.
                        _item = new PeerAddress(_tmpAddress, _tmpIndex, _tmpPort);
                        addresses.add(_item);
                    }
                    return addresses;
                } finally {
                    // Runs on both the normal return and any exception, so the statement is never
                    // left open.
                    st.close();
                }
            }
            case 1 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // No ORDER BY, so rows come back in whatever order SQLite produces.
                String strSql = "SELECT * FROM Bookmark ";
                SQLiteStatement st = it.prepare(strSql);
                try {
                    ArrayList<Bookmark> result = null;


                    int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(st, "id");
                    int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(st, "url");
                    int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(st, "title");
                    int _cursorIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(st, "icon");
                    result = new ArrayList<>();
                    while (st.step()) {
                        Bookmark _item;
                        long _tmpId;
                        _tmpId = st.getLong(_cursorIndexOfId);

                        String _tmpUrl;
                        _tmpUrl = st.getText(_cursorIndexOfUrl);

                        String _tmpTitle;
                        _tmpTitle = st.getText(_cursorIndexOfTitle);

                        byte[] _tmpIcon;
                        // icon is the only column checked for NULL: SQL NULL becomes a null array,
                        // not an empty one.
                        if ((st.isNull(_cursorIndexOfIcon))) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = st.getBlob(_cursorIndexOfIcon);
                        }
                        _item = new Bookmark(_tmpId, _tmpUrl, _tmpTitle, _tmpIcon);
                        result.add(_item);
                    }
                    return result;
                } finally {
                    st.close();
                }
            }
            case 2 -> {
                State it = (State) boundArg;
                tv.throwOnFailure($result);
                // Returns true for any state that is not Final.
                return !(it instanceof Final);
            }
            case 3 -> {
                Registry it = (Registry) boundArg;
                tv.throwOnFailure($result);
                it.register(Event.C);
                it.register(Event.E);
                it.register(Event.D);
                return Unit.INSTANCE;
            }
            // Returns a boxed Boolean: true only when the bound state is the ShutDown constant.
            case 4 -> {
                ServiceState it = (ServiceState) boundArg;
                tv.throwOnFailure($result);
                return it == ServiceState.ShutDown;
            }
            case 5 -> {
                Phase it = (Phase) boundArg;
                tv.throwOnFailure($result);
                // True for every phase except START.
                return it != Phase.START;
            }
            case 6 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // Asks whether any Task row has active = 1 without loading the rows themselves.
                String strSql = "SELECT EXISTS (SELECT * FROM Task WHERE active = 1)";
                SQLiteStatement st = it.prepare(strSql);
                boolean exists = false;
                try {
                    // EXISTS yields one row holding 0 or 1. exists stays false if no row comes back.
                    if (st.step() && (int) st.getLong(0) != 0) {
                        exists = true;
                    }
                } finally {
                    st.close();
                }
                return exists;
            }
            case 7 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // Clears the active flag on every Task row; one step runs the update and its
                // boolean is ignored.
                String strSql = "UPDATE Task SET active = 0";
                SQLiteStatement st = it.prepare(strSql);
                try {
                    st.step();
                } finally {
                    st.close();
                }
                return Unit.INSTANCE;
            }
            case 8 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // Removes only rows where both flags are 0; active or finished tasks stay.
                String strSql = "DELETE FROM Task WHERE active = 0 AND finished = 0";
                SQLiteStatement st = it.prepare(strSql);
                try {
                    st.step();
                } finally {
                    st.close();
                }
                return Unit.INSTANCE;
            }
            case 9 -> {
                SQLiteConnection it = (SQLiteConnection) boundArg;
                tv.throwOnFailure($result);
                // Removes every Task row with no condition.
                String strSql = "DELETE FROM Task";
                SQLiteStatement st = it.prepare(strSql);
                try {
                    st.step();
                } finally {
                    st.close();
                }
                return Unit.INSTANCE;
            }
            case 10 -> {
                SQLiteStatement it = (SQLiteStatement) boundArg;
                tv.throwOnFailure($result);
                // Advances the caller's statement by one row and returns whether a row is now
                // available; the statement stays open, so its owner must close it.
                return it.step();
            }
            default -> {
                // Here the failure check runs before the cast, so a failed result is rethrown even
                // when boundArg has the wrong type.
                tv.throwOnFailure($result);
                SQLiteStatement it = (SQLiteStatement) boundArg;
                // Collects column 0 of each remaining row as an int; rows already stepped past are
                // not included, and the statement is left open.
                List<Integer> values = CollectionsKt.createListBuilder();
                int idColumn = 0;
                while (it.step()) {
                    int intValue = (int) it.getLong(idColumn);
                    values.add(Integer.valueOf(intValue));
                }
                // The built list keeps row order and is empty when no rows remain.
                return CollectionsKt.build(values);
            }
        }
    }
}
