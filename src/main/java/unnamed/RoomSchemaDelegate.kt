/*
 * Provides Room's open-time hooks for three separate single-table databases, chosen by which
 * generated database class is passed to a constructor. The private constructor stores a variant
 * number of 0, 1 or 2, and every override branches on it, so one instance always creates, drops
 * and validates the same table. createAllTables sets up a new file, dropAllTables clears it,
 * onPreMigrate runs before migrations, onValidateSchema compares the file with the expected shape
 * and onOpen runs on a ready connection. All three schemas report version 1 to the base class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import tech.welvirix.thor.data.Addresses_Impl
import tech.welvirix.thor.data.Bookmarks_Impl
import tech.welvirix.thor.data.Tasks_Impl

/**
 * Each instance is tied to one database object and one variant for its whole life. Only the three
 * public constructors can build it, so variant is never outside 0 to 2.
 */
class RoomSchemaDelegate private constructor(
    @JvmField val variant: Int,
    @JvmField val database: androidx.room.RoomDatabase,
    identityHash: String,
    legacyHash: String
) : RoomOpenDelegate(1, identityHash, legacyHash) {

    /**
     * The first hash must equal the one written into room_master_table in createAllTables. A
     * schema change means updating both.
     */
    constructor(impl: Addresses_Impl) : this(
        0,
        impl,
        "6049d52865bebf618851560bb4e5c6ac",
        "4870a41d5e09cff8d33b18123edfa5c8"
    )

    /**
     * The same rule applies here: this first hash must match the literal written in branch 1 of
     * createAllTables.
     */
    constructor(impl: Bookmarks_Impl) : this(
        1,
        impl,
        "b3e0c24b115e1d99f15de9ceb3755ba4",
        "084eb73751f836dc060b7aa24c5b74ea"
    )

    /**
     * Variant 2 reaches the else branch of every override, so the Task schema is the fallback for
     * any value other than 0 or 1.
     */
    constructor(impl: Tasks_Impl) : this(
        2,
        impl,
        "96686de8fa68a691ed7e9460a400e222",
        "dc800605c15f0fafc2c8bdeaa43360e6"
    )

    /**
     * Creates the entity table first, then the metadata table and its single row. A fresh file
     * therefore holds both the data table and the identity hash that Room checks on later opens.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        when (variant) {
            0 -> {
                // Addresses
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Address` (`index` INTEGER NOT NULL, `address` BLOB NOT NULL, `port` INTEGER NOT NULL, PRIMARY KEY(`index`))"
                )
                // IF NOT EXISTS lets createAllTables run again on an existing file without
                // failing.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // id is the primary key, so REPLACE with a fixed id keeps exactly one metadata
                // row. Running this again overwrites the hash instead of adding a second row.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6049d52865bebf618851560bb4e5c6ac')"
                )
            }

            1 -> {
                // Bookmarks
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` BLOB)"
                )
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // This literal must equal the first hash given to the Bookmarks constructor, or
                // the stored identity will not match the delegate.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3e0c24b115e1d99f15de9ceb3755ba4')"
                )
            }

            else -> {
                // Tasks
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `name` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `uri` TEXT NOT NULL, `size` INTEGER NOT NULL, `work` TEXT, `active` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `progress` REAL NOT NULL)"
                )
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // Same pairing as the other branches: this literal must equal the first hash in
                // the Tasks constructor.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96686de8fa68a691ed7e9460a400e222')"
                )
            }
        }
    }

    /**
     * Drops only this variant's entity table and leaves room_master_table in place. IF EXISTS
     * makes the call a no-op when the table was never created.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        when (variant) {
            0 -> connection.execSQL("DROP TABLE IF EXISTS `Address`")
            1 -> connection.execSQL("DROP TABLE IF EXISTS `Bookmark`")
            else -> connection.execSQL("DROP TABLE IF EXISTS `Task`")
        }
    }

    override fun onOpen(connection: SQLiteConnection) {
        // Hands the open connection to the database's invalidation tracker so it can set up change
        // tracking on this connection.
        database.invalidationTracker.internalInit(connection)
    }

    /**
     * No extra work is needed after creation or after migration, so both hooks are empty.
     */
    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears Room's FTS sync triggers before any migration step runs.
        dropFtsSyncTriggers(connection)
    }

    /**
     * Builds the expected table shape and compares it with what TableInfo.read finds in the open database.
     * The first mismatch returns a failure carrying both descriptions, and success is returned
     * only after the table for this variant matches.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Only one table is checked per instance. The other two schemas belong to other database
        // files and are never read here.
        when (variant) {
            0 -> {
                // Address -> Entity: Address
                val _columnsAddress = LinkedHashMap<String, TableInfo.Column>()
                // The fourth argument is 1 only for the primary-key column, matching PRIMARY KEY
                // in createAllTables. The boolean mirrors NOT NULL.
                _columnsAddress.put(
                    "index",
                    TableInfo.Column("index", "INTEGER", true, 1, null, 1)
                )
                _columnsAddress.put(
                    "address",
                    TableInfo.Column("address", "BLOB", true, 0, null, 1)
                )
                _columnsAddress.put(
                    "port",
                    TableInfo.Column("port", "INTEGER", true, 0, null, 1)
                )
                // Empty sets state that the table should have no foreign keys and no indices.
                val _foreignKeysAddress = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesAddress = LinkedHashSet<TableInfo.Index>()
                val _infoAddress =
                    TableInfo("Address", _columnsAddress, _foreignKeysAddress, _indicesAddress)
                // Reads the live table's columns, foreign keys and indices from the connection, in
                // the same form as the expected TableInfo.
                val _existingAddress =
                    TableInfo.read(connection, "Address")
                // For example, if the file's port column were nullable, its Column would differ in
                // notNull, so the infos are unequal and a failure is returned.
                if (_infoAddress != _existingAddress) {
                    // The message names the entity class and prints both descriptions, so a
                    // mismatch shows exactly which column or key differs.
                    return RoomOpenDelegate.ValidationResult(
                        expectedFoundMsg = "Address(tech.welvirix.thor.data.Address).\n" +
                                " Expected:\n" + _infoAddress + "\n" +
                                " Found:\n" + _existingAddress,
                        isValid = false
                    )
                }
            }

            1 -> {
                // Bookmark -> Entity: Bookmark
                val _columnsBookmark = LinkedHashMap<String, TableInfo.Column>()
                _columnsBookmark.put(
                    "id",
                    TableInfo.Column("id", "INTEGER", true, 1, null, 1)
                )
                _columnsBookmark.put(
                    "url",
                    TableInfo.Column("url", "TEXT", true, 0, null, 1)
                )
                _columnsBookmark.put(
                    "title",
                    TableInfo.Column("title", "TEXT", true, 0, null, 1)
                )
                // icon is the only Bookmark column passed false, which matches the missing NOT
                // NULL on `icon` in createAllTables.
                _columnsBookmark.put(
                    "icon",
                    TableInfo.Column("icon", "BLOB", false, 0, null, 1)
                )
                val _foreignKeysBookmark = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesBookmark = LinkedHashSet<TableInfo.Index>()
                val _infoBookmark =
                    TableInfo(
                        "Bookmark",
                        _columnsBookmark,
                        _foreignKeysBookmark,
                        _indicesBookmark
                    )
                val _existingBookmark =
                    TableInfo.read(connection, "Bookmark")
                // A difference in any of the four Bookmark columns, such as url stored without NOT
                // NULL, ends validation here.
                if (_infoBookmark != _existingBookmark) {
                    return RoomOpenDelegate.ValidationResult(
                        expectedFoundMsg = "Bookmark(tech.welvirix.thor.data.Bookmark).\n" +
                                " Expected:\n" + _infoBookmark + "\n" +
                                " Found:\n" + _existingBookmark,
                        isValid = false
                    )
                }
            }

            else -> {
                // Task -> Entity: Task
                val _columnsTask = LinkedHashMap<String, TableInfo.Column>()
                // id sits at primary-key position 1 and the other nine columns at 0. The order of
                // the puts does not affect equality, because map equality compares entries by
                // name.
                _columnsTask.put(
                    "id",
                    TableInfo.Column("id", "INTEGER", true, 1, null, 1)
                )
                _columnsTask.put(
                    "pid",
                    TableInfo.Column("pid", "INTEGER", true, 0, null, 1)
                )
                _columnsTask.put(
                    "name",
                    TableInfo.Column("name", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "mimeType",
                    TableInfo.Column("mimeType", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "uri",
                    TableInfo.Column("uri", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "size",
                    TableInfo.Column("size", "INTEGER", true, 0, null, 1)
                )
                // work is the only nullable Task column, which matches its bare TEXT declaration
                // in createAllTables.
                _columnsTask.put(
                    "work",
                    TableInfo.Column("work", "TEXT", false, 0, null, 1)
                )
                _columnsTask.put(
                    "active",
                    TableInfo.Column("active", "INTEGER", true, 0, null, 1)
                )
                _columnsTask.put(
                    "finished",
                    TableInfo.Column("finished", "INTEGER", true, 0, null, 1)
                )
                // The type string must be REAL to match the column type declared for progress.
                _columnsTask.put(
                    "progress",
                    TableInfo.Column("progress", "REAL", true, 0, null, 1)
                )
                val _foreignKeysTask = LinkedHashSet<TableInfo.ForeignKey>()
                val _indicesTask = LinkedHashSet<TableInfo.Index>()
                val _infoTask =
                    TableInfo("Task", _columnsTask, _foreignKeysTask, _indicesTask)
                val _existingTask = TableInfo.read(connection, "Task")
                // The comparison covers all ten Task columns, so a table created with any other
                // column set or type fails here.
                if (_infoTask != _existingTask) {
                    return RoomOpenDelegate.ValidationResult(
                        expectedFoundMsg = "Task(tech.welvirix.thor.data.Task).\n" +
                                " Expected:\n" + _infoTask + "\n" +
                                " Found:\n" + _existingTask,
                        isValid = false
                    )
                }
            }
        }
        // Reached only when no branch returned a failure, meaning this variant's table matched.
        // The null message means there is nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
