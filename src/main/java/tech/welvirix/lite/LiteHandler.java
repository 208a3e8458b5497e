/*
 * Extracts the payload from a reply made of varint-length-prefixed frames.
 */
package tech.welvirix.lite;

import java.nio.ByteBuffer;

import tech.welvirix.quic.StreamState;
import tech.welvirix.utils.Utils;

public class LiteHandler {

    public static byte[] receiveResponse(byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return firstPayloadFrame(buffer);
    }

    // skips leading protocol frames and returns the first payload frame
    private static byte[] firstPayloadFrame(ByteBuffer buffer) {
        if (buffer.remaining() == 0) {
            return Utils.BYTES_EMPTY;
        }
        // The reader returns an array sized by the length prefix, which the get below fills; an
        // empty buffer or a zero-length frame gives an empty result.
        byte[] frame = StreamState.unsignedVarintReader(buffer);
        if (frame.length == 0) {
            return Utils.BYTES_EMPTY;
        }


        buffer.get(frame);

        if (StreamState.isProtocol(frame)) {
            return firstPayloadFrame(buffer);
        }


        return frame;

    }
}
