/*
 * Serves the circuit-relay hop protocol on this node. The first data on a hop stream is parsed as
 * a hop message. RESERVE marks the sender's connection as `RELAYED` and answers with this node's
 * addresses, an expiry and the limits. CONNECT finds the target's reserved connection and opens a
 * stop stream on it. If the target answers OK, both streams get a `Relayed` attribute under
 * `"STREAM"` pointing at each other, and later data is forwarded between them until a data or time
 * limit is hit. A fin or termination on either side is passed on to the partner. `StopRequest`
 * plays the same forwarding role on the stop side and delivers the target's first reply to the
 * waiting thread.
 */
package tech.welvirix.relay;

import com.google.protobuf.ByteString;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import tech.welvirix.Lite;
import tech.welvirix.core.Handler;
import tech.welvirix.core.Limit;
import tech.welvirix.core.PeerId;
import tech.welvirix.core.Peeraddr;
import tech.welvirix.core.Protocol;
import tech.welvirix.core.Status;
import tech.welvirix.proto.Circuit;
import tech.welvirix.quic.Connection;
import tech.welvirix.quic.Requester;
import tech.welvirix.quic.Stream;
import tech.welvirix.utils.Utils;

public record RelayHopHandler(Lite lite, Limit limit) implements Handler {

    /**
     * Passing true as the last argument is the flag that `handleConnectMessage` passes when the
     * stream is not kept, so a status sent here ends this side of the stream.
     */
    public static void createStatusMessage(Stream stream, Circuit.Status status) {
        Circuit.HopMessage.Builder statusMessage = Circuit.HopMessage.newBuilder()
                .setType(Circuit.HopMessage.Type.STATUS);
        statusMessage.setStatus(status);
        stream.writeOutput(Utils.encode(statusMessage.build()), true);
    }

    /**
     * Opens a stop-protocol stream on the reserved peer's connection and sends CONNECT naming src.
     * It waits at most one second for the reply. A timeout, or a future failed by StopRequest,
     * resets the stream and surfaces as an exception.
     */
    RelayStopRequest stopRequest(Connection connection, PeerId src) throws Exception {
        CompletableFuture<Circuit.StopMessage> waitFor = new CompletableFuture<>();
        Circuit.Peer.Builder srcPeer = Circuit.Peer.newBuilder()
                .setId(ByteString.copyFrom(PeerId.multihash(src)));

        Circuit.StopMessage connect = Circuit.StopMessage.newBuilder()
                .setType(Circuit.StopMessage.Type.CONNECT)
                .setPeer(srcPeer.build())
                .build();

        // `StopRequest` completes `waitFor` with the first stop message it parses. It fails the
        // future on an error, a termination or a fin that comes first.
        StopRequest stopRequest = new StopRequest(waitFor, limit);
        Stream stream = Requester.createStream(connection, stopRequest);
        // The output is left open, because the stream carries the target's reply and, after
        // pairing, relayed data.
        stream.writeOutput(Utils.encode(connect, Protocol.MULTISTREAM_PROTOCOL,
                Protocol.RELAY_PROTOCOL_STOP), false);

        try {
            return new RelayStopRequest(stream, waitFor.get(1, TimeUnit.SECONDS));
        } catch (Exception exception) {
            stream.resetStream(Status.STREAM_CLOSED);
            throw exception;
        }
    }

    private Circuit.Reservation createReservation() {
        Circuit.Reservation.Builder reservation = Circuit.Reservation.newBuilder();
        for (Peeraddr peeraddr : lite.peeraddrs()) {
            ByteString addr = ByteString.copyFrom(peeraddr.encoded());
            reservation.addAddrs(addr);
        }
        reservation.setExpire(createExpire());
        return reservation.build();
    }

    /**
     * The expiry is a UNIX time in seconds: now plus the limit's duration, also in seconds.
     */
    private long createExpire() {
        // Example: 5,000,500 ms gives 5000 s; with a duration of 60 the reservation expires at
        // 5060.
        return System.currentTimeMillis() / 1_000L +
                (limit.duration());
    }

    /**
     * Both values come from the same `Limit` that `Relayed` enforces, where zero means unlimited.
     */
    private Circuit.Limit createLimit() {
        return Circuit.Limit.newBuilder()
                .setData(limit.data())
                .setDuration(limit.duration())
                .build();
    }


    /**
     * A peer may reserve only for itself. The peer named in the message must parse and equal the
     * connection's peer. Reserving for this node, and any exception, get a refusal or a malformed
     * status instead.
     */
    private void handleReserveMessage(Stream stream, Circuit.HopMessage message) {
        try {
            PeerId src = (PeerId) stream.connection().getAttribute("pid");
            if (Objects.equals(src, lite.peerId())) {
                createStatusMessage(stream, Circuit.Status.PERMISSION_DENIED);
                return;
            }

            if (!message.hasPeer()) {
                createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
                return;
            }

            Optional<PeerId> dst = PeerId.parse(message.getPeer().getId().toByteArray());
            if (dst.isEmpty()) {
                createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
                return;
            }
            // If the connection has no `"pid"` attribute, `src` is null and never equals a parsed
            // id, so the request is denied here.
            if (!Objects.equals(src, dst.get())) {
                createStatusMessage(stream, Circuit.Status.PERMISSION_DENIED);
                return;
            }

            // A reservation held on another connection from the same peer blocks this one. A
            // repeat on the same connection gets a fresh reservation.
            Connection relayedConn = relayedConnection(src);
            // candidate for the relay feature
            if (relayedConn != null && relayedConn != stream.connection()) {
                // check if already served
                createStatusMessage(stream, Circuit.Status.RESERVATION_REFUSED);
                return;
            }


            Circuit.Reservation reservation = createReservation();
            Circuit.HopMessage.Builder statusMessage = Circuit.HopMessage.newBuilder()
                    .setType(Circuit.HopMessage.Type.STATUS);
            statusMessage.setReservation(reservation);
            statusMessage.setLimit(createLimit());
            statusMessage.setStatus(Circuit.Status.OK);


            // This mark is what `relayedConnection` looks for when a later CONNECT names this
            // peer.
            stream.connection().setAttribute("RELAYED", true);
            stream.writeOutput(Utils.encode(statusMessage.build()), true);

        } catch (Throwable throwable) {
            createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
        }
    }

    @Override
    public void protocol(Stream stream) {
        // Announces the multistream and hop protocol ids, leaving the stream open for the hop
        // message.
        stream.writeOutput(Utils.encodeProtocols(
                Protocol.MULTISTREAM_PROTOCOL,
                Protocol.RELAY_PROTOCOL_HOP), false);
    }


    @Override
    public void data(Stream stream, byte[] data) {

        // A paired stream forwards its data. Its `Relayed` counts only bytes arriving on this
        // stream, so each direction has its own data and time budget.
        if (stream.hasAttribute("STREAM")) {
            Relayed relayed = (Relayed) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            // Bytes are counted before the check, so the chunk that crosses the limit is not
            // forwarded. Example: with data 1000 and 900 already counted, a 200-byte chunk makes
            // 1100, and both streams are reset.
            relayed.incrementBytes(data.length);
            if (relayed.isExpired(limit) || relayed.isDataLimitReached(limit)) {
                stream.resetStream(Status.LIMIT_REACHED);
                relayed.stream.resetStream(Status.LIMIT_REACHED);
                return;
            }
            try {
                Objects.requireNonNull(relayed.stream());
                relayed.stream().writeOutput(Utils.encode(data), false);

            } catch (Throwable throwable) {
                stream.resetStream(Status.INTERNAL_ERROR);
                relayed.stream.resetStream(Status.INTERNAL_ERROR);
            }
        } else {
            try {
                // An unpaired stream treats each chunk as a complete hop message. A parse failure
                // falls to the catch below and answers `UNEXPECTED_MESSAGE`.
                Circuit.HopMessage message = Circuit.HopMessage.parseFrom(data);
                Objects.requireNonNull(message);

                switch (message.getType()) {
                    case RESERVE -> handleReserveMessage(stream, message);
                    case CONNECT -> handleConnectMessage(stream, message);
                    case UNRECOGNIZED -> createStatusMessage(stream, Circuit.Status.UNRECOGNIZED);
                    // STATUS is only ever sent by the relay, so receiving one is unexpected.
                    case STATUS -> createStatusMessage(stream, Circuit.Status.UNEXPECTED_MESSAGE);
                }

            } catch (Throwable throwable) {
                createStatusMessage(stream, Circuit.Status.UNEXPECTED_MESSAGE);
            }
        }
    }

    /**
     * Returns the first server connection from the peer that carries the `RELAYED` mark, or null
     * when there is none.
     */
    private Connection relayedConnection(PeerId src) {
        for (Connection conn : lite.serverConnector().serverConnections(src)) {
            if (conn.hasAttribute("RELAYED")) {
                return conn;
            }
        }
        return null;
    }

    /**
     * The source must not be this node and must not hold a reservation itself. The target must
     * parse, must not be this node, and must have reserved; otherwise the matching status is sent.
     */
    private void handleConnectMessage(Stream stream, Circuit.HopMessage message) {

        PeerId src = (PeerId) stream.connection().getAttribute("pid");

        if (Objects.equals(src, lite.peerId())) {
            createStatusMessage(stream, Circuit.Status.PERMISSION_DENIED);
            return;
        }

        if (relayedConnection(src) != null) {
            createStatusMessage(stream, Circuit.Status.PERMISSION_DENIED);
            return;
        }

        if (!message.hasPeer()) {
            createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
            return;
        }

        Optional<PeerId> dst = PeerId.parse(message.getPeer().getId().toByteArray());
        if (dst.isEmpty()) {
            createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
            return;
        }

        if (Objects.equals(dst.get(), lite.peerId())) {
            createStatusMessage(stream, Circuit.Status.PERMISSION_DENIED);
            return;
        }


        Connection relayedConn = relayedConnection(dst.get());
        // candidate for the relay feature
        if (relayedConn != null) {

            // `stopRequest` blocks for up to one second, so it runs on its own thread and the data
            // callback returns at once.
            new Thread(() -> {

                try {
                    RelayStopRequest relayStopRequest =
                            RelayHopHandler.this.stopRequest(relayedConn, src);

                    Circuit.StopMessage resp = relayStopRequest.message();
                    boolean close = true;
                    switch (resp.getType()) {
                        case STATUS -> {
                            Circuit.HopMessage.Builder msg = Circuit.HopMessage.newBuilder()
                                    .setType(Circuit.HopMessage.Type.STATUS);
                            msg.setStatus(resp.getStatus());

                            // Only an OK reply keeps the hop stream open; any other status is
                            // passed on to the source and the stream is closed.
                            if (resp.getStatus() == Circuit.Status.OK) {
                                close = false;
                            }

                            if (!close) {
                                msg.setLimit(createLimit());
                                // The pairing is set before the OK is written. Data the source
                                // sends after seeing OK therefore takes the forwarding branch
                                // instead of being parsed as a hop message.
                                stream.setAttribute("STREAM", new Relayed(relayStopRequest.stream()));
                                relayStopRequest.stream().setAttribute("STREAM", new Relayed(stream));
                            }
                            stream.writeOutput(Utils.encode(msg.build()), close);
                        }
                        // The target is expected to answer with STATUS only.
                        case CONNECT ->
                                createStatusMessage(stream, Circuit.Status.UNEXPECTED_MESSAGE);
                        case UNRECOGNIZED ->
                                createStatusMessage(stream, Circuit.Status.UNRECOGNIZED);
                    }
                    // Unless the streams were paired, the stop stream is done with.
                    if (close) {
                        relayStopRequest.stream().resetStream(Status.STREAM_CLOSED);
                    }
                } catch (Throwable throwable) {
                    // A timeout, a failed stop stream or any other error while reaching the target
                    // is reported as `CONNECTION_FAILED`.
                    createStatusMessage(stream, Circuit.Status.CONNECTION_FAILED);
                }
            }).start();


        } else {
            createStatusMessage(stream, Circuit.Status.NO_RESERVATION);
        }

    }


    @Override
    public void terminated(Stream stream) {

        // Resetting the partner tears down the other half of the circuit, and removing the
        // attribute unpairs this side.
        if (stream.hasAttribute("STREAM")) {
            Relayed relayed = (Relayed) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            relayed.stream.resetStream(Status.STREAM_CLOSED);
        }
        stream.removeAttribute("STREAM");
    }

    @Override
    public void fin(Stream stream) {

        // A fin is passed on as a fin, so the partner can still send in the other direction.
        if (stream.hasAttribute("STREAM")) {
            Relayed relayed = (Relayed) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            relayed.stream.fin();
        }
        stream.removeAttribute("STREAM");
    }


    /**
     * Handles the stop stream opened on the target's connection. Before pairing it turns the first
     * reply into `done`. After pairing it forwards data, fin and termination to the hop stream
     * just as the hop side does.
     */
    record StopRequest(CompletableFuture<Circuit.StopMessage> done, Limit limit)
            implements Requester {

        @Override
        public void throwable(Throwable throwable) {
            // Failing the future ends `stopRequest`'s wait early instead of at the one-second
            // timeout.
            done.completeExceptionally(throwable);
        }

        @Override
        public void terminated(Stream stream) {

            if (stream.hasAttribute("STREAM")) {
                Relayed relayed = (Relayed) stream.getAttribute("STREAM");
                Objects.requireNonNull(relayed, "Relayed is not defined");
                relayed.stream.resetStream(Status.STREAM_CLOSED);
            }
            stream.removeAttribute("STREAM");
            // After a reply has been delivered, termination only tears down the pairing. The
            // future is failed only if nothing came first.
            if (!done.isDone()) {
                done.completeExceptionally(new Throwable("stream terminated"));
            }
        }

        @Override
        public void fin(Stream stream) {
            if (stream.hasAttribute("STREAM")) {
                Relayed relayed = (Relayed) stream.getAttribute("STREAM");
                Objects.requireNonNull(relayed, "Relayed is not defined");
                relayed.stream.fin();
            }
            stream.removeAttribute("STREAM");
            if (!done.isDone()) {
                done.completeExceptionally(new Throwable("stream finished before data"));
            }
        }

        @Override
        public void data(Stream stream, byte[] data) {

            if (stream.hasAttribute("STREAM")) {
                Relayed relayed = (Relayed) stream.getAttribute("STREAM");
                Objects.requireNonNull(relayed, "Relayed is not defined");
                relayed.incrementBytes(data.length);
                if (relayed.isExpired(limit) || relayed.isDataLimitReached(limit)) {
                    stream.resetStream(Status.LIMIT_REACHED);
                    relayed.stream.resetStream(Status.LIMIT_REACHED);
                    return;
                }
                try {
                    Objects.requireNonNull(relayed.stream());
                    relayed.stream().writeOutput(Utils.encode(data), false);

                } catch (Throwable throwable) {
                    stream.resetStream(Status.INTERNAL_ERROR);
                    relayed.stream.resetStream(Status.INTERNAL_ERROR);
                }
            } else {
                try {
                    // Completing an already completed future has no effect, so only the first
                    // reply counts.
                    done.complete(Circuit.StopMessage.parseFrom(data));
                } catch (Throwable throwable) {
                    // The future stays pending here, so `stopRequest` gives up after its
                    // one-second wait.
                    createStatusMessage(stream, Circuit.Status.MALFORMED_MESSAGE);
                }
            }
        }
    }

    /**
     * Holds the partner stream, the time the pair was formed and the bytes received on the stream
     * that owns this object.
     */
    private static class Relayed {
        private final Stream stream;
        private final long timestamp;
        private long bytes = 0L;


        private Relayed(Stream stream) {
            this.stream = stream;
            this.timestamp = System.currentTimeMillis();
        }

        public Stream stream() {
            return stream;
        }

        /**
         * Duration is in seconds. Example: paired at 10,000 ms with a duration of 60, the pair
         * expires once the clock passes 70,000 ms. A duration of zero never expires.
         */
        public boolean isExpired(Limit limit) {
            if (limit.duration() == 0) {
                return false;
            }
            return System.currentTimeMillis() > timestamp + (limit.duration() * 1_000L);
        }


        public void incrementBytes(int count) {
            this.bytes += count;
        }


        /**
         * A data limit of zero means no limit; otherwise the limit is reached once the counted
         * bytes equal or exceed it.
         */
        public boolean isDataLimitReached(Limit limit) {
            if (limit.data() == 0) {
                return false;
            }
            return bytes >= limit.data();
        }
    }

    /**
     * Carries the open stop stream together with the target's reply so the caller can pair the
     * stream or reset it.
     */
    private record RelayStopRequest(Stream stream, Circuit.StopMessage message) {
    }
}
