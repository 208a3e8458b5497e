package unnamed

import android.content.ContentResolver
import android.net.Uri
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.sink

/**
 * One file of a finished magnet download, to be exported: the data file it lies in and its entry
 * (path below the torrent's name, offset in the data, size).
 */
class FileExport(val data: Path, val file: FileEntry) {
    val path: List<String> get() = file.path
}

/**
 * Copies the file's bytes, from its offset in the data file, into the entry at uri.
 */
fun copyContent(resolver: ContentResolver, uri: Uri, export: FileExport) {
    val output = checkNotNull(resolver.openOutputStream(uri)).sink().buffer()
    FileSystem.SYSTEM.openReadOnly(export.data).use { handle ->
        output.use { it.write(handle.source(export.file.offset), export.file.size) }
    }
}
