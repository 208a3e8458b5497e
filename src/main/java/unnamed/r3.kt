package unnamed

/**
 * A stored peer address (the Address table): raw address bytes, its key and the port.
 */
class r3(@JvmField val b: ByteArray, @JvmField val a: Int, @JvmField val c: Int)
