/*
 * Full-screen dialog around a WebView that carries out the browser operations: loading URLs or
 * HTML, running JavaScript, registering listeners, styling the close button, dim and background,
 * and placing the WebView within its bounds. initializeBrowserDialog must run before most other
 * methods. It inflates the layout and creates the views and the two client objects that the
 * setters use, and those fields stay null until it runs. Listeners are passed on to the WebView
 * client, the Chrome client or the WebView as JavaScript interfaces. The close button and the back
 * key ask the CloseBrowserListener before closing, and both closing paths finish
 * BrowserActivity.Instance.
 */
package com.melravo.unity.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melravo.unity.browser.clients.CustomWebChromeClient;
import com.melravo.unity.browser.clients.CustomWebViewClient;
import com.melravo.unity.browser.clients.JavaScriptEventInterface;
import com.melravo.unity.browser.interfaces.IBrowserDialog;
import com.melravo.unity.browser.internal.StopNavigationListener;
import com.melravo.unity.browser.listeners.CloseBrowserListener;
import com.melravo.unity.browser.listeners.JavaScriptEventListener;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.JavaScriptListener;
import com.melravo.unity.browser.listeners.JsObjectFrameListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.melravo.unity.browser.models.Size;
import com.melravo.unity.browser.utils.LoadImageFromUrlAsync;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class BrowserDialog extends Dialog implements IBrowserDialog, StopNavigationListener {
    private static final String TAG = "BrowserDialog";
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    private RelativeLayout relativeLayoutRootBrowserDialog;
    private ImageView imageViewCloseBrowserDialog;
    private WebView webViewBrowser;
    /**
     * True until the first openUrl, which is the only point where openUrl applies the bounds.
     */
    private boolean firstLoad = true;

    private String activationBackgroundColor = "#FFFFFF";
    /**
     * Holds the last value given to setDim, and getDim returns it as given even when it lies
     * outside 0..1; only the applied alpha is clamped.
     */
    private float dim = 0.5f;
    /**
     * A width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT, so by default the
     * WebView fills its parent with zero margins.
     */
    private Rectangle bounds = new Rectangle(0, 0, -1, -1);
    private CloseBrowserListener closeBrowserListener = null;
    /**
     * Set only by closeBrowser; BrowserActivity.onDestroy reads it so it skips stopping and
     * cancelling the dialog again.
     */
    private boolean closeRequested = false;

    private CustomWebChromeClient customWebChromeClient;
    private CustomWebViewClient customWebViewClient;

    public BrowserDialog(Activity activity) {
        super(activity, R.style.FullScreenTheme);
        // The permission answer reaches the activity asynchronously, so the log below shows the
        // state before the user responds.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        Log.i(TAG, "Permission granted " + (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
        // Back presses reach onKey, which decides whether the browser closes.
        setOnKeyListener(this::onKey);
    }

    @Override
    public void initializeBrowserDialog() {
        setContentView(R.layout.dialog_browser);
        // Not cancelable, so outside touches do not dismiss it; back is handled by onKey
        // instead.
        setCancelable(false);

        relativeLayoutRootBrowserDialog = findViewById(R.id.relativeLayoutRootBrowserDialog);
        imageViewCloseBrowserDialog = findViewById(R.id.imageViewCloseBrowserDialog);
        imageViewCloseBrowserDialog.setOnClickListener(imageViewCloseBrowserDialogListener);

        webViewBrowser = findViewById(R.id.webViewBrowserDialog);

        // Both clients are kept in fields because the listener setters below forward to them.
        customWebChromeClient = new CustomWebChromeClient();
        webViewBrowser.setWebChromeClient(customWebChromeClient);
        customWebViewClient = new CustomWebViewClient(this, webViewBrowser);
        webViewBrowser.setWebViewClient(customWebViewClient);

        // Drops the cache, including disk files, and the back history before any page is loaded.
        webViewBrowser.clearCache(true);
        webViewBrowser.clearHistory();
        // JavaScript must be enabled for executeJavaScript, setPageBackgroundColor and the added
        // JavaScript interfaces to have any effect.
        webViewBrowser.getSettings().setJavaScriptEnabled(true);
        webViewBrowser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewBrowser.getSettings().setDomStorageEnabled(true);

        Window window = getWindow();
        if (window != null) {
            // Hides the navigation bar in sticky immersive mode: a swipe shows it briefly, then it
            // hides again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus and receive key input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // A transparent window background means only the root layout's dim color shows around
            // the WebView.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void loadHtml(String data) {
        // Base64, so '#' and '%' in the page are not read as URL characters.
        webViewBrowser.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
    }

    @Override
    public void openUrl(String url) {
        webViewBrowser.loadUrl(url);
        // Bounds are applied only after the first load; later bound changes go through setBounds.
        if (firstLoad) {
            // Call it first time only
            handleScreenSize();
            firstLoad = false;
        }
    }

    @Override
    public void setInitialUrl(String url) {
        Log.i(TAG, "setInitialUrl get called, url: " + url);
        // Loads only when no page is present yet, meaning a null or blank current URL; otherwise
        // the call is ignored, as it also is before initializeBrowserDialog.
        if (webViewBrowser != null && (webViewBrowser.getUrl() == null || webViewBrowser.getUrl().trim().equals(""))) {
            webViewBrowser.loadUrl(url);
        }
    }

    @Override
    public String getUrl() {
        Log.i(TAG, "getUrl get called");
        return webViewBrowser.getUrl();
    }

    @Override
    public void stopCurrentNavigation() {
        Log.i(TAG, "stopCurrentNavigation get called");
        webViewBrowser.stopLoading();
    }

    @Override
    public void stopNavigation() {
        Log.i(TAG, "stopNavigation get called");
        stopCurrentNavigation();
    }

    @Override
    public void setCloseButtonColorRgb(int r, int g, int b) {
        Log.i(TAG, "setCloseButtonColorRgb get called, r: " + r + " g: " + g + " b: " + b);
        // Tints the close icon with an opaque color; for example, (255, 0, 0) gives opaque red.
        imageViewCloseBrowserDialog.setColorFilter(Color.argb(255, r, g, b));
    }

    @Override
    public void setCloseButtonColorHex(String hex) {
        try {
            Log.i(TAG, "setCloseButtonColorHex get called, colorHex: " + hex);
            // Color.parseColor throws on an unrecognised string, and the catch leaves the previous
            // tint in place.
            imageViewCloseBrowserDialog.setColorFilter(Color.parseColor(hex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCloseButtonDrawable(int id) {
        Log.i(TAG, "setCloseButtonDrawable get called, drawableId: " + id);
        // A fully transparent filter removes any earlier tint, so the new drawable shows its own
        // colors.
        imageViewCloseBrowserDialog.setColorFilter(Color.argb(0, 0, 0, 0));
        imageViewCloseBrowserDialog.setImageResource(id);
    }

    @Override
    public void setCloseBrowserListener(CloseBrowserListener closeBrowserListener) {
        Log.i(TAG, "setCloseBrowserListener get called");
        this.closeBrowserListener = closeBrowserListener;
    }

    @Override
    public void setPageNavigationListener(PageNavigationListener pageNavigationListener) {
        Log.i(TAG, "setPageNavigationListener get called");
        customWebViewClient.setPageNavigationListener(pageNavigationListener);
    }

    @Override
    public void setJsObjectFrameListener(JsObjectFrameListener jsObjectFrameListener) {
        Log.i(TAG, "setJsObjectFrameListener get called");
        customWebViewClient.setJsObjectFrameListener(jsObjectFrameListener);
    }

    @Override
    public void setJavaScriptListener(JavaScriptListener javaScriptListener) {
        Log.i(TAG, "setJavaScriptListener get called");
        customWebChromeClient.setJavaScriptListener(javaScriptListener);
    }

    @Override
    public void setJavaScriptEventListener(JavaScriptEventListener javaScriptEventListener, String name) {
        Log.i(TAG, "setJavaScriptEventListener get called");
        // The wrapper is visible to page scripts under the given name, but only after the next
        // page load.
        webViewBrowser.addJavascriptInterface(new JavaScriptEventInterface(javaScriptEventListener), name);
    }

    @Override
    public void addJavaScriptInterface(Object object, String name) {
        Log.i(TAG, "addJavaScriptInterface get called");
        webViewBrowser.addJavascriptInterface(object, name);
    }

    @Override
    public void executeJavaScript(String script, final JavaScriptExecutionListener javaScriptExecutionListener) {
        Log.i(TAG, "executeJavaScript get called, script: " + script);
        // Wraps the script so that a thrown error becomes the result string. evaluateJavascript
        // returns that string JSON-quoted, so an undefined function comes back starting with "JS
        // Error: inside a leading quote, which is what the check below matches.
        final String jsScript = "try{" + script + ";}catch(e){'JS Error: '+e;}";
        webViewBrowser.evaluateJavascript(jsScript, value -> {
            if (javaScriptExecutionListener != null) {
                // The listener runs on a new background thread, not the UI thread, so it must not
                // touch views directly.
                new Thread() {
                    @Override
                    public void run() {
                        if (value.startsWith("\"JS Error: ")) {
                            Log.e(TAG, "JavaScript execution failed, script: " + script + "; error: " + value);
                            javaScriptExecutionListener.onError(value);
                        } else {
                            Log.i(TAG, "JavaScript executed, script: " + script);
                            javaScriptExecutionListener.onExecuted();
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void setWebContentsDebuggingEnabled(Boolean enable) {
        Log.i(TAG, "setWebContentsDebuggingEnabled get called, enabled: " + enable);
        WebView.setWebContentsDebuggingEnabled(enable);
    }

    @Override
    public void setActivationBackgroundColor(String hex) {
        try {
            // A null or empty value leaves both the WebView color and the stored value unchanged.
            if (hex == null || hex.isEmpty()) {
                Log.i(TAG, "setActivationBackgroundColor get called with null color value. Skipping");
                return;
            }
            Log.i(TAG, "setActivationBackgroundColor get called, hex: " + hex);
            webViewBrowser.setBackgroundColor(Color.parseColor(hex));
            // Stored only after parseColor succeeds, so the field keeps the last color that
            // parsed, starting from the valid default.
            this.activationBackgroundColor = hex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActivationBackgroundColor() {
        Log.i(TAG, "getActivationBackgroundColor get called");
        return activationBackgroundColor;
    }

    @Override
    public void setPageBackgroundColor(String hex) {
        try {
            Log.i(TAG, "setPageBackgroundColor get called, hex: " + hex);
            // Parsed only to validate the value: an invalid one throws here, before any script is
            // built or run.
            Color.parseColor(hex);
            // Passed no listener, so the outcome of the script is not reported.
            executeJavaScript("javascript:document.body.style.setProperty(\"background-color\", \"" + hex + "\");", null);
        } catch (Exception e) {
            Log.e(TAG, "setPageBackgroundColor error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setDim(float dim) {
        Log.i(TAG, "setDim get called, dim: " + dim);
        this.dim = dim;
        // Status of transparency:
        // 255 = 100%
        //   0 = 0%
        if (dim > 1) {
            relativeLayoutRootBrowserDialog.setBackgroundColor(Color.argb(255, 0, 0, 0));
        } else if (dim < 0) {
            relativeLayoutRootBrowserDialog.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else {
            // In the 0..1 range the dim scales the alpha; for example, 0.5 gives (int) 127.5 = 127
            // on a black background.
            relativeLayoutRootBrowserDialog.setBackgroundColor(Color.argb((int) (255 * dim), 0, 0, 0));
        }
    }

    @Override
    public float getDim() {
        Log.i(TAG, "getDim get called");
        return dim;
    }

    @Override
    public void setBounds(Rectangle bounds) {
        Log.i(TAG, "setBounds get called, bounds left: " + bounds.getLeft() + ", top: " + bounds.getTop() + ", width: " + bounds.getWidth() + ", height: " + bounds.getHeight());
        this.bounds = bounds;
        // Applied immediately, on top of the one-time application in the first openUrl.
        handleScreenSize();
    }

    @Override
    public Rectangle getBounds() {
        Log.i(TAG, "getBounds get called");
        return bounds;
    }

    @Override
    public void showBrowser() {
        Log.i(TAG, "showBrowser get called");
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void closeBrowser() {
        Log.i(TAG, "closeBrowser get called");
        // Only acts while the dialog is showing, so a repeated call after closing does nothing.
        if (isShowing()) {
            Log.i(TAG, "close browser");

            // Set before finish so BrowserActivity.onDestroy does not stop and cancel the dialog a
            // second time.
            closeRequested = true;
            cancel();
            BrowserActivity.Instance.finish();
        }
    }

    @Override
    public void clearBrowserView() {
        Log.i(TAG, "clearBrowserView get called");
        // Replaces the page with an empty one; the WebView itself stays in place.
        webViewBrowser.loadUrl("about:blank");
    }

    @Override
    public void showCloseButton() {
        Log.i(TAG, "showCloseButton get called");
        imageViewCloseBrowserDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        Log.i(TAG, "hideCloseButton get called");
        // GONE rather than INVISIBLE, so the button takes up no layout space.
        imageViewCloseBrowserDialog.setVisibility(View.GONE);
    }

    @Override
    public void setCloseButtonSize(Size size) {
        Log.i(TAG, "setCloseButtonSize get called, size width: " + size.getWidth() + ", height: " + size.getHeight());
        ViewGroup.LayoutParams params = imageViewCloseBrowserDialog.getLayoutParams();
        // Sizes are in pixels, as layout params take them; -1 and -2 act as MATCH_PARENT and
        // WRAP_CONTENT.
        params.width = size.getWidth();
        params.height = size.getHeight();
        imageViewCloseBrowserDialog.setLayoutParams(params);
    }

    @Override
    public void setCloseButtonImageFromUrl(String url) {
        Log.i(TAG, "setCloseButtonImageFromUrl get called, url: " + url);
        new LoadImageFromUrlAsync(imageViewCloseBrowserDialog).execute(url);
    }

    @Override
    public void setCloseButtonImageFromLocalStorage(String filePath) {
        Log.i(TAG, "setCloseButtonImageFromLocalStorage get called, dim: " + filePath);
        try {
            // decodeFile returns null for a missing or undecodable file, and in that case the
            // current image stays.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
            if (bitmap != null) {
                // Removes any tint, as setCloseButtonDrawable does, so the bitmap shows its own
                // colors.
                imageViewCloseBrowserDialog.setColorFilter(Color.argb(0, 0, 0, 0));
                imageViewCloseBrowserDialog.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleScreenSize() {
        // Bounds are applied as margins and size only when the WebView has RelativeLayout params
        if (webViewBrowser.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewBrowser.getLayoutParams();
            // For example, the default bounds (0, 0, -1, -1) give zero margins and a match-parent
            // size.
            params.leftMargin = bounds.getLeft();
            params.topMargin = bounds.getTop();
            params.width = bounds.getWidth();
            params.height = bounds.getHeight();
            webViewBrowser.setLayoutParams(params);
        }
    }

    /**
     * A false answer from the CloseBrowserListener keeps the browser open; with no listener set, a
     * click always closes it.
     */
    private final View.OnClickListener imageViewCloseBrowserDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (closeBrowserListener != null) {
                if (closeBrowserListener.onClosingBrowser()) {
                    closeBrowser();
                }
            } else {
                closeBrowser();
            }
        }
    };

    private boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // One press sends a down and an up; only the down is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
            if (closeBrowserListener != null) {
                if (closeBrowserListener.onClosingBrowser()) {
                    // This path leaves closeRequested false, so BrowserActivity.onDestroy also
                    // stops and cancels the dialog.
                    cancel();
                }
            } else {
                cancel();
            }
            // Runs whatever the listener answers.
            BrowserActivity.Instance.finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return false;
    }

    public boolean isCloseRequested() {
        return closeRequested;
    }

    @Override
    public void onDetachedFromWindow() {
        // Called once the dialog window is removed, including by the cancel calls from onKey,
        // closeBrowser and BrowserActivity.
        super.onDetachedFromWindow();
        if (closeBrowserListener != null) {
            closeBrowserListener.onBrowserClosed();
        }
    }
}
