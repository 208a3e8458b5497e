package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The browser screen's view model: b tells whether the downloads sheet shows (busy), c whether pages
 * may run JavaScript (a setting, on by default), e(default) the home page setting.
 */
class xw1 : ViewModel() {
    @JvmField
    val b: MutableValue = SnapshotStateKt.s(false)
    @JvmField
    val c: Flow<Boolean> = settings().data.map { it[JAVASCRIPT] ?: true }

    fun setBusy(busy: Boolean) = b.setValue(busy)

    companion object {
        val HOMEPAGE = stringPreferencesKey("homepage")
        val JAVASCRIPT = booleanPreferencesKey("javascript")

        @Suppress("UNCHECKED_CAST")
        fun settings() = DownloadUtils.database.owner as DataStore<Preferences>

        @JvmStatic
        fun e(default: String): Flow<String> = settings().data.map { it[HOMEPAGE] ?: default }
    }
}
