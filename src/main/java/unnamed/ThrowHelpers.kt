package unnamed

/**
 * The throw helpers that the decompiled bodies call; each one always throws.
 */
object ThrowHelpers {
    @JvmStatic
    fun s(message: Any?): Nothing = throw IllegalStateException(message.toString())

    @JvmStatic
    fun n(message: String, value: Any?): Nothing = throw IllegalArgumentException(message + value)

    @JvmStatic
    fun q(): Nothing = throw NullPointerException()

    @JvmStatic
    fun v(message: String): Nothing = throw IndexOutOfBoundsException(message)

    @JvmStatic
    fun n(message: String, value: Any?, end: String): Nothing = throw IllegalArgumentException(message + value + end)
}
