package tech.welvirix.thor;

import android.app.Application;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.Objects;

import unnamed.DownloadUtils;
import unnamed.fz;
import unnamed.i10;
import unnamed.l3;
import unnamed.ld;
import unnamed.lz;
import unnamed.ny;
import unnamed.xm;

public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Setup failures are only logged, so startup goes on and the coroutine launch below still
        // runs even if a database did not open.
        try {
            DownloadUtils.initDatabases(
                    Objects.requireNonNull(getApplicationContext()));
            l3.a(Objects.requireNonNull(getApplicationContext()));
        } catch (Throwable e) {
            Log.e("App", e.getLocalizedMessage(), e);
        }
        lz dispatcher = i10.a;
        ny.C(xm.a(fz.j), null, new ld(2, null, 0), 3);
    }
}
