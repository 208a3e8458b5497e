/*
 * Reads the file behind a content id by pairing a DagReader, built from the root node, with the
 * DagFetch it uses to load further blocks. The remote variant fetches through a LiteFetchManager
 * and the local one through LiteLocalFetch. storeToStream drains a reader chunk by chunk into an
 * output stream while reporting progress.
 */
package tech.welvirix.lite;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import tech.welvirix.core.BlockStore;
import tech.welvirix.core.Cid;
import tech.welvirix.core.Progress;
import tech.welvirix.dag.DagFetch;
import tech.welvirix.dag.DagReader;
import tech.welvirix.dag.DagService;
import tech.welvirix.proto.Merkledag;

public record LiteReader(DagReader dagReader, DagFetch dagFetch) {

    public static void storeToStream(LiteFetchManager manager, Cid cid,
                                     OutputStream outputStream, Progress progress)
            throws IOException {

        LiteReader reader = getReader(manager, cid);
        long size = reader.getSize();
        int last = 0;
        long pos = 0;
        while (true) {
            ByteString bytes = reader.loadNextData();
            // An empty chunk marks the end of the data.
            if (bytes.isEmpty()) {
                break;
            }
            outputStream.write(bytes.toByteArray());

            pos += bytes.size();

            // A size of 0 skips reporting; otherwise pos 50 of size 200 gives 25, and a percentage
            // is reported only when it exceeds the last one.
            if (size > 0) {
                int percent = (int) ((((float) pos) * 100.0f) / ((float) size));
                if (last < percent) {
                    last = percent;
                    progress.setProgress(percent);
                }
            }
        }
    }

    public static LiteReader getReader(LiteFetchManager fetch, Cid cid) throws IOException {
        return createReader(fetch, cid);
    }

    public static LiteReader getReader(BlockStore blockStore, Cid cid) throws IOException {
        LiteLocalFetch fetch = new LiteLocalFetch(blockStore);
        return createReader(fetch, cid);
    }

    public static LiteReader createReader(DagFetch fetch, Cid cid) throws IOException {
        Merkledag.PBNode block = DagService.getNode(fetch, cid);
        // A missing root node ends here with NullPointerException instead of a reader.
        Objects.requireNonNull(block);
        DagReader dagReader = DagReader.create(block);
        return new LiteReader(dagReader, fetch);
    }


    public ByteString loadNextData() throws IOException {
        return dagReader.loadNextData(dagFetch);
    }

    public void seek(int pos) throws IOException {
        dagReader.seek(dagFetch, pos);
    }

    public long getSize() {
        return dagReader.size();
    }

}
