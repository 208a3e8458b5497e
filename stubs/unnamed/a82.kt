// Stand-in for the UI toolkit's static bucket a82 (Compose): only the members the program calls.
package unnamed

import android.graphics.Bitmap

object a82 {
    /**
     * asAndroidBitmap: the platform bitmap under an image bitmap.
     */
    @JvmStatic
    fun asAndroidBitmap(bitmap: ImageBitmap): Bitmap = bitmap.a

    /**
     * rememberComposableLambda: the lambda kept at this position, holding the newest block.
     */
    @JvmStatic
    fun rememberComposableLambda(key: Int, block: Any, c: Composer): ComposableLambdaImpl = c.remember { ComposableLambdaImpl(key, block, true) }.also { it.block = block }
}
