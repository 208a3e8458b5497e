// Stand-in for the UI toolkit's image bitmap (Compose's AndroidImageBitmap): wraps a platform bitmap.
package unnamed

import android.graphics.Bitmap

class r8(@JvmField val a: Bitmap)
