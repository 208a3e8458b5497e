/*
 * Checks that the pns client refuses malformed links and offsets with a specific message before
 * any connection is made. refusal runs openStream and returns the message of whatever it throws.
 */
package unnamed

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The pns client's link rules (ResolverHolder.openStream): a malformed link is refused before any connection. */
class PnsClientTest {
    private fun refusal(link: String, offset: Long = 0) = assertThrows(Exception::class.java) {
        runBlocking { ResolverHolder().openStream({}, link, offset, OutputSink(ByteArrayOutputStream())) }
    }.message

    @Test
    fun malformedLinksAreRefused() {
        // The link is checked step by step: scheme present, scheme pns, host present, host valid
        // Base58, offset not negative.
        assertEquals("Scheme not defined", refusal("magnet:?xt=urn:btih:00"))
        assertEquals("Scheme not pns", refusal("http://host/1f"))
        assertEquals("Host not defined", refusal("pns:///1f"))
        assertEquals("Invalid character in Base58: '0'", refusal("pns://0Ol/1f"))
        assertEquals("Wrong offset", refusal("pns://2/1f", -1))
    }
}
