package com.elmeren.sdk.android;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help-center screen: shows the page at https://{domain}{path} in a web view. It takes the
 * configuration that openPage left pending, registers itself as the open support activity, and
 * tells the SDK when it goes. The page reads the token, device id, language, metadata and
 * breadcrumbs through the "ElmerenSdk" JavaScript interface and may ask it to close the screen.
 */
public class SupportViewActivity extends Activity {
    private SupportViewConfiguration config;
    private WeakReference<SupportViewActivity> registration;
    private WebView webView;
    private View progressSpinner;
    private View errorConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is read from savedInstanceState; the configuration comes only from the SDK.
        config = ElmerenSdk.takePendingSupportViewConfiguration();
        // Without a pending configuration (not started by openPage) there is nothing to show.
        if (config == null) {
            ElmerenSdk.logWarning("Support view started without a configuration, closing");
            finish();
            return;
        }
        // The same reference object is stored here and in the SDK, so onDestroy's compareAndSet
        // clears the slot only while it still holds this instance, never a newer one.
        registration = new WeakReference<>(this);
        ElmerenSdk.supportActivity.set(registration);
        // Applied before the layout is set; null leaves the orientation unchanged.
        if (config.orientation != null) {
            setRequestedOrientation(config.orientation);
        }

        setContentView(R.layout.activity_support_view);
        webView = findViewById(R.id.webview);
        progressSpinner = findViewById(R.id.progress_spinner);
        errorConnection = findViewById(R.id.error_connection);
        findViewById(R.id.close_button).setOnClickListener(view -> finish());
        // Must follow the findViewById calls: it casts progressSpinner to ProgressBar.
        applyBranding();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Added before any loadUrl, so the page can reach "ElmerenSdk" on its first load.
        webView.addJavascriptInterface(new PageInterface(), "ElmerenSdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the spinner is hidden; an error view shown by onReceivedError stays.
                progressSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing counts; a failed image or script does not.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                    progressSpinner.setVisibility(View.GONE);
                    errorConnection.setVisibility(View.VISIBLE);
                }
            }
        });

        // A path in the intent wins over the configured one.
        String path = getIntent().getStringExtra("com.elmeren.sdk.SUPPORT_PATH");
        changeToPage(path != null ? path : config.path);
    }

    /** Loads another help-center page in this screen. Runs on the main thread. */
    void changeToPage(String path) {
        // Clears the error state of an earlier failed load before retrying.
        errorConnection.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.VISIBLE);
        // The path is appended as it is, so it must start with "/" or it runs into the host name.
        webView.loadUrl("https://" + config.domain + path);
    }

    private void applyBranding() {
        PersistedConfig persistedConfig = new PersistedConfig(this);
        int backgroundColor = persistedConfig.getColor("backgroundColor", Color.WHITE);
        int textColor = persistedConfig.getColor("textColor", Color.BLACK);
        // Without its own accent colour, the close button and spinner use the text colour.
        int accentColor = persistedConfig.getColor("accentColor", textColor);

        findViewById(R.id.root_layout).setBackgroundColor(backgroundColor);
        ((TextView) findViewById(R.id.error_text)).setTextColor(textColor);
        ((ImageView) findViewById(R.id.error_icon)).setColorFilter(textColor);
        ((ImageView) findViewById(R.id.close_button)).setColorFilter(accentColor);
        ((ProgressBar) progressSpinner).setIndeterminateTintList(ColorStateList.valueOf(accentColor));

        // The status bar takes the page background colour.
        getWindow().setStatusBarColor(backgroundColor);
        // "dark" is dark status bar content, for a light background.
        if ("dark".equals(persistedConfig.getStatusBarStyle())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the instance that took the configuration stands for the open SDK.
        if (registration != null) {
            ElmerenSdk.supportActivity.compareAndSet(registration, null);
            ElmerenSdk.notifySupportViewDestroyed();
        }
        // Null when onCreate closed before the layout was set.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Called by the help-center page's JavaScript, on a background thread. */
    private class PageInterface {
        @JavascriptInterface
        public String getConfig() {
            JSONObject json = new JSONObject();
            try {
                // org.json leaves out a key whose value is null, so a null language is absent, not
                // null.
                json.put("token", config.token);
                json.put("deviceId", config.deviceId);
                json.put("language", config.language);
                json.put("platform", "android");
                json.put("sdkVersion", ElmerenSdk.getSdkVersion());
                // metadataJson must be a JSON object; if parsing it throws, the keys put so far
                // are still returned, but without metadata and breadcrumbs.
                json.put("metadata", new JSONObject(config.metadataJson));
                String breadcrumbs = ElmerenSdk.getBreadcrumbsJson(ElmerenSdk.currentTimeMs());
                if (breadcrumbs != null) {
                    json.put("breadcrumbs", new JSONArray(breadcrumbs));
                }
            } catch (Exception e) {
                ElmerenSdk.logError("Failed to build the support view configuration", e);
            }
            return json.toString();
        }

        @JavascriptInterface
        public void close() {
            // JavaScript calls come on a background thread, so finish is posted to the UI thread.
            runOnUiThread(SupportViewActivity.this::finish);
        }
    }
}
