/*
 * Implements the tab database over a single SQLite table named Tab. f builds the open callback
 * that creates the Tab table and a room_master_table row, checks the live Tab schema against the
 * expected columns, and receives the opened database. getTabDao hands out one shared TabDao_Impl
 * bound to this instance, and d deletes every Tab row before checkpointing the write-ahead log.
 */
package threads.thor.core.tabs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.TabDao;
import dao.TabDao_Impl;

import n5.e_2;

import y0.g_2;
import y0.o;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TabsDatabase_Impl extends TabsDatabase {
    // Volatile so that getTabDao's unsynchronized first read sees either null or a fully
    // constructed DAO.
    public volatile TabDao_Impl tabDao;

    @Override
    public void d() {
        super.a();
        final c1.b_2 _db = super.i().V();
        try {
            // The DELETE runs between super.c() and super.r(). super.g() sits in the finally
            // block, so it still runs if the DELETE throws.
            super.c();
            _db.g("DELETE FROM `Tab`");
            super.r();
        } finally {
            super.g();
            // A FULL checkpoint copies the write-ahead log back into the main database file. The
            // returned cursor is closed immediately because only the side effect is wanted.
            _db.a0("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.z()) {
                _db.g("VACUUM");
            }
        }
    }

    @Override
    public g_2 e() {
        final HashMap _shadowTablesMap = new HashMap(0);
        final HashMap _viewTables = new HashMap(0);
        // Both maps are empty, so "Tab" is the only table named.
        return new g_2(this, _shadowTablesMap, _viewTables, "Tab");
    }

    @Override
    public c1.c f(final y0.b_2 config) {
        final o _openCallback = new o(config, new o.a_2(1) {
            @Override
            public void a(final d1.c _db) {
                // Only idx and selected are NOT NULL; uri, title and bitmap may hold null. idx is
                // the AUTOINCREMENT primary key.
                _db.g("CREATE TABLE IF NOT EXISTS `Tab` (`uri` TEXT, `title` TEXT, `bitmap` BLOB, `idx` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `selected` INTEGER NOT NULL)");
                _db.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row, so reopening overwrites
                // it instead of adding duplicates.
                _db.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0bd6b5d60d920925907c2ef0e4982cf4')");
            }

            @Override
            public void b(final d1.c _db) {
                _db.g("DROP TABLE IF EXISTS `Tab`");
                final List _callbacks = TabsDatabase_Impl.this.g;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        TabsDatabase_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public void c(final d1.c _db) {
                final List _callbacks = TabsDatabase_Impl.this.g;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        TabsDatabase_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public void d(final d1.c _db) {
                // The opened database is stored before n and the callbacks run, so they observe it
                // already set.
                TabsDatabase_Impl.this.a = _db;
                TabsDatabase_Impl.this.n(_db);
                final List _callbacks = TabsDatabase_Impl.this.g;
                // The callback list may be null, in which case no callback is notified.
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        TabsDatabase_Impl.this.g.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void e() {
                // empty
            }

            @Override
            public void f(final d1.c _db) {
                a1.a_2.q(_db);
            }

            @Override
            public o.b_2 g(final d1.c _db) {
                // Each entry's boolean and following integer mirror the CREATE statement. Only idx
                // and selected pass true, and only idx passes 1, matching its primary key.
                final HashMap _columnsTab = new HashMap(5);
                _columnsTab.put("uri", new a1.b_2.a_2("uri", "TEXT", false, 0, null, 1));
                _columnsTab.put("title", new a1.b_2.a_2("title", "TEXT", false, 0, null, 1));
                _columnsTab.put("bitmap", new a1.b_2.a_2("bitmap", "BLOB", false, 0, null, 1));
                _columnsTab.put("idx", new a1.b_2.a_2("idx", "INTEGER", true, 1, null, 1));
                _columnsTab.put("selected", new a1.b_2.a_2("selected", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysTab = new HashSet(0);
                final HashSet _indicesTab = new HashSet(0);
                final a1.b_2 _infoTab = new a1.b_2("Tab", _columnsTab, _foreignKeysTab, _indicesTab);
                final a1.b_2 _existingTab = a1.b_2.a(_db, "Tab");
                // On any difference, the failed result's message prints the expected and found
                // table info side by side.
                if (!_infoTab.equals(_existingTab)) {
                    return new o.b_2("Tab(threads.thor.core.tabs.Tab).\n"
                            + " Expected:\n" + _infoTab + "\n"
                            + " Found:\n" + _existingTab, false);
                }
                return new o.b_2(null, true);
            }
        }, "0bd6b5d60d920925907c2ef0e4982cf4", "9311c9a57778c0a4d185859f379d06e9");
        final c1.c.b_2.a_2 _builder = c1.c.b_2.a(config.a);
        _builder.b = config.b;
        // Attaching the open callback here is what lets config.c.b receive it through the built
        // configuration.
        _builder.c = _openCallback;
        final c1.c.b_2 build = _builder.a();
        final c1.c _helper = config.c.b(build);
        return _helper;
    }

    @Override
    public List<z0.a_2> h(final LinkedHashMap autoMigrationSpecsMap) {
        // Always returns an empty list and ignores the map it is given.
        return Arrays.asList(new z0.a_2[0]);
    }

    @Override
    public Set<Class<? extends e_2>> j() {
        final Set<Class<? extends e_2>> _autoMigrationSpecsSet = new HashSet<>();
        // A new empty set is returned on each call.
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> k() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // TabDao is the only key, mapped to an empty list.
        _typeConvertersMap.put(TabDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    // Creates the DAO lazily, once, with double-checked locking.
    @Override
    public TabDao getTabDao() {
        if (tabDao != null) {
            return tabDao;
        } else {
            synchronized (this) {
                if (tabDao == null) {
                    tabDao = new TabDao_Impl(this);
                }
                return tabDao;
            }
        }
    }
}
