/*
 * Keeps one open connection per peer id and creates new ones on demand from a request's host:port
 * authority. connection first reuses a cached connection if it is still connected and drops it
 * otherwise. After connecting, it settles races with putIfAbsent so that one connection per peer
 * stays cached. insert lets connections made elsewhere join the same cache, and shutdown closes
 * and forgets all of them.
 */
package tech.welvirix.lite;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import tech.welvirix.Lite;
import tech.welvirix.core.ALPN;
import tech.welvirix.core.Connection;
import tech.welvirix.core.PeerId;
import tech.welvirix.core.Peeraddr;
import tech.welvirix.core.Request;
import tech.welvirix.quic.ConnectionBuilder;
import tech.welvirix.utils.Utils;

public class LiteConnectionFactory {
    /**
     * Shared by concurrent callers; the concurrent map lets lookups, inserts and removals run
     * without extra locking.
     */
    private final Map<PeerId, Connection> connections = new ConcurrentHashMap<>();
    private final Lite host;
    public LiteConnectionFactory(Lite host) {
        this.host = host;
    }
    public Connection connection(Request request)
            throws ConnectException, InterruptedException, TimeoutException {

        Connection connection = connections.get(request.peerId());
        if (connection != null) {
            if (connection.isConnected()) {
                return connection;
            } else {
                // A disconnected entry is dropped so that a fresh connection is made below.
                connections.remove(request.peerId());
            }
        }

        connection = createConnection(request.authority(), request.peerId());
        // A connection cached meanwhile by a concurrent request is kept; this one is closed.
        Connection cached = connections.putIfAbsent(request.peerId(), connection);
        if (cached != null) {
            connection.close();
            return cached;
        }
        return connection;
    }

    private Connection createConnection(String authority, PeerId peerId)
            throws ConnectException, InterruptedException, TimeoutException {

        int index = authority.lastIndexOf(":");
        String hostname = authority.substring(0, index);
        int port = Integer.parseInt(authority.substring(index + 1));
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (Throwable throwable) {
            // Any resolution failure is reported as ConnectException, matching the declared
            // exceptions.
            throw new ConnectException(throwable.getMessage());
        }
        return ConnectionBuilder.connect(host, ALPN.h3, peerId, inetAddress,
                port, true);
    }

    public void shutdown() {
        // A close that throws is reported and the loop goes on, so every connection is closed
        // before the map is cleared.
        for (Connection connection : connections.values()) {
            try {
                connection.close();
            } catch (Throwable throwable) {
                Utils.error(throwable);
            }
        }
        connections.clear();
    }

    public void insert(Peeraddr peeraddr, Connection connection) {
        try {
            // An existing entry for the same peer id is replaced.
            connections.put(peeraddr.peerId(), connection);
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }
}
