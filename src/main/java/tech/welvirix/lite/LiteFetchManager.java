/*
 * Fetches single blocks from one fixed peer address by posting the block's content hash to the
 * root path through the host, which serves the DagFetch reads of LiteReader; the block store comes
 * from the host.
 */
package tech.welvirix.lite;

import java.time.Duration;

import tech.welvirix.Lite;
import tech.welvirix.core.BlockStore;
import tech.welvirix.core.Cid;
import tech.welvirix.core.Peeraddr;
import tech.welvirix.core.Request;
import tech.welvirix.core.Response;
import tech.welvirix.dag.DagFetch;

public record LiteFetchManager(Lite host, Peeraddr peeraddr)
        implements DagFetch {

    @Override
    public Response getBlock(Cid cid) {

        Request request = Request.post(peeraddr, "/",
                Duration.ofSeconds(15), true,
                51 * 1024, cid.hash());

        return host.send(request);
    }

    @Override
    public BlockStore blockStore() {
        return host.blockStore();
    }

}
