/*
 * Makes one outbound peer connection while holding a semaphore permit, which caps concurrent
 * attempts. After connecting, the handshake must finish within 3 seconds, and then the send and
 * read loops run on the IO dispatcher.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class SocketConnector(private val semaphore: Semaphore, private val address: InetSocketAddress, private val storage: TorrentStorage, private val swarm: Swarm, private val registry: ExtensionRegistry, private val peerId: ByteArray, private val infoHash: InfoHash, private val hooks: Collection<ConnectionHook>,) {
    suspend operator fun invoke() {
        this.semaphore.acquire()
        try {
            Socket().use { socket ->
                socket.setSoTimeout(10000)
                // Connect gives up after 3000 ms, and setSoTimeout bounds each blocking read to
                // 10000 ms.
                socket.connect(this.address, 3000)
                PeerConnection(this.address, this.storage, this.swarm, socket, this.registry).use { peerConnection ->
                    withTimeout(3.seconds) {
                        peerConnection.performHandshake(this@SocketConnector.peerId, this@SocketConnector.infoHash, this@SocketConnector.hooks)
                    }
                    // withContext also waits for the launched send loop, so both loops end before
                    // the connection and socket close.
                    withContext(Dispatchers.IO) { launch { peerConnection.sendLoop() }; peerConnection.readLoop() }
                }
            }
        } catch (e: Throwable) {
            // failures are dropped; the permit is still released below
        } finally {
            this.semaphore.release()
        }
    }
}
