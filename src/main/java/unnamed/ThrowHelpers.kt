/*
 * Five static helpers, each throwing a standard JVM exception, whose Nothing return type lets a
 * call stand where any value is expected.
 */
package unnamed

/**
 * The throw helpers that the decompiled bodies call; each one always throws.
 */
object ThrowHelpers {
    /**
     * A null message becomes the text "null" rather than failing.
     */
    @JvmStatic
    fun throwIllegalState(message: Any?): Nothing = throw IllegalStateException(message.toString())

    @JvmStatic
    fun throwIllegalArgument(message: String, value: Any?): Nothing = throw IllegalArgumentException(message + value)

    @JvmStatic
    fun throwNullPointer(): Nothing = throw NullPointerException()

    @JvmStatic
    fun throwIndexOutOfBounds(message: String): Nothing = throw IndexOutOfBoundsException(message)

    /**
     * Joins the parts with no separator, so "size " with 3 and " too big" gives "size 3 too big".
     */
    @JvmStatic
    fun throwIllegalArgument(message: String, value: Any?, end: String): Nothing = throw IllegalArgumentException(message + value + end)
}
