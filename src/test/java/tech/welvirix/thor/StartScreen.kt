package tech.welvirix.thor

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.room.util.performSuspending
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Tasks
import unnamed.Bencode
import unnamed.ByteReader
import unnamed.DownloadUtils
import unnamed.DownloadsProvider
import unnamed.JobRegistry
import unnamed.PnsPeer
import unnamed.Task
import unnamed.awaitStartTidy

/**
 * The start command (see README): starts the screen, with a VIEW intent when -Duri is given, and prints
 * what it shows; with -Dpeer=FILE the stand-in pns peer serves FILE, with -Dseed=DIR aria2 seeds DIR, and
 * the download the link starts is waited for. Its helpers serve the screen's and the downloads' tests too.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        awaitStartTidy()
        val uri = System.getProperty("uri").takeUnless { it.isNullOrEmpty() }
        val file = System.getProperty("peer").takeUnless { it.isNullOrEmpty() }
        val dir = System.getProperty("seed").takeUnless { it.isNullOrEmpty() }
        when {
            file != null -> PnsPeer("pns stand-in peer".toByteArray(), mapOf(1L to File(file))).use { peer ->
                runBlocking(Dispatchers.IO) { (DownloadUtils.database.marks as Addresses).insertAddress(peer.address) }
                show(uri ?: peer.link(1))
            }
            dir != null -> seed(File(dir)) { show(uri ?: it) }
            else -> show(uri)
        }
    }

    private fun show(uri: String?) {
        uri?.let { println("[Link] $it") }
        val activity = start(if (uri == null) null else Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        // Robolectric's WebView fetches nothing: report the page's start and finish as a WebView would.
        val webView = find(activity.window.decorView, WebView::class.java)!!
        val url = shadowOf(webView).lastLoadedUrl
        if (url != null) {
            webView.webViewClient.onPageStarted(webView, url, null)
            webView.webChromeClient!!.onProgressChanged(webView, 100)
            webView.webViewClient.onPageFinished(webView, url)
            settle()
        }
        if (uri != null && Uri.parse(uri).scheme in listOf("pns", "magnet")) {
            awaitJobs().forEach { println("[Task] ${it.name} progress ${it.progress} finished ${it.finished}") }
            val downloads = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            downloads.walk().filter { it.isFile }.forEach { println("[Downloads] ${it.relativeTo(downloads)} ${it.length()} bytes") }
        }
        print(screenText(activity.window.decorView))
    }

    companion object {
        fun start(intent: Intent?): Activity =
            Robolectric.buildActivity(Activity::class.java, intent).setup().get().also { settle() }

        /** Lets the main thread run what is posted to it, and background work end. */
        fun settle() {
            for (i in 0 until 10) {
                Thread.sleep(30)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        fun <T : View> find(view: View, type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
            type.isInstance(view) && view.visibility == View.VISIBLE && where(type.cast(view)) -> type.cast(view)
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, where) }
            else -> null
        }

        /** Taps the button with this text once the screen shows it (3 s at most). */
        fun press(activity: Activity, text: String) {
            for (i in 0 until 10) {
                find(activity.window.decorView, Button::class.java) { it.text == text }?.let { it.performClick(); settle(); return }
                settle()
            }
            throw AssertionError("no button $text on:\n" + screenText(activity.window.decorView))
        }

        /** The texts on screen, one a line, and the url the WebView loaded. */
        fun screenText(view: View): String = when {
            view.visibility != View.VISIBLE -> ""
            view is WebView -> "[WebView] " + shadowOf(view).lastLoadedUrl + "\n"
            view is TextView -> if (view.text.isEmpty()) "" else view.text.toString() + "\n"
            view is ViewGroup -> (0 until view.childCount).joinToString("") { screenText(view.getChildAt(it)) }
            else -> ""
        }

        /** Follows a link tapped in the page: the WebView asks the client the screen set on it. */
        fun tap(activity: Activity, url: String): Boolean {
            val webView = find(activity.window.decorView, WebView::class.java)!!
            return webView.webViewClient.shouldOverrideUrlLoading(webView, request(url))
        }

        /** A main-frame GET of url, as the WebView hands it to its client. */
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        /** Waits (2 min at most) until count tasks have had their job scheduled and no job runs; returns all tasks. */
        fun awaitJobs(count: Int = 1): List<Task> {
            val registry = DownloadUtils.database.tracker as JobRegistry
            for (i in 0 until 400) {
                settle()
                val all = runBlocking(Dispatchers.IO) {
                    val tasks = DownloadUtils.database.data as Tasks
                    performSuspending(tasks, true, false) { connection ->
                        connection.prepare("SELECT id FROM Task ORDER BY id").use { buildList { while (it.step()) add(it.getLong(0)) } }
                    }.mapNotNull { tasks.task(it) }
                }
                if (all.count { it.work != null } >= count && registry.jobs.isEmpty()) return all
            }
            throw AssertionError("the download jobs did not end")
        }

        /** mktorrent's torrent of dir, seeded by aria2c on loopback; block gets its magnet link naming that peer. */
        fun seed(dir: File, block: (String) -> Unit) {
            val temp = Files.createTempDirectory("torrent").toFile()
            val torrent = File(temp, "pack.torrent")
            val made = ProcessBuilder("mktorrent", "-l", "16", "-o", torrent.path, dir.path).redirectErrorStream(true).start()
            check(made.waitFor() == 0) { "mktorrent failed" }
            // The info-hash is the SHA-1 of the info dictionary's bytes
            val bytes = torrent.readBytes()
            val reader = ByteReader(bytes.size, bytes)
            reader.position = String(bytes, Charsets.ISO_8859_1).indexOf("4:infod") + 6
            val start = reader.position
            Bencode.read(reader)
            val hash = MessageDigest.getInstance("SHA-1").digest(bytes.copyOfRange(start, reader.position))
            val port = ServerSocket(0).use { it.localPort }
            val aria2 = ProcessBuilder(
                "aria2c", "--seed-ratio=0", "--enable-dht=false", "--bt-enable-lpd=false", "--enable-peer-exchange=false",
                "--listen-port=$port", "--check-integrity=true", "-V", "-d", dir.absoluteFile.parent, torrent.path,
            ).redirectOutput(File(temp, "aria2.log")).redirectErrorStream(true).start()
            try {
                // aria2c listens once it has checked the files
                for (i in 0 until 100) {
                    if (runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) } }.isSuccess) break
                    check(i < 99) { "aria2c did not listen on $port" }
                    Thread.sleep(100)
                }
                block("magnet:?xt=urn:btih:${hash.joinToString("") { "%02x".format(it) }}&dn=${dir.name}&x.pe=127.0.0.1:$port")
            } finally {
                aria2.destroyForcibly().waitFor()
                temp.deleteRecursively()
            }
        }
    }
}
