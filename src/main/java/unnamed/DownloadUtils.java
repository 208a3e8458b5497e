package unnamed;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.regex.Pattern;

import tech.welvirix.thor.data.Addresses;
import tech.welvirix.thor.data.Bookmarks;
import tech.welvirix.thor.data.Tasks;

/**
 * Static helpers. database stays null until initDatabases has run.
 */
public abstract class DownloadUtils {
    public static final Pattern contentDispositionPattern = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1(\"?);",
            Pattern.CASE_INSENSITIVE);

    public static Repository database;

    public static void deleteRecursively(final t81 path, final boolean deleteRoot) {
        final a80 attributes = h80.a.n(path);

        // A null attribute result counts as false, so the path is deleted directly without listing
        // children.
        if (attributes != null ? attributes.a : false) {
            for (final Object child : h80.a.l(path)) {
                deleteRecursively((t81) child, true);
            }

            // Children are always deleted first. The root is deleted only when deleteRoot is true.
            // Deletion failures are logged, not thrown, so one failure doesn't stop the walk.
            if (deleteRoot) {
                try {
                    h80.a.k(path, false);
                } catch (Throwable e) {
                    Log.e("Thor", "Deletion failed for " + path);
                }
            }
        } else {
            try {
                h80.a.k(path, false);
            } catch (Throwable e) {
                Log.e("Thor", "Deletion failed for " + path);
            }
        }
    }

    public static String resolveFileName(final String headerFileName,
                                         final String headerContentDisposition) {
        // A non-empty header file name wins. Otherwise the name comes from the Content-Disposition
        // value. An empty string means neither source gave a name.
        if (headerFileName == null || headerFileName.length() == 0) {
            if (headerContentDisposition != null && !kx1.P(headerContentDisposition)) {
                final jx1 parsed = new jx1(headerContentDisposition);
                final String lastSegment = (String) parsed.i.getValue();
                if (!kx1.P(lastSegment)) {
                    return lastSegment;
                }
                final List segments = parsed.b();
                if (!segments.isEmpty()) {
                    return (String) segments.get(segments.size() - 1);
                }
            }

            return "";
        } else {
            return headerFileName;
        }
    }

    /**
     * All three database files are opened with the same builder flags. The shared Repository is
     * then stored in the static field, replacing any earlier one.
     */
    public static void initDatabases(Context context)
            throws NoSuchMethodException, InvocationTargetException {

        o2 contextFactory = new o2(24, context);
        o2 nestedFactory = new o2(25, contextFactory);

        lz dispatcher = i10.a;
        fz ioDispatcher = fz.j;
        wu scope = xm.a(tv.S(ioDispatcher,
                new jy1(null)));

        o2 outerFactory = new o2(26, nestedFactory);
        c80 fetcher = new c80(new o2(27, outerFactory));

        bw settings = new bw(24);

        y50 emptyList = y50.h;
        List components = w42.H(new e(emptyList, null, 22));

        iy image = new iy(fetcher, components, settings, scope);
        wd1 client = new wd1(0, image);
        wd1 page = new wd1(0, client);

        al1 taskBuilder = nu.k(context, Tasks.class, "tasks.db");
        taskBuilder.l = false;
        taskBuilder.m = true;
        taskBuilder.n = true;
        Tasks task_db = (Tasks) taskBuilder.a();

        al1 bookmarkBuilder = nu.k(context, Bookmarks.class, "bookmarks.db");
        bookmarkBuilder.l = false;
        bookmarkBuilder.m = true;
        bookmarkBuilder.n = true;
        Bookmarks bookmark_db = (Bookmarks) bookmarkBuilder.a();

        al1 addressesBuilder = nu.k(context, Addresses.class, "store.db");
        addressesBuilder.l = false;
        addressesBuilder.m = true;
        addressesBuilder.n = true;
        Addresses addresses_db = (Addresses) addressesBuilder.a();

        final tf2 content = new tf2();

        database = new Repository(page, task_db, bookmark_db, addresses_db, content, context);

    }


    public static String getMimeType(String filename) {
        String type = "";
        // A name without a dot is reported as a directory type. An extension that MimeTypeMap
        // doesn't know falls back to application/octet-stream.
        if (kx1.I(filename, ".", false)) {
            int index = kx1.Q('.', filename);
            type = filename.substring(index + 1);
        }
        if (type.length() > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(type);
            return mimeType != null ? mimeType : "application/octet-stream";
        } else {
            return "vnd.android.document/directory";
        }
    }
}
