/*
 * Checks the torrent pieces under the magnet loader without any network beyond one loopback
 * socket: magnet parsing, the metadata exchange with a peer, the peer's choke state and bencode.
 * The metadata test feeds answers to a MetadataExchanger through a PeerConnection and reads what
 * that peer has queued to send. Clearing the peer's last-sent and keep-alive times after each
 * answer lets the next request go out at once.
 */
package unnamed

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class MagnetLoaderTest {
    @Test
    fun parsesHexAndBase32Hashes() {
        // The hex hash is 40 characters, the name is percent-decoded, and x.pe peers may be IPv4
        // or bracketed IPv6 with a port.
        val hex = MagnetLoader.parse("magnet:?xt=urn:btih:${"0f".repeat(20)}&dn=a%20b&x.pe=10.0.0.1:6881&x.pe=[::1]:7000")
        // 32 base32 characters must decode to the same 20 bytes as the hex form, as the last
        // assertion checks.
        val base32 = MagnetLoader.parse("magnet:?xt=urn:btih:${"B4HQ6DYP".repeat(4)}")
        assertArrayEquals(ByteArray(20) { 0x0f }, hex.infoHash)
        assertEquals("a b", hex.name)
        assertEquals(listOf(6881, 7000), hex.peers.map { it.port })
        assertArrayEquals(hex.infoHash, base32.infoHash)
    }

    @Test
    fun rejectsLinksWithoutInfoHash() {
        // Refused, in order: a non-magnet scheme, no xt parameter, a hash too short, and a peer
        // with no port.
        for (link in listOf("http://x", "magnet:?dn=x", "magnet:?xt=urn:btih:abc", "magnet:?xt=urn:btih:${"0f".repeat(20)}&x.pe=host")) {
            try {
                MagnetLoader.parse(link)
                fail(link)
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun aPeerIsAskedForTheMetadataAgainAfterABadCopyAndIsChokedWhenItLosesInterest() {
        // The accepted end is never read; the socket only gives the PeerConnection a live
        // connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Socket(server.inetAddress, server.localPort).use { socket ->
                val swarm = Swarm(TorrentStorage())
                val peer = PeerConnection(InetSocketAddress(1), swarm.storage, swarm, socket, ExtensionRegistry())
                // 20 000 bytes make two metadata blocks: block 0 holds 16 384 bytes and block 1
                // the remaining 3 616.
                val good = ByteArray(20_000) { it.toByte() }
                // The exchanger accepts only metadata whose SHA-1 equals that of good.
                val exchanger = MetadataExchanger(DownloadSession(swarm, File(".")), TorrentInfo(Sha1Digest().digest(good), null, emptyList()))
                // The handshake advertises ut_metadata under id 1 and the full metadata size.
                MetadataExchanger.handleExtendedMessage(exchanger, ExtensionHandshake(mapOf("ut_metadata" to 1), good.size), peer)
                // Each answer is taken as ten seconds later (the pauses after an answer and a size probe are over)
                fun answer(block: Int, metadata: ByteArray) {
                    // For block 1 the end is min(20 000, 32 768) = 20 000, so the last block is
                    // short.
                    val end = minOf(metadata.size, (block + 1) * 16384)
                    MetadataExchanger.handleExtendedMessage(exchanger, MetadataMessage(ComType.DATA, block, metadata.size, metadata.copyOfRange(block * 16384, end)), peer)
                    peer.lastSentAt = null
                    peer.lastKeepAlive = null
                }
                // A copy whose hash fails, then the renewed size probe is answered with the right block 0
                val bad = ByteArray(good.size)
                // All-zero blocks make a complete copy whose hash fails; block 0 of the good copy
                // then answers the renewed size probe.
                answer(0, bad)
                exchanger.requestMissingPieces(peer)
                answer(1, bad)
                answer(0, good)
                peer.outQueue.clear()
                exchanger.requestMissingPieces(peer)
                // With block 0 accepted, the exchanger must ask this same peer for block 1 again.
                assertTrue(peer.outQueue.any { it is MetadataMessage && it.type == ComType.REQUEST && it.piece == 1 })

                // Unchoked while interested; once the unchoke is sent and the peer loses interest, it is choked
                peer.outQueue.clear()
                peer.peerInterested = true
                peer.updateChokeState()
                // The unchoke is the first message the peer sends.
                assertEquals(Unchoke, peer.nextOutgoing())
                peer.peerInterested = false
                peer.updateChokeState()
                // Losing interest queues a Choke at the head of the queue.
                assertEquals(Choke, peer.outQueue.firstOrNull())
            }
        }
    }

    @Test
    fun bencodeSortsKeysAndRejectsCutStrings() {
        val buffer = Buffer()
        // Encodes an error reply with transaction id "aa", code 201 and message "error".
        val error = KrpcError(InetSocketAddress(1), ByteArray(20), "aa".toByteArray(), 201, "error".toByteArray())
        error.encode(Output(buffer))
        // Keys come out sorted as e, t, y whatever their order in the message.
        assertEquals("d1:eli201e5:errore1:t2:aa1:y1:ee", buffer.readUtf8())
        // The length prefix claims 5 bytes but only 2 follow, so reading must throw.
        val cut = "5:ab".toByteArray()
        try {
            Bencode.read(ByteReader(cut.size, cut))
            fail()
        } catch (_: IllegalArgumentException) {
        }
    }
}
