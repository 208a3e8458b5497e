/*
 * Forwards page icon, title and progress from a WebView into the PageState fields, shows
 * full-screen custom views on the activity's decor view, and passes file-chooser callbacks to the
 * listener. state has no constructor argument and must be assigned before any icon, title or
 * progress callback, or getState fails. Most other callbacks only log at error level; a new-window
 * request starts the app's own Activity for the link under the last touch instead of creating a
 * WebView window.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import tech.welvirix.thor.Activity;

/**
 * Bridges WebView chrome callbacks into the shared PageState and the activity window.
 * JavaScript dialogs and permission requests are answered in code and never shown to the user.
 */
public final class ProgressWebChromeClient extends WebChromeClient {
    /**
     * Set while a custom view is shown and cleared on hide; customViewCallback follows the same
     * lifecycle.
     */
    public View customView;
    public CustomViewCallback customViewCallback;
    public final Activity activity;
    public PageState state;
    public final FileChooserListener chooser;


    public ProgressWebChromeClient(Activity activity, FileChooserListener chooser) {
        this.activity = activity;
        this.chooser = chooser;
    }


    /**
     * Returns state, or reports the uninitialized property through Helpers.uninitialized; if that
     * call returns, throw null raises a NullPointerException.
     */
    public PageState getState() {
        PageState current = state;
        if (current != null) {
            return current;
        } else {
            Helpers.uninitialized("state");
            throw null;
        }
    }

    /**
     * Calls the base callback, then publishes the bitmap to pageIcon; onReceivedIcon reaches it.
     */
    public void updateIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        getState().pageIcon.setValue(icon);

    }

    public void updateTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        getState().pageTitle.setValue(title);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Builds a new blank 10 by 10 ARGB_8888 bitmap on every call.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public View getVideoLoadingProgressView() {
        Log.e("Activity", "getVideoLoadingProgressView ");
        // No loading view is supplied; the call is only logged.
        return null;
    }

    @Override
    public void getVisitedHistory(ValueCallback callback) {
        Log.e("Activity", "getVisitedHistory ");
    }

    @Override
    public void onCloseWindow(WebView window) {
        Log.e("Activity", "onCloseWindow ");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.e("Activity", "onConsoleMessage " + consoleMessage.message());
        // Logs the text, then defers to the base class for the return value.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {

        // The link comes from the WebView's last hit test, not from resultMsg; getExtra may be
        // null, which yields an intent with no data URI.
        WebView.HitTestResult result = view.getHitTestResult();
        String data = result.getExtra();
        Context context = view.getContext();
        // The explicit class target opens the app's own Activity rather than an outside browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, data != null ? Uri.parse(data) : null, context,
                Activity.class);

        context.startActivity(browserIntent);
        // Returning false tells WebView no window was created, so resultMsg is never sent.
        return false;
    }


    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Uses the same FrameLayout cast as onShowCustomView.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(this.customView);
        this.customView = null;
        // Needs a prior onShowCustomView; without one customViewCallback is null and this call
        // throws.
        customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Log.e("Activity", "request js alert " + url);
        // Alerts are confirmed at once without being shown; returning true tells WebView the
        // dialog was handled.
        result.confirm();
        return true;
    }


    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Log.e("Activity", "request js dialog " + url);
        if (result != null) {
            // Cancel is the negative answer to the unload dialog; a null result is skipped.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Log.e("Activity", "request js alert " + url);
        // Confirm dialogs are answered as if the user pressed cancel, so window.confirm yields
        // false in the page.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {

        Log.e("Activity", "request js prompt " + url);
        // Accepts the prompt without passing a value string.
        result.confirm();
        return true;
    }


    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Log.e("Activity", "onPermissionRequest " + request);
        // Every permission request is denied, whatever resources it asks for.
        request.deny();
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        Log.e("Activity", "onPermissionRequestCanceled " + request);
    }


    @Override
    public void onProgressChanged(WebView view, int newValue) {
        super.onProgressChanged(view, newValue);

        // Once the status reads Finished, later progress values are ignored, so a late update
        // cannot switch the status back to Loading.
        if (getState().loadingState.getValue() == LoadStatus.Finished) {
            return;
        }
        getState().loadingState.setValue(
                LoadStatus.Loading);
        // Progress arrives as 0 to 100 and is stored as a fraction, for example 45 becomes 0.45f.
        getState().progress.setFloatValue(newValue / 100f);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // Goes through updateIcon so the base call and state update happen before logging.
        updateIcon(view, icon);
        Log.e("Activity", "onReceivedIcon " + view.getUrl());
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        updateTitle(view, title);
        Log.e("Activity", "onReceivedTitle " + title + " " + view.getUrl());
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
        Log.e("Activity", "onReceivedTouchIconUrl");
    }

    @Override
    public void onRequestFocus(WebView view) {
        Log.e("Activity", "onRequestFocus " + view.getUrl());
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Keeps view and callback so onHideCustomView can remove the view and notify WebView.
        this.customView = view;
        this.customViewCallback = callback;
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

        // The view covers the whole window, MATCH_PARENT in both directions.
        decor.addView(this.customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback callback,
                                     FileChooserParams fileChooserParams) {
        // The callback is handed to the listener; returning true tells WebView a chooser is in
        // progress, so the listener must eventually answer the callback.
        chooser.deliver(callback);
        return true;
    }

}
