package unnamed

import java.net.InetSocketAddress
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class MagnetLoaderTest {
    @Test
    fun parsesHexAndBase32Hashes() {
        val hex = MagnetLoader.parse("magnet:?xt=urn:btih:${"0f".repeat(20)}&dn=a%20b&x.pe=10.0.0.1:6881&x.pe=[::1]:7000")
        val base32 = MagnetLoader.parse("magnet:?xt=urn:btih:${"B4HQ6DYP".repeat(4)}")
        assertArrayEquals(ByteArray(20) { 0x0f }, hex.infoHash)
        assertEquals("a b", hex.name)
        assertEquals(listOf(6881, 7000), hex.peers.map { it.port })
        assertArrayEquals(hex.infoHash, base32.infoHash)
    }

    @Test
    fun rejectsLinksWithoutInfoHash() {
        for (link in listOf("http://x", "magnet:?dn=x", "magnet:?xt=urn:btih:abc", "magnet:?xt=urn:btih:${"0f".repeat(20)}&x.pe=host")) {
            try {
                MagnetLoader.parse(link)
                fail(link)
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun bencodeSortsKeysAndRejectsCutStrings() {
        val buffer = Buffer()
        val error = KrpcError(InetSocketAddress(1), ByteArray(20), "aa".toByteArray(), 201, "error".toByteArray())
        error.encode(Output(buffer))
        assertEquals("d1:eli201e5:errore1:t2:aa1:y1:ee", buffer.readUtf8())
        val cut = "5:ab".toByteArray()
        try {
            Bencode.read(ByteReader(cut.size, cut))
            fail()
        } catch (_: IllegalArgumentException) {
        }
    }
}
