/*
 * Static helpers for downloads and storage: recursive file deletion through Okio, choosing a file
 * name from response headers, mapping a file name to a MIME type, and building the settings
 * DataStore and three Room databases into the shared database field. initDatabases must run before
 * anything reads database, since the field stays null until then.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.regex.Pattern;

import tech.welvirix.thor.data.Addresses;
import tech.welvirix.thor.data.Bookmarks;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okio.FileMetadata;
import okio.FileSystem;
import okio.Path;
import tech.welvirix.thor.data.Tasks;

public abstract class DownloadUtils {
    /**
     * Matches for example attachment; filename="a.txt"; where group 1 captures an optional opening
     * quote that \1 then requires again, and group 2 holds the name; the trailing semicolon is
     * required, so attachment; filename=a.txt without it does not match.
     */
    public static final Pattern contentDispositionPattern = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1(\"?);",
            Pattern.CASE_INSENSITIVE);

    public static Repository database;

    /**
     * Children go before their directory because Okio refuses to delete a non-empty directory; a
     * missing path gives null metadata and falls to the plain delete, which passes mustExist false
     * and so does not fail.
     */
    public static void deleteRecursively(final Path path, final boolean deleteRoot)
            throws IOException {
        final FileMetadata attributes = FileSystem.SYSTEM.metadataOrNull(path);

        if (attributes != null ? attributes.isDirectory() : false) {
            // Recursive calls pass true so every nested directory is removed; deleteRoot only
            // decides the fate of the top-level directory.
            for (final Object child : FileSystem.SYSTEM.list(path)) {
                deleteRecursively((Path) child, true);
            }

            if (deleteRoot) {
                // Delete failures are logged and swallowed so one stuck entry does not stop the
                // rest, but an IOException from list still reaches the caller.
                try {
                    FileSystem.SYSTEM.delete(path, false);
                } catch (Throwable e) {
                    Log.e("Thor", "Deletion failed for " + path);
                }
            }
        } else {
            try {
                FileSystem.SYSTEM.delete(path, false);
            } catch (Throwable e) {
                Log.e("Thor", "Deletion failed for " + path);
            }
        }
    }

    /**
     * A non-empty header file name wins outright; otherwise the content-disposition value is
     * parsed as UriSegments, using lastSegment if not blank, else the final element of segments.
     */
    public static String resolveFileName(final String headerFileName,
                                         final String headerContentDisposition) {
        if (headerFileName == null || headerFileName.length() == 0) {
            if (headerContentDisposition != null && !StringsKt.isBlank(headerContentDisposition)) {
                final UriSegments parsed = new UriSegments(headerContentDisposition);
                final String lastSegment = (String) parsed.lastSegment.getValue();
                if (!StringsKt.isBlank(lastSegment)) {
                    return lastSegment;
                }
                final List segments = parsed.segments();
                if (!segments.isEmpty()) {
                    return (String) segments.get(segments.size() - 1);
                }
            }

            // Empty string rather than null when nothing usable is found, including a null or
            // blank disposition.
            return "";
        } else {
            return headerFileName;
        }
    }

    public static void initDatabases(Context context)
            throws NoSuchMethodException, InvocationTargetException {

        // A SupervisorJob keeps one failed child coroutine from cancelling the whole DataStore
        // scope.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
                Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        DataStore<Preferences> settings = PreferenceDataStoreFactory.INSTANCE.create(null,
                CollectionsKt.emptyList(), scope,
                () -> new File(context.getFilesDir(), "datastore/settings.preferences_pb"));

        RoomDatabase.Builder<Tasks> taskBuilder = Room.databaseBuilder(context, Tasks.class, "tasks.db");
        // With these two settings a schema version change in either direction drops and recreates
        // the database instead of failing, losing its rows; the same holds for all three
        // databases.
        taskBuilder.fallbackToDestructiveMigration(true);
        taskBuilder.fallbackToDestructiveMigrationOnDowngrade(true);
        Tasks tasks = taskBuilder.build();

        RoomDatabase.Builder<Bookmarks> bookmarkBuilder = Room.databaseBuilder(context, Bookmarks.class, "bookmarks.db");
        bookmarkBuilder.fallbackToDestructiveMigration(true);
        bookmarkBuilder.fallbackToDestructiveMigrationOnDowngrade(true);
        Bookmarks bookmarks = bookmarkBuilder.build();

        RoomDatabase.Builder<Addresses> addressesBuilder = Room.databaseBuilder(context, Addresses.class, "store.db");
        addressesBuilder.fallbackToDestructiveMigration(true);
        addressesBuilder.fallbackToDestructiveMigrationOnDowngrade(true);
        Addresses addresses = addressesBuilder.build();

        final JobRegistry jobs = new JobRegistry();

        // Assigned last, after every store is built, so an exception earlier leaves the previous
        // value of database in place.
        database = new Repository(settings, tasks, bookmarks, addresses, jobs, context);

    }


    public static String getMimeType(String filename) {
        String type = "";
        // Text after the last dot is the extension: "a.tar.gz" gives "gz"; no dot, or a trailing
        // dot as in "a.", gives empty and is reported as a directory type.
        if (StringsKt.contains(filename, ".", false)) {
            int index = filename.lastIndexOf('.');
            type = filename.substring(index + 1);
        }
        if (type.length() > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(type);
            // Extensions the platform map does not know fall back to application/octet-stream.
            return mimeType != null ? mimeType : "application/octet-stream";
        } else {
            return "vnd.android.document/directory";
        }
    }
}
