// Stand-in for androidx.activity's ComponentActivity, its activity-result registry and launcher pieces,
// edge-to-edge, and the view-tree owner look-ups, under the names the screen calls. The
// real package keeps the registry's key map, launched keys and launch hook private, and the screen's
// inlined launcher reads them, so they are written here: a plain Activity that owns the registry and a
// ViewModelStore (the real lifecycle-viewmodel).
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import threads.thor.R
import java.util.UUID

/** ActivityResultRegistryOwner. */
interface ActivityResultRegistryOwner

/** ComponentActivity, with its activity-result registry. */
open class ComponentActivity : android.app.Activity(), ActivityResultRegistryOwner, ViewModelStoreOwner {
    @JvmField
    val activityResultRegistry = ActivityResultRegistry(this)

    override val viewModelStore = ViewModelStore()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) viewModelStore.clear()
    }
}

/** ActivityResultRegistry: keyToRequestCode maps keys to request codes, launchedKeys holds the launched keys. */
class ActivityResultRegistry(private val activity: android.app.Activity) {
    @JvmField
    val keyToRequestCode = LinkedHashMap<String, Int>()
    @JvmField
    val launchedKeys = ArrayList<String>()
    private val callbacks = HashMap<String, Pair<op1, (Any?) -> Unit>>()

    /** onLaunch: starts the contract's intent (GetContent for any type) for its request code. */
    fun onLaunch(requestCode: Int, contract: op1) = activity.startActivityForResult(contract.createIntent("*/*"), requestCode)

    fun register(key: String, contract: op1, callback: (Any?) -> Unit): RegisteredLauncher {
        if (keyToRequestCode[key] == null) keyToRequestCode[key] = 0x10000 + keyToRequestCode.size
        callbacks[key] = contract to callback
        return RegisteredLauncher(this, key, contract)
    }

    fun unregister(key: String) {
        if (!launchedKeys.contains(key)) keyToRequestCode.remove(key)
        callbacks.remove(key)
    }

    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val key = keyToRequestCode.entries.firstOrNull { it.value == requestCode }?.key ?: return false
        launchedKeys.remove(key)
        val (contract, callback) = callbacks[key] ?: return true
        callback(contract.parseResult(resultCode, data))
        return true
    }
}

/** A registered launcher: its registry, key and contract. */
class RegisteredLauncher(@JvmField val registry: ActivityResultRegistry, @JvmField val key: String, @JvmField val contract: op1)

/** The launcher holder that the registration fills. */
class ActivityResultLauncherHolder {
    @JvmField
    var launcher: RegisteredLauncher? = null
}

/** ManagedActivityResultLauncher. */
class ManagedActivityResultLauncher(@JvmField val launcher: ActivityResultLauncherHolder)

/** The registration effect: registers under key, hands results to the current callback, unregisters when gone. */
class LauncherRegistration(
    private val holder: ActivityResultLauncherHolder,
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val contract: op1,
    private val onResult: State,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        holder.launcher = registry.register(key, contract) { (onResult.getValue() as Function1<Any?, Any?>).invoke(it) }
        return { registry.unregister(key) }
    }
}

/** The saveable registry key: a random UUID. */
class f3(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = UUID.randomUUID().toString()
}

/** Dark-mode detection of a system bar style: night mode in the resources' configuration. */
class cn1(private val kind: Int) : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

/** SystemBarStyle: the scrim for light and for dark mode. */
class SystemBarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: cn1)

/** EdgeToEdge: default scrims and the implementation chosen once. */
object EdgeToEdge {
    @JvmField
    val DefaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    @JvmField
    val DefaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    @JvmField
    var impl: EdgeToEdgeApi29? = null
}

/** The edge-to-edge implementation: adjusts the window's cutout mode, and sets up the bar styles. */
interface EdgeToEdgeImpl {
    fun adjustLayoutInDisplayCutoutMode(window: Window)

    fun setUp(status: SystemBarStyle, navigation: SystemBarStyle, window: Window, view: View, statusDark: Boolean, navigationDark: Boolean)
}

open class EdgeToEdgeApi29 : EdgeToEdgeImpl {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    override fun setUp(status: SystemBarStyle, navigation: SystemBarStyle, window: Window, view: View, statusDark: Boolean, navigationDark: Boolean) {
        window.setDecorFitsSystemWindows(false)
        window.statusBarColor = if (statusDark) status.darkScrim else status.lightScrim
        window.navigationBarColor = if (navigationDark) navigation.darkScrim else navigation.lightScrim
    }
}

open class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}

class EdgeToEdgeApi35 : EdgeToEdgeApi30()

/** Applies the two bar styles to the window in the current dark mode. */
class ApplyBarStyles(
    private val impl: EdgeToEdgeImpl,
    private val status: SystemBarStyle,
    private val navigation: SystemBarStyle,
    private val activity: android.app.Activity,
    private val view: View,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val res = view.resources
        impl.setUp(status, navigation, activity.window, view, status.detectDarkMode(res), navigation.detectDarkMode(res))
    }
}

/** The hidden marker view: applies the styles again when the configuration changes. */
class BarStyleMarkerView(private val apply: Runnable, context: android.content.Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        apply.run()
    }
}

/** The content view's default layout parameters, as activity-compose's setContent gives them. */
object ComponentActivityKt {
    @JvmField
    val DefaultActivityContentLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

private fun treeTag(view: View, id: Int): Any? {
    var v: View? = view
    while (v != null) {
        v.getTag(id)?.let { return it }
        v = v.parent as? View
    }
    return null
}

/** ViewTreeLifecycleOwner.get. */
object kv1 {
    @JvmStatic
    fun get(view: View): Any? = treeTag(view, R.id.view_tree_lifecycle_owner)
}

/** ViewTreeViewModelStoreOwner.get. */
object ViewTreeViewModelStoreOwner {
    @JvmStatic
    fun get(view: View): Any? = treeTag(view, R.id.view_tree_view_model_store_owner)
}

/** ViewTreeSavedStateRegistryOwner.get. */
object uv1 {
    @JvmStatic
    fun get(view: View): Any? = treeTag(view, R.id.view_tree_saved_state_registry_owner)
}
