/*
 * Relays a WebView's callbacks into the app's page state, navigation flags and view model, and
 * logs most of them. When a page starts, the title, icon and loading status in state are reset and
 * the URL is recorded. When it finishes, loading is marked done, and each history update refreshes
 * navigator's back and forward flags. Each http and https request the WebView makes is checked
 * against HostFilter, verdicts are cached per URI, and blocked requests get an empty body. Link
 * loads are sorted by scheme: magnet and pns start tasks on the view model, web and content links
 * load in place, about links are dropped and anything else goes to an external app.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import tech.welvirix.thor.Activity;

public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Shared tag for all of this class's log lines, which are written with Log.e whatever their
     * kind.
     */
    private static final String TAG = "Activity";

    public final BrowserViewModel viewModel;
    @NonNull
    public final AuthRequestListener authListener;

    /**
     * navigator and state are not set here; they must be assigned before the WebView delivers a
     * page or history callback, since those read them.
     */
    public BrowserWebViewClient(Activity activity,
                                BrowserViewModel viewModel,
                                @NonNull AuthRequestListener authListener) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.authListener = authListener;
        // hostCache starts empty and is filled lazily by shouldInterceptRequest; nothing in this
        // class removes entries, so a verdict holds for the life of the client.
        this.hostCache = new ConcurrentHashMap<>();
    }

    public final Activity activity;
    /**
     * Maps a whole request URI, not just its host, to the HostFilter verdict computed for that
     * URI's host.
     */
    public final ConcurrentHashMap<Uri, Boolean> hostCache;

    /**
     * Calls the superclass method directly; calling the override instead would come straight back
     * here and loop. After the history step, the WebView's current back and forward abilities are
     * copied into navigator so the UI flags match the new entry.
     */
    public void updateNavigationState(@NonNull WebView view, @NonNull String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        navigator.canGoBack.setValue(view.canGoBack());
        navigator.canGoForward.setValue(view.canGoForward());
    }

    @NonNull
    public BrowserNavigator navigator;
    @NonNull
    public PageState state;

    public final PageState getState() {
        return this.state;
    }

    /**
     * The previous page's title and icon are cleared so they are not shown against the new URL,
     * and loading is marked Initializing before the URL is recorded.
     */
    public final void handlePageStarted(@NonNull WebView view, @NonNull String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        getState().loadingState.setValue(LoadStatus.Initializing);
        getState().pageTitle.setValue(null);
        getState().pageIcon.setValue(null);

        getState().lastLoadedUrl.setValue(url);
    }

    public final void handlePageFinished(@NonNull WebView view, @NonNull String url) {
        super.onPageFinished(view, url);
        getState().loadingState.setValue(LoadStatus.Finished);
        // Progress drops back to 0 once loading finishes, ready for the next load.
        getState().progress.setFloatValue(0f);
    }

    @Override
    public void doUpdateVisitedHistory(@NonNull WebView view, @NonNull String url, boolean isReload) {
        updateNavigationState(view, url, isReload);
        Log.e(TAG, "doUpdateVisitedHistory : " + url + " " + isReload);
    }

    @Override
    public void onLoadResource(@NonNull WebView view, @NonNull String url) {
        super.onLoadResource(view, url);
        Log.e(TAG, "onLoadResource : " + url);
    }

    @Override
    public void onPageCommitVisible(@NonNull WebView view, @NonNull String url) {
        super.onPageCommitVisible(view, url);
        Log.e(TAG, "onPageCommitVisible " + url);
    }

    @Override
    public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        handlePageFinished(view, url);
        Log.e(TAG, "onPageFinished : " + url);
    }

    @Override
    public void onPageStarted(@NonNull WebView view, @NonNull String url, Bitmap favicon) {
        handlePageStarted(view, url, favicon);
        Log.e(TAG, "onPageStarted : " + url);
    }

    @Override
    public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request,
                                @NonNull WebResourceError error) {
        super.onReceivedError(view, request, error);
        // view.getUrl() is the page's URL, not request.getUrl(), so a failed subresource is logged
        // under the page that loaded it.
        String url = view.getUrl();
        CharSequence description = error.getDescription();
        int errorCode = error.getErrorCode();

        Log.e(TAG, "onReceivedError " + url +
                " " + description + " " + errorCode);
    }

    @Override
    public void onReceivedHttpAuthRequest(
            @NonNull WebView view, @NonNull HttpAuthHandler handler,
            @NonNull String host, @NonNull String realm) {
        // The listener gets the handler together with host and realm, so it can answer the
        // challenge later (the superclass would cancel it at once).
        HttpAuthRequest authRequest = new HttpAuthRequest(handler, host, realm);
        authListener.invoke(authRequest);
    }

    @Override
    public void onReceivedHttpError(@NonNull WebView view, @NonNull WebResourceRequest request,
                                    @NonNull WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Log.e(TAG, "onReceivedHttpError " + errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(@NonNull WebView view, @NonNull SslErrorHandler handler,
                                   @NonNull SslError error) {
        // The superclass call comes first, so its default handling decides the outcome of the SSL
        // error; the log only records it.
        super.onReceivedSslError(view, handler, error);
        Log.e(TAG, "onReceivedSslError " + error);


    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(
            @NonNull WebView view, @NonNull WebResourceRequest request) {
        Uri uri = request.getUrl();
        Log.e(TAG, "shouldInterceptRequest : " + uri);
        // Only http and https requests are filtered; other schemes and a null scheme fall through
        // to return null.
        if (Objects.equals(uri.getScheme(), "http") || Objects.equals(uri.getScheme(), "https")) {
            // Keyed by the whole URI, so each distinct URL on the same host gets its own cached
            // verdict; a URI with no host is checked as the empty string. WebView calls this
            // method off the main thread, which is why the map is concurrent.
            Boolean blocked = hostCache.computeIfAbsent(uri, key -> HostFilter.isBlocked(
                    uri.getHost() == null ? "" : uri.getHost()));
            // blocked hosts get an empty response
            if (blocked) {
                return new WebResourceResponse("text/plain", kotlin.text.Charsets.UTF_8.name(),
                        new ByteArrayInputStream(new byte[0]));
            }
        }
        // null lets the WebView fetch the resource itself.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
        // Returning true keeps the WebView from loading the URL; returning false lets it load in
        // place.
        try {
            Uri uri = request.getUrl();
            Log.e(TAG, "shouldOverrideUrlLoading : " + uri);
            String scheme = uri.getScheme();
            if (scheme != null) {
                switch (scheme) {
                    case "magnet" -> {
                        String url = uri.toString();
                        // The link is handed to a task launched in the view model's scope, and
                        // busy is set right away; returning true stops the WebView from trying to
                        // open the scheme itself.
                        Coroutines.launch(Scopes.viewModelScope(viewModel), null, new LinkTask(url, null, 11), 3);
                        viewModel.setBusy(true);
                        return true;
                    }
                    case "pns" -> {
                        String url = uri.toString();
                        Coroutines.launch(Scopes.viewModelScope(viewModel), null, new PnsTask(url, null), 3);
                        viewModel.setBusy(true);
                        return true;
                    }
                    // about URIs are consumed and only logged, so the WebView opens none of them.
                    case "about" -> {
                        Log.e(TAG, "about scheme " + uri);
                        return true;
                    }
                    // Web and content URIs are the only ones the WebView loads itself.
                    case "https", "http", "content" -> {
                        return false;
                    }
                }
            }

            // other schemes are handed to an external app
            try {
                // A null scheme also ends up here. The intent asks any browsable app to view the
                // URI in a new task, with read access granted on the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            } catch (Throwable e) {
                Log.e(TAG, "Not handled uri " + uri);
            }
            // true is returned even when no app took the intent, so the WebView never loads these
            // schemes itself.
            return true;
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        // Reached only when something above throws; the WebView then loads the URL as normal.
        return false;
    }
}
