package unnamed;

import androidx.room.RoomDatabase;

/**
 * The Address table's DAO: its database and its insert adapter.
 */
public final class AddressDao {
    public final EntityInserter inserter = new EntityInserter(0);

    public AddressDao(RoomDatabase db) {
        this.db = db;
    }

    public final RoomDatabase db;
}
