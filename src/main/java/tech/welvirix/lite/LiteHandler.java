package tech.welvirix.lite;

import java.nio.ByteBuffer;

import tech.welvirix.quic.StreamState;
import tech.welvirix.utils.Utils;

public class LiteHandler {

    public static byte[] receiveResponse(byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return transform(buffer);
    }

    // skips leading protocol frames and returns the first payload frame
    private static byte[] transform(ByteBuffer buffer) {
        if (buffer.remaining() == 0) {
            return Utils.BYTES_EMPTY;
        }
        byte[] header = StreamState.unsignedVarintReader(buffer);
        if (header.length == 0) {
            return Utils.BYTES_EMPTY;
        }


        buffer.get(header);

        if (StreamState.isProtocol(header)) {
            // Recurses once per protocol frame until a payload frame is found.
            return transform(buffer);
        }


        return header;

    }
}
