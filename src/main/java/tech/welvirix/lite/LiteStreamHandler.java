/*
 * Handles a stream on which no payload is expected: any non-empty data raises an exception that
 * carries that data as text, and the protocol, fin and terminated events are ignored.
 */
package tech.welvirix.lite;

import tech.welvirix.core.Handler;
import tech.welvirix.quic.Stream;

public final class LiteStreamHandler implements Handler {
    @Override
    public void data(Stream stream, byte[] data) throws Exception {
        if (data.length > 0) {
            throw new Exception("not expected data received for multistream "
                    + new String(data));
        }
    }

    @Override
    public void protocol(Stream stream) {
        // nothing to do
    }

    @Override
    public void fin(Stream stream) {
        // nothing to do
    }

    @Override
    public void terminated(Stream stream) {
        // nothing to do
    }
}
