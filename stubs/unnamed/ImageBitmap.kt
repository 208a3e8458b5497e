// Stand-in for the UI toolkit's image bitmap (Compose's AndroidImageBitmap): wraps a platform bitmap.
package unnamed

import android.graphics.Bitmap

class ImageBitmap(@JvmField val a: Bitmap)
