// Stand-in: Android's MediaStore Downloads provider (authority "media"), which is absent under
// Robolectric; the tests and the start command register it (Robolectric.setupContentProvider).
// Each entry is a file at RELATIVE_PATH/DISPLAY_NAME below the external storage directory (a
// directory for the directory mime type); its id is its place in the order of first insertion.
package unnamed

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore.MediaColumns
import java.io.File

class DownloadsProvider : ContentProvider() {
    private val entries = ArrayList<File>()

    override fun onCreate() = true

    private fun file(uri: Uri): File? = synchronized(entries) {
        entries.getOrNull(ContentUris.parseId(uri).toInt() - 1)?.takeIf { it.exists() }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = values?.getAsString(MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_DOWNLOADS
        val name = values?.getAsString(MediaColumns.DISPLAY_NAME) ?: return null
        val file = File(File(Environment.getExternalStorageDirectory(), path), name)
        if (values.getAsString(MediaColumns.MIME_TYPE) == DocumentsContract.Document.MIME_TYPE_DIR) {
            file.mkdirs()
        } else {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }
        val id = synchronized(entries) {
            entries.indexOf(file).takeIf { it >= 0 } ?: entries.size.also { entries.add(file) }
        }
        return ContentUris.withAppendedId(uri, id + 1L)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        file(uri)?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.parseMode(mode)) }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?,
    ): Cursor? {
        val file = file(uri) ?: return null
        return MatrixCursor(arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.SIZE)).apply {
            addRow(arrayOf(ContentUris.parseId(uri), file.name, file.length()))
        }
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        if (file(uri)?.deleteRecursively() == true) 1 else 0

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
