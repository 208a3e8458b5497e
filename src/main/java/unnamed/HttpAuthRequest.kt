package unnamed

import android.webkit.HttpAuthHandler

/**
 * An HTTP auth request the page is waiting on: answered with proceed(user, password) or cancel().
 */
class HttpAuthRequest(@JvmField val handler: HttpAuthHandler, @JvmField val host: String, @JvmField val realm: String)
