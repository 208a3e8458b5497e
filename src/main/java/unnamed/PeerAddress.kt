package unnamed

/**
 * A stored peer address (the Address table): raw address bytes, its key and the port.
 */
class PeerAddress(@JvmField val address: ByteArray, @JvmField val index: Int, @JvmField val port: Int)
