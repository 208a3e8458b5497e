package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * switchIndex 0 and 1 both go to MetadataExchanger.handleExtendedMessage, and any other value
 * answers metadata requests for a MetadataServer owner.
 */
public final class PieceRequestHandler implements ExtensionListener {
   public final int switchIndex;
   public final Object owner;

   public PieceRequestHandler(int switchIndex, Object owner) {
      this.switchIndex = switchIndex;
      this.owner = owner;
   }

   @Override
   public void onMessage(PeerMessage message, PeerConnection connection) {
      switch(this.switchIndex) {
         case 0:
            MetadataExchanger.handleExtendedMessage((MetadataExchanger) this.owner, message, connection);
            return;
         case 1:
            MetadataExchanger.handleExtendedMessage((MetadataExchanger) this.owner, message, connection);
            return;
         default:
            ComType reject = ComType.REJECT;
            // Nothing is sent unless the session may serve its metadata, and only REQUEST messages
            // get a reply.
            if (((MetadataServer) this.owner).session.serveMetadata) {
               MetadataServer server = (MetadataServer) this.owner;
               MetadataMessage request = (MetadataMessage) message;
               if (request.type == ComType.REQUEST) {
                  int piece = request.piece;
                  ServingState servingState = server.session.servingState;
                  MetadataMessage response;
                  // While rejectAll is set, every request is rejected with an empty payload.
                  if (servingState.rejectAll) {
                     response = new MetadataMessage(reject, piece, 0, new byte[0]);
                  } else {
                     MetadataStorage metadata = server.session.metadataStorage;
                     // Without metadata the size is -1, so every piece, including piece 0, is
                     // rejected below.
                     int size = metadata != null ? metadata.length : -1;
                     // Metadata is served in pieces of 16 KiB
                     long start = (long) piece * 16384;
                     // Piece 2 starts at 32768; with size 40000 it returns 7232 bytes. A start
                     // at or past the size is rejected.
                     if (piece < 0 || start >= size) {
                        response = new MetadataMessage(reject, piece, 0, new byte[0]);
                     } else {
                        int offset = (int) start;
                        int length = Math.min(size - offset, 16384);
                        ByteBuffer byteBuffer = metadata.buffer;
                        ((Buffer) byteBuffer).rewind();
                        ((Buffer) byteBuffer).position(offset);
                        byte[] dst = new byte[length];
                        byteBuffer.get(dst);
                        // The DATA reply carries the total metadata size.
                        response = new MetadataMessage(ComType.DATA, piece, size, dst);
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
   public ExtensionType type() {
      switch(this.switchIndex) {
         case 0:
            // Index 0 reports ExtendedHandshake, and every other index, including 1, reports
            // UtMetadata.
            return ExtensionType.ExtendedHandshake;
         default:
            return ExtensionType.UtMetadata;
      }
   }
}
