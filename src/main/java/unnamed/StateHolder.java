package unnamed;

import androidx.room.RoomDatabase;

/**
 * Each holder owns its own ViewCache; outerHost is fixed at construction.
 */
public final class StateHolder {
    public final ViewCache cache = new ViewCache(0);

    public StateHolder(RoomDatabase outerHost) {
        this.outerHost = outerHost;
    }

    public final RoomDatabase outerHost;
}
