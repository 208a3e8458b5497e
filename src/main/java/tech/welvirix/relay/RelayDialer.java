/*
 * Dials a target peer through a relay, using the first relay that answers. A single worker thread
 * runs a DHT search for peers close to the target's key. Each peer found is reported to `seeds`
 * and tried as a hop relay, and each failed try is reported to `fails`. The first connection made
 * is stored in a shared reference and the worker is shut down. The caller waits up to `seconds`
 * for this, then returns the stored connection or throws.
 */
package tech.welvirix.relay;

import java.net.ConnectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import tech.welvirix.Lite;
import tech.welvirix.core.Connection;
import tech.welvirix.core.Key;
import tech.welvirix.core.PeerId;
import tech.welvirix.core.Peeraddr;
import tech.welvirix.dht.DhtService;
import tech.welvirix.utils.Utils;

public interface RelayDialer {
    static Info hopConnect(Lite lite, PeerId pid,
                           Consumer<Peeraddr> seeds, Consumer<Peeraddr> fails, int seconds) throws ConnectException {
        // Written by the worker's callback and read by the caller after the wait; it stays null
        // until some relay succeeds.
        AtomicReference<Info> result = new AtomicReference<>();
        Key key = pid.createKey();
        ExecutorService exec = Executors.newSingleThreadExecutor();
        try {
            exec.execute(() -> {
                // The callback runs for each peer the search yields, so several relays may be
                // tried before one succeeds.
                DhtService.findClosestPeers(lite, key, (peeraddr) -> {
                    seeds.accept(peeraddr);
                    try {
                        Connection connection = RelayService.hopConnect(lite, peeraddr, pid);
                        // Only the first connection to arrive fills the slot. Any later one finds
                        // it taken, whether by a winner or by the closed marker, and is closed.
                        if (!result.compareAndSet(null, new Info(connection, peeraddr))) {
                            connection.close();
                            exec.shutdownNow();
                        } else {
                            // `shutdownNow` interrupts the worker so the search is stopped once a
                            // relay is found.
                            exec.shutdownNow();
                        }
                    } catch (Throwable throwable) {
                        fails.accept(peeraddr);
                        Utils.debug("RelayDialer hopConnect failure " + throwable.getMessage());
                    }
                });
            });


            // `shutdown` takes no new tasks but lets the running search go on until it finishes or
            // the timeout below passes.
            exec.shutdown();
            if (!exec.awaitTermination(seconds, TimeUnit.SECONDS)) {
                exec.shutdownNow();
            }
        } catch (InterruptedException e) {
            exec.shutdownNow();
        }

        // The result is taken and a closed marker left in its place, so a connection that completes
        // after this finds the slot taken and is closed.
        Info info = result.getAndSet(new Info(null, null));
        if (info == null) {
            throw new ConnectException("No hop connection established");
        }
        // all the other connections are closed, the executor is shutdown
        return info;
    }


    /**
     * Pairs the hop connection with the relay it passed through; the closed marker has both fields
     * null.
     */
    record Info(Connection connection, Peeraddr relay) {
    }
}
