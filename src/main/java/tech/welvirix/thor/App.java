/*
 * Sets up the process once at start: lets the web view cookie store accept cookies, runs
 * DownloadUtils.initDatabases and StartupHook.a with the application context, then launches a
 * StartupJob on an IO-dispatcher scope.
 */
package tech.welvirix.thor;

import android.app.Application;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import unnamed.DownloadUtils;
import unnamed.StartupHook;
import unnamed.StartupJob;

public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // If either call throws, the error is only logged and onCreate goes on; a failure in
        // initDatabases means StartupHook.a is skipped.
        try {
            DownloadUtils.initDatabases(
                    Objects.requireNonNull(getApplicationContext()));
            StartupHook.a(Objects.requireNonNull(getApplicationContext()));
        } catch (Throwable e) {
            Log.e("App", e.getLocalizedMessage(), e);
        }
        // Launched after the try block, so the job starts whether or not the calls above
        // succeeded.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupJob(2, null, 0));
    }
}
