/*
 * Concrete Room database for bookmarks. It answers the metadata RoomDatabase asks a subclass for:
 * invalidation tracker, open delegate, auto-migration specs, auto-migrations and type converters.
 * It also serves a single BookmarkDao that is built on first use.
 */
package tech.welvirix.thor.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import unnamed.DaoFactory;

import unnamed.BookmarkDao;
import unnamed.RoomSchemaDelegate;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Bookmarks_Impl extends Bookmarks {
    // Kotlin's lazy runs DaoFactory(7, this) once, on the first getBookmarkDao call. Every later
    // call gets that same BookmarkDao.
    public final Lazy _bookmarkDao = LazyKt.lazy(new DaoFactory(7, this));

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap tableMap = new LinkedHashMap<>();
        LinkedHashMap viewMap = new LinkedHashMap<>();
        // Only the Bookmark table is watched, and the two empty maps add no table aliases and no
        // views.
        return new InvalidationTracker(this, tableMap, viewMap, "Bookmark");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        // Each call returns a new RoomSchemaDelegate over this database.
        return new RoomSchemaDelegate(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecClasses() {
        return new LinkedHashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverterClasses() {
        final Map _typeConverters = new LinkedHashMap<>();
        // BookmarkDao is mapped to an empty list, so it needs no type converters.
        _typeConverters.put(Reflection.getOrCreateKotlinClass(BookmarkDao.class), CollectionsKt.emptyList());
        return _typeConverters;
    }

    @Override
    public final List createAutoMigrations(Map autoMigrationSpecs) {
        final List _autoMigrations = new ArrayList<>();
        // A fresh empty list: this schema declares no auto-migrations.
        return _autoMigrations;
    }

    @Override
    public final BookmarkDao getBookmarkDao() {
        return (BookmarkDao) _bookmarkDao.getValue();
    }
}
