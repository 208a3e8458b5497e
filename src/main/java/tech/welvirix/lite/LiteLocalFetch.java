/*
 * A DagFetch that wraps a block store and answers every block request with SERVICE_UNAVAILABLE
 * instead of fetching it.
 */
package tech.welvirix.lite;

import tech.welvirix.core.BlockStore;
import tech.welvirix.core.Cid;
import tech.welvirix.core.Response;
import tech.welvirix.core.Status;
import tech.welvirix.dag.DagFetch;

public record LiteLocalFetch(BlockStore blockStore) implements DagFetch {

    @Override
    public Response getBlock(Cid cid) {
        return Response.create(Status.SERVICE_UNAVAILABLE);
    }

}
