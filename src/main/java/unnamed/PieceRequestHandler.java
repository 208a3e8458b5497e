package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * switchIndex 0 and 1 both go to MetadataExchanger.handleExtendedMessage, and any other value
 * answers metadata requests for a gx0 owner.
 */
public final class PieceRequestHandler implements zw0 {
   public final int switchIndex;
   public final Object owner;

   public PieceRequestHandler(int value, Object object) {
      this.switchIndex = value;
      this.owner = object;
   }

   @Override
   public void a(PeerMessage message, PeerConnection connection) {
      switch(this.switchIndex) {
         case 0:
            MetadataExchanger.handleExtendedMessage((MetadataExchanger) this.owner, message, connection);
            return;
         case 1:
            MetadataExchanger.handleExtendedMessage((MetadataExchanger) this.owner, message, connection);
            return;
         default:
            ComType reject = ComType.REJECT;
            // Nothing is sent unless owner.a.t is set, and only REQUEST messages get a reply.
            if (((gx0) this.owner).a.t) {
               gx0 exchanger = (gx0) this.owner;
               MetadataMessage request = (MetadataMessage) message;
               if (request.type == ComType.REQUEST) {
                  int piece = request.piece;
                  c62 state = exchanger.a.s;
                  MetadataMessage response;
                  // While state.f is set, every request is rejected with an empty payload.
                  if (state.f) {
                     response = new MetadataMessage(reject, piece, 0, new byte[0]);
                  } else {
                     lq metadata = exchanger.a.q;
                     // Without metadata the size is -1, so every piece, including piece 0, is
                     // rejected below.
                     int n2 = metadata != null ? metadata.length : -1;
                     // Metadata is served in pieces of 16 KiB
                     long start = (long) piece * 16384;
                     // Piece 2 starts at 32768; with size 40000 it returns 7232 bytes. A start
                     // at or past the size is rejected.
                     if (piece < 0 || start >= n2) {
                        response = new MetadataMessage(reject, piece, 0, new byte[0]);
                     } else {
                        int offset = (int) start;
                        int length = Math.min(n2 - offset, 16384);
                        lq current = exchanger.a.q;
                        ByteBuffer byteBuffer = (ByteBuffer) current.buffer;
                        ((Buffer) byteBuffer).rewind();
                        ((Buffer) byteBuffer).position(offset);
                        byte[] dst = new byte[length];
                        byteBuffer.get(dst);
                        // The DATA reply carries the total metadata size n2.
                        response = new MetadataMessage(ComType.DATA, piece, n2, dst);
                     }
                  }
                  // Responses are queued under the connection's lock.
                  ReentrantLock lock = connection.getPendingHavesLock();
                  lock.lock();
                  try {
                     connection.getPendingHaves().add(response);
                  } finally {
                     lock.unlock();
                  }
               }
            }
            return;
      }
   }

   @Override
   public z72 b() {
      switch(this.switchIndex) {
         case 0:
            // Index 0 reports ExtendedHandshake, and every other index, including 1, reports
            // UtMetadata.
            return z72.ExtendedHandshake;
         default:
            return z72.UtMetadata;
      }
   }
}
