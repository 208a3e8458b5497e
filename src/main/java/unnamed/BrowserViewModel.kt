package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The browser screen's view model: downloadsShown tells whether the downloads sheet shows (busy),
 * javascriptEnabled whether pages may run JavaScript (a setting, on by default), homePage(default) the
 * home page setting.
 */
class BrowserViewModel : ViewModel() {
    @JvmField
    val downloadsShown: MutableValue = SnapshotStateKt.mutableStateOf(false)
    @JvmField
    val javascriptEnabled: Flow<Boolean> = settings().data.map { it[JAVASCRIPT] ?: true }

    fun setBusy(busy: Boolean) = downloadsShown.setValue(busy)

    companion object {
        val HOMEPAGE = stringPreferencesKey("homepage")
        val JAVASCRIPT = booleanPreferencesKey("javascript")

        @Suppress("UNCHECKED_CAST")
        fun settings() = DownloadUtils.database.owner as DataStore<Preferences>

        @JvmStatic
        fun homePage(default: String): Flow<String> = settings().data.map { it[HOMEPAGE] ?: default }
    }
}
