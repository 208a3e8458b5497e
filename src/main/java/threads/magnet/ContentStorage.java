/*
 * Provides storage units for torrent files, each a ContentStorageUnit built over a shared root
 * directory and event bus, and picks random free local ports.
 */
package threads.magnet;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ThreadLocalRandom;

import threads.magnet.data.Storage;
import threads.magnet.data.StorageUnit;
import threads.magnet.event.EventBus;
import threads.magnet.metainfo.TorrentFile;

public class ContentStorage implements Storage {

    private final File root;
    private final EventBus eventBus;

    public ContentStorage(@NonNull File root, @NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        this.root = root;
    }

    public static int nextFreePort() {
        // The upper bound is exclusive, so ports fall in 4001 to 65534; draws repeat until a free
        // one is found.
        int port = ThreadLocalRandom.current().nextInt(4001, 65535);
        while (!isLocalPortFree(port)) {
            port = ThreadLocalRandom.current().nextInt(4001, 65535);
        }
        return port;
    }

    private static boolean isLocalPortFree(int port) {
        try {
            // Binding and then closing a socket tests the port, but another process may take it
            // before the caller binds it.
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public File getRootFile() {
        if (!root.exists()) {
            throw new IllegalArgumentException(
                    "data directory does not exists");
        }

        return root;
    }

    EventBus getEventBus() {
        return eventBus;
    }

    @Override
    @NonNull
    public StorageUnit getUnit(@NonNull TorrentFile torrentFile) {
        // Any failure while building the unit, even an Error, is rethrown wrapped in
        // IllegalArgumentException.
        try {
            return new ContentStorageUnit(this, torrentFile);
        } catch (Throwable e) {
            throw new IllegalArgumentException(e);
        }
    }
}
