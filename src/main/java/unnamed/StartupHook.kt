package unnamed

import android.content.Context

/**
 * Start-up hook that App calls after the databases; the code gives it nothing to do.
 */
object StartupHook {
    @JvmStatic
    fun a(context: Context) {
    }
}
