package unnamed

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeout

class SocketConnector(private val semaphore: wq1, private val address: InetSocketAddress, private val settings: lx, private val owner: wf2, private val listener: m70, private val payload: ByteArray, private val request: e62, private val items: Collection<*>,) {
    suspend operator fun invoke() {
        // The permit is taken before the try so the finally block releases it exactly once.
        this.semaphore.c()
        try {
            Socket().use { socket ->
                socket.setSoTimeout(10000)
                socket.connect(this.address, 3000)
                PeerConnection(this.address, this.settings, this.owner, socket, this.listener).use { peerConnection ->
                    withTimeout(3.seconds) {
                        peerConnection.performHandshake(this@SocketConnector.payload, this@SocketConnector.request, this@SocketConnector.items)
                    }
                    // Reached only after a handshake that finished in time.
                    ny.M(fz.j, z2(peerConnection, null, 5))
                }
            }
        } catch (e: Throwable) {
            // failures are dropped; the permit is still released below
        } finally {
            this.semaphore.e()
        }
    }
}
