package unnamed

import java.util.LinkedHashMap
import java.util.LinkedHashSet

import tech.welvirix.thor.data.Addresses_Impl
import tech.welvirix.thor.data.Bookmarks_Impl
import tech.welvirix.thor.data.Tasks_Impl

/**
 * One delegate serves three databases. The private constructor only ever pairs variant 0 with
 * Addresses_Impl, 1 with Bookmarks_Impl and 2 with Tasks_Impl, so the else branches mean Tasks.
 */
class RoomSchemaDelegate private constructor(
    @JvmField val variant: Int,
    @JvmField val database: cl1,
    identityHash: String,
    legacyHash: String
) : y0(identityHash, legacyHash) {

    /**
     * The first hash must equal the one written into room_master_table in a(). A schema change
     * means updating both.
     */
    constructor(impl: Addresses_Impl) : this(
        0,
        impl,
        "6049d52865bebf618851560bb4e5c6ac",
        "4870a41d5e09cff8d33b18123edfa5c8"
    )

    constructor(impl: Bookmarks_Impl) : this(
        1,
        impl,
        "b3e0c24b115e1d99f15de9ceb3755ba4",
        "084eb73751f836dc060b7aa24c5b74ea"
    )

    constructor(impl: Tasks_Impl) : this(
        2,
        impl,
        "96686de8fa68a691ed7e9460a400e222",
        "dc800605c15f0fafc2c8bdeaa43360e6"
    )

    override fun a(ul: ul1) {
        when (variant) {
            0 -> {
                // Addresses
                ul.v(
                    "CREATE TABLE IF NOT EXISTS `Address` (`index` INTEGER NOT NULL, `address` BLOB NOT NULL, `port` INTEGER NOT NULL, PRIMARY KEY(`index`))"
                )
                // IF NOT EXISTS lets a() run again on an existing file without failing.
                ul.v(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // The fixed id 42 with INSERT OR REPLACE keeps a single row, so rerunning
                // overwrites the stored hash instead of adding one.
                ul.v(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6049d52865bebf618851560bb4e5c6ac')"
                )
            }

            1 -> {
                // Bookmarks
                ul.v(
                    "CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` BLOB)"
                )
                ul.v(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                ul.v(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3e0c24b115e1d99f15de9ceb3755ba4')"
                )
            }

            else -> {
                // Tasks
                ul.v(
                    "CREATE TABLE IF NOT EXISTS `Task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `name` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `uri` TEXT NOT NULL, `size` INTEGER NOT NULL, `work` TEXT, `active` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `progress` REAL NOT NULL)"
                )
                ul.v(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                ul.v(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96686de8fa68a691ed7e9460a400e222')"
                )
            }
        }
    }

    /**
     * Only the entity table is dropped, and room_master_table stays.
     */
    override fun b(ul: ul1) {
        when (variant) {
            0 -> ul.v("DROP TABLE IF EXISTS `Address`")
            1 -> ul.v("DROP TABLE IF EXISTS `Bookmark`")
            else -> ul.v("DROP TABLE IF EXISTS `Task`")
        }
    }

    override suspend fun g(ul: ul1) {
        when (variant) {
            // The cast holds because variant and database are always set together by the same
            // constructor.
            0 -> (database as Addresses_Impl).d().a(ul)
            1 -> (database as Bookmarks_Impl).d().a(ul)
            else -> (database as Tasks_Impl).d().a(ul)
        }
    }

    override suspend fun h(ul: ul1) {
        t(ul)
    }

    /**
     * Builds the expected table shape and compares it with what Z reads from the open database.
     * The first mismatch returns a failure carrying both descriptions, and success is returned
     * only after the table for this variant matches.
     */
    override suspend fun i(ul: ul1): dl1 {
        when (variant) {
            0 -> {
                // Address -> Entity: Address
                val _columnsAddress = LinkedHashMap<String, sz1>()
                // The fourth argument is 1 only for the primary-key column, matching PRIMARY KEY
                // in a(). The boolean mirrors NOT NULL.
                _columnsAddress.put(
                    "index",
                    sz1("index", "INTEGER", true, 1, null, 1)
                )
                _columnsAddress.put(
                    "address",
                    sz1("address", "BLOB", true, 0, null, 1)
                )
                _columnsAddress.put(
                    "port",
                    sz1("port", "INTEGER", true, 0, null, 1)
                )
                // These tables declare no foreign keys or indices, so the expected description
                // holds none.
                val _foreignKeysAddress = LinkedHashSet<Any>()
                val _indicesAddress = LinkedHashSet<Any>()
                val _infoAddress =
                    vz1("Address", _columnsAddress, _foreignKeysAddress, _indicesAddress)
                val _existingAddress =
                    Z(ul, "Address")
                if (_infoAddress != _existingAddress) {
                    return dl1(
                        "Address(tech.welvirix.thor.data.Address).\n" +
                                " Expected:\n" + _infoAddress + "\n" +
                                " Found:\n" + _existingAddress,
                        false
                    )
                }
            }

            1 -> {
                // Bookmark -> Entity: Bookmark
                val _columnsBookmark = LinkedHashMap<String, sz1>()
                // Column names and types here must stay in step with the CREATE TABLE text for
                // Bookmark.
                _columnsBookmark.put(
                    "id",
                    sz1("id", "INTEGER", true, 1, null, 1)
                )
                _columnsBookmark.put(
                    "url",
                    sz1("url", "TEXT", true, 0, null, 1)
                )
                _columnsBookmark.put(
                    "title",
                    sz1("title", "TEXT", true, 0, null, 1)
                )
                // icon is nullable, matching the missing NOT NULL in its CREATE TABLE column.
                _columnsBookmark.put(
                    "icon",
                    sz1("icon", "BLOB", false, 0, null, 1)
                )
                val _foreignKeysBookmark = LinkedHashSet<Any>()
                val _indicesBookmark = LinkedHashSet<Any>()
                val _infoBookmark =
                    vz1(
                        "Bookmark",
                        _columnsBookmark,
                        _foreignKeysBookmark,
                        _indicesBookmark
                    )
                val _existingBookmark =
                    Z(ul, "Bookmark")
                if (_infoBookmark != _existingBookmark) {
                    return dl1(
                        "Bookmark(tech.welvirix.thor.data.Bookmark).\n" +
                                " Expected:\n" + _infoBookmark + "\n" +
                                " Found:\n" + _existingBookmark,
                        false
                    )
                }
            }

            else -> {
                // Task -> Entity: Task
                val _columnsTask = LinkedHashMap<String, sz1>()
                _columnsTask.put(
                    "id",
                    sz1("id", "INTEGER", true, 1, null, 1)
                )
                _columnsTask.put(
                    "pid",
                    sz1("pid", "INTEGER", true, 0, null, 1)
                )
                _columnsTask.put(
                    "name",
                    sz1("name", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "mimeType",
                    sz1("mimeType", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "uri",
                    sz1("uri", "TEXT", true, 0, null, 1)
                )
                _columnsTask.put(
                    "size",
                    sz1("size", "INTEGER", true, 0, null, 1)
                )
                // work is the only nullable Task column, matching its CREATE TABLE definition.
                _columnsTask.put(
                    "work",
                    sz1("work", "TEXT", false, 0, null, 1)
                )
                _columnsTask.put(
                    "active",
                    sz1("active", "INTEGER", true, 0, null, 1)
                )
                _columnsTask.put(
                    "finished",
                    sz1("finished", "INTEGER", true, 0, null, 1)
                )
                _columnsTask.put(
                    "progress",
                    sz1("progress", "REAL", true, 0, null, 1)
                )
                val _foreignKeysTask = LinkedHashSet<Any>()
                val _indicesTask = LinkedHashSet<Any>()
                val _infoTask =
                    vz1("Task", _columnsTask, _foreignKeysTask, _indicesTask)
                val _existingTask = Z(ul, "Task")
                // A mismatch returns false, with expected and found shown one after the other for
                // diagnosis.
                if (_infoTask != _existingTask) {
                    return dl1(
                        "Task(tech.welvirix.thor.data.Task).\n" +
                                " Expected:\n" + _infoTask + "\n" +
                                " Found:\n" + _existingTask,
                        false
                    )
                }
            }
        }
        return dl1(null, true)
    }
}
