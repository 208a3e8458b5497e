/*
 * Room database base for bookmarks that declares the BookmarkDao getter and clears only the
 * Bookmark table.
 */
package tech.welvirix.thor.data;

import androidx.room.RoomDatabase;
import unnamed.BookmarkDao;

public abstract class Bookmarks extends RoomDatabase {

    public abstract BookmarkDao getBookmarkDao();

    @Override
    public void clearAllTables() {
        performClear(false, "Bookmark");
    }
}
