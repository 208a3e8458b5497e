/*
 * Concrete Room database for peer addresses. It answers the metadata RoomDatabase asks a subclass
 * for: invalidation tracker, open delegate, auto-migration specs, auto-migrations and type
 * converters. It also serves a single AddressDao that is built on first use.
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

import unnamed.AddressDao;
import unnamed.RoomSchemaDelegate;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Addresses_Impl extends Addresses {
    // Kotlin's lazy runs DaoFactory(1, this) once, on the first getAddressDao call. Every later
    // call gets that same AddressDao.
    public final Lazy _addressDao = LazyKt.lazy(new DaoFactory(1, this));

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap tableMap = new LinkedHashMap<>();
        LinkedHashMap viewMap = new LinkedHashMap<>();
        // Only the Address table is watched, and the two empty maps add no table aliases and no
        // views.
        return new InvalidationTracker(this, tableMap, viewMap, "Address");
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
        // AddressDao is mapped to an empty list, so it needs no type converters.
        _typeConverters.put(Reflection.getOrCreateKotlinClass(AddressDao.class), CollectionsKt.emptyList());
        return _typeConverters;
    }

    @Override
    public final List createAutoMigrations(Map autoMigrationSpecs) {
        final List _autoMigrations = new ArrayList<>();
        // A fresh empty list: this schema declares no auto-migrations.
        return _autoMigrations;
    }

    @Override
    public final AddressDao getAddressDao() {
        return (AddressDao) _addressDao.getValue();
    }
}
