/*
 * Runs the libp2p identify exchange and converts identify messages between their protobuf form and
 * the core Identify type. The connection-based identify opens a stream, sends the multistream and
 * identity protocol names, strips the protocol frames from the reply and parses the remaining
 * payload. It then hands that message to the protobuf-to-Identify conversion. The third method
 * builds the outgoing message from local values, so the two conversions mirror each other: the
 * peer id hash becomes Ed25519 key data, and that key data becomes a peer id again.
 */
package tech.welvirix.ident;

import com.google.protobuf.ByteString;

import java.time.Duration;
import java.util.Set;

import tech.welvirix.core.ALPN;
import tech.welvirix.core.Connection;
import tech.welvirix.core.Identify;
import tech.welvirix.core.PeerId;
import tech.welvirix.core.Peeraddr;
import tech.welvirix.core.Peeraddrs;
import tech.welvirix.core.Protocol;
import tech.welvirix.lite.LiteConnection;
import tech.welvirix.lite.LiteHandler;
import tech.welvirix.proto.Crypto;
import tech.welvirix.proto.IdentifyOuterClass;
import tech.welvirix.quic.Requester;
import tech.welvirix.utils.Utils;

public interface IdentifyService {
    String PROTOCOL_VERSION = "ipfs/0.1.0";


    static Identify identify(Connection connection) throws Exception {
        // The check runs before the cast and before a stream is opened, so a connection with any
        // other ALPN fails here.
        Utils.checkTrue(connection.alpn() == ALPN.libp2p, "ALPN must be libp2p");

        LiteConnection conn = (LiteConnection) connection;

        byte[] request = Utils.encodeProtocols(Protocol.MULTISTREAM_PROTOCOL, Protocol.IDENTITY_PROTOCOL);

        // The request waits at most five seconds for the reply.
        byte[] response = Requester.createStream(conn.quic(), 8192L).
                request(request, Duration.ofSeconds(5));

        // Leading protocol frames are skipped; only the first payload frame is parsed as the
        // identify message.
        byte[] data = LiteHandler.receiveResponse(response);

        IdentifyOuterClass.Identify identify = IdentifyOuterClass.Identify.parseFrom(data);
        return identify(identify);

    }

    static Identify identify(IdentifyOuterClass.Identify identify) throws Exception {
        String agent = identify.getAgentVersion();
        Crypto.PublicKey publicKey = Crypto.PublicKey.parseFrom(identify.getPublicKey().toByteArray());
        // Any key type other than Ed25519 fails here, before a peer id is derived from the key
        // bytes.
        Utils.checkArgument(publicKey.getType(), Crypto.KeyType.Ed25519, "Only Ed25519 expected");
        PeerId peerId = PeerId.create(publicKey.getData().toByteArray());
        String[] protocols = new String[identify.getProtocolsCount()];
        protocols = identify.getProtocolsList().toArray(protocols);
        Peeraddrs peeraddrs = Peeraddrs.create(peerId, identify.getListenAddrsList());
        Peeraddr[] peeraddrsArray = new Peeraddr[peeraddrs.size()];
        peeraddrs.toArray(peeraddrsArray);
        return new Identify(peerId, agent, peeraddrsArray, protocols);
    }

    static IdentifyOuterClass.Identify identify(
            PeerId peerId, String agentVersion, Set<String> protocols, Peeraddrs peeraddrs) {

        Crypto.PublicKey pubKey = Crypto.PublicKey.newBuilder()
                .setType(Crypto.KeyType.Ed25519)
                .setData(ByteString.copyFrom(peerId.hash())).build();

        IdentifyOuterClass.Identify.Builder builder = IdentifyOuterClass.Identify
                .newBuilder().setAgentVersion(agentVersion)
                .setPublicKey(ByteString.copyFrom(pubKey.toByteArray()))
                .setProtocolVersion(PROTOCOL_VERSION);


        for (Peeraddr peeraddr : peeraddrs) {
            builder.addListenAddrs(ByteString.copyFrom(peeraddr.encoded()));
        }
        for (String protocol : protocols) {
            builder.addProtocols(protocol);
        }
        return builder.build();
    }

}
