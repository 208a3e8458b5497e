/*
 * Serves block requests and dispatches other paths to handlers registered by exact path. The
 * handler from createRequestHandler sends an empty or root path to handleRequest and any other
 * path to its registered handler. A path with no handler gets NOT_IMPLEMENTED. handleRequest looks
 * up a block in the host's block store from a POST body. Every failure along the way becomes
 * SERVER_INTERNAL_ERROR rather than an exception.
 */
package tech.welvirix.lite;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import tech.welvirix.Lite;
import tech.welvirix.core.Cid;
import tech.welvirix.core.Method;
import tech.welvirix.core.PeerId;
import tech.welvirix.core.Request;
import tech.welvirix.core.RequestHandler;
import tech.welvirix.core.Response;
import tech.welvirix.core.Status;

public class LiteRequestHandler implements RequestHandler {

    private final ConcurrentHashMap<String, RequestHandler> handlers = new ConcurrentHashMap<>();
    private final Lite host;

    public LiteRequestHandler(Lite host) {
        this.host = host;

    }

    public RequestHandler createRequestHandler() {
        return (request) -> {
            try {
                String path = request.path();
                // This check comes before the map lookup, so a handler registered for "/" is never
                // used.
                if (path.isEmpty() || Objects.equals("/", path)) {
                    return handleRequest(request);
                }
                RequestHandler requestHandler = requestHandler(path);
                if (requestHandler != null) {
                    return requestHandler.handleRequest(request);
                }
                return Response.create(Status.NOT_IMPLEMENTED);
            } catch (Throwable throwable) {
                return Response.create(Status.SERVER_INTERNAL_ERROR);
            }
        };
    }

    @Override
    public Response handleRequest(Request request) {
        try {

            String path = request.path();
            // Only the exact root path is served here; an empty path passed on by the dispatcher
            // ends up with NOT_IMPLEMENTED.
            if (Objects.equals(path, "/")) {
                Method method = request.method();
                switch (method) {
                    case POST:
                        byte[] bytes = request.body();

                        if (bytes.length == 0) {
                            // empty body asks for the block stored under the own peer id
                            PeerId peerId = host.peerId();
                            byte[] data = host.blockStore().getBlock(peerId);
                            if (data == null) {
                                return Response.create(Status.NOT_FOUND);
                            }

                            // The stored value for the peer id must itself be exactly 32 bytes to
                            // be returned.
                            if (data.length != 32) {
                                return Response.create(Status.BAD_REQUEST);
                            }
                            return Response.create(Status.OK, data);
                        } else {
                            // A non-empty body must be exactly 32 bytes and is taken as the
                            // content id; a 31- or 33-byte body gets BAD_REQUEST.
                            if (bytes.length != 32) {
                                return Response.create(Status.BAD_REQUEST);
                            }

                            Cid cid = new Cid(bytes);
                            byte[] data = host.blockStore().getBlock(cid);
                            if (data == null) {
                                return Response.create(Status.NOT_FOUND);
                            }
                            return Response.create(Status.OK, data);
                        }
                    default:
                        return Response.create(Status.METHOD_NOT_ALLOWED);
                }
            } else {
                return Response.create(Status.NOT_IMPLEMENTED);
            }
        } catch (Throwable throwable) {
            return Response.create(Status.SERVER_INTERNAL_ERROR);
        }
    }

    public void addRequestHandler(String path,
                                  RequestHandler handler) {
        // Registering the same path again replaces the earlier handler.
        handlers.put(path, handler);
    }

    private RequestHandler requestHandler(String path) {
        return handlers.get(path);
    }
}
