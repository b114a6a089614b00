/*
 * Exercises the in-game browser from the game's side: each test opens a BrowserActivity over the
 * game activity, takes its BrowserDialog and WebView, then calls the dialog's public methods and
 * the WebView's client callbacks directly, recording listener calls in heard. Robolectric's
 * WebView shadow captures loaded URLs, load data and evaluated scripts, and the main looper is
 * idled wherever closing or a broadcast is handled on it. Further tests cover the close paths and
 * their veto, vetoed navigations handed to other apps, the hidden file-chooser activity and cookie
 * clearing.
 */
package com.melravo.unity.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melravo.unity.browser.clients.CustomWebChromeClient;
import com.melravo.unity.browser.listeners.CloseBrowserListener;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.JavaScriptListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.broadcast.BroadcastHelper;
import run.Browser;
import run.Game;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static final String PAGE = "https://game.test/news";
    private UnityPlayerActivity game;
    /**
     * Copy-on-write, so additions from any thread are seen by the asserts; several tests compare
     * it as an exact ordered list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        // The browser is opened from a UnityPlayerActivity, hence the cast on the started game.
        game = (UnityPlayerActivity) Game.start().get();
    }

    @Test
    public void theGameOpensDrivesAndClosesTheBrowser() throws Exception {
        BrowserActivity activity = Browser.open(game, PAGE);
        // The dialog comes from a static getter on BrowserActivity, not from the activity that
        // open returned.
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        WebView webView = Browser.webView();
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // HTML holding % and # can't go through a plain data load unescaped, so the dialog sends
        // it base64-encoded; decoding it must give back the exact text.
        dialog.loadHtml("<p>100% sure, #1</p>");
        ShadowWebView.LoadData html = shadowOf(webView).getLastLoadData();
        assertEquals("base64", html.encoding);
        assertEquals("<p>100% sure, #1</p>", new String(Base64.decode(html.data, Base64.DEFAULT), StandardCharsets.UTF_8));

        // One script succeeds and one fails, so the latch waits for two callbacks before the
        // results are checked.
        CountDownLatch ran = new CountDownLatch(2);
        JavaScriptExecutionListener scripts = new JavaScriptExecutionListener() {
            public void onError(String error) { heard.add("error " + error); ran.countDown(); }
            public void onExecuted() { heard.add("executed"); ran.countDown(); }
        };
        dialog.executeJavaScript("document.title", scripts);
        // The script is wrapped in try/catch so a thrown error comes back as a string starting
        // with 'JS Error: ' rather than being lost.
        assertEquals("try{document.title;}catch(e){'JS Error: '+e;}", shadowOf(webView).getLastEvaluatedJavascript());
        // Answers the evaluation as the page would; a plain value counts as executed.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"News\"");
        dialog.executeJavaScript("nope()", scripts);
        // A result carrying the 'JS Error: ' prefix goes to onError as the raw quoted string.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"JS Error: ReferenceError\"");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Compared as a set because the two callbacks may arrive in either order.
        assertEquals(Set.of("executed", "error \"JS Error: ReferenceError\""), Set.copyOf(heard));
        heard.clear();

        // The second argument is the object name the page calls postMessage on; the frame listener
        // is reached through the fixed name frameListener and its receiveMessage.
        dialog.setJavaScriptEventListener(message -> heard.add("posted " + message), "unity");
        dialog.setJsObjectFrameListener(data -> heard.add("frame " + data));
        Browser.callFromPage("unity", "postMessage", "hello");
        Browser.callFromPage("frameListener", "receiveMessage", "{\"a\":1}");

        // Returning true from onPageNavigationStarted lets the navigation go on.
        dialog.setPageNavigationListener(new PageNavigationListener() {
            public boolean onPageNavigationStarted(String url) { heard.add("started " + url); return true; }
            public void onPageNavigationSuccess(String url) { heard.add("loaded " + url); }
            public void onPageNavigationFailed(String url, int code, String description) { heard.add("failed " + url); }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Besides telling the listener, a page start loads a javascript: URL into the WebView,
        // which is checked next.
        client.onPageStarted(webView, "https://game.test/next", null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        client.onReceivedError(webView, -2, "host lookup", "https://game.test/next");
        // After an error for the same URL, onPageFinished reports no success, so heard ends with
        // failed rather than loaded.
        client.onPageFinished(webView, "https://game.test/next");
        assertEquals(List.of("posted hello", "frame {\"a\":1}", "started https://game.test/next",
                "failed https://game.test/next"), heard);

        // Rectangle takes x, y, width, height; x and y become the left and top margins of the
        // WebView's layout.
        dialog.setBounds(new Rectangle(10, 20, 300, 400));
        RelativeLayout.LayoutParams bounds = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 400), List.of(bounds.leftMargin, bounds.topMargin, bounds.width, bounds.height));

        // A local HTTP server serves a 24-pixel-wide image so the close button's download can be
        // awaited and its width checked; finally stops the server even if the wait fails.
        HttpServer server = Browser.serveImage(24);
        try {
            dialog.setCloseButtonImageFromUrl(Browser.imageUrl(server));
            assertEquals(24, Browser.awaitCloseImage().getBitmap().getWidth());
        } finally {
            server.stop(0);
        }

        // This listener allows the close, so closeBrowser goes through and onBrowserClosed is
        // called.
        dialog.setCloseBrowserListener(new CloseBrowserListener() {
            public boolean onClosingBrowser() { return true; }
            public void onBrowserClosed() { heard.add("closed"); }
        });
        dialog.closeBrowser();
        // Idling lets the posted closing work run before the dialog and activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(heard.contains("closed"));
    }

    @Test
    public void pageDialogsReachTheGameAsMessageThenUrl() throws Exception {
        Browser.open(game, PAGE);
        // Each page dialog reaches the game listener with the message before the page URL; a
        // prompt adds its default value last.
        BrowserActivity.getBrowserDialog().setJavaScriptListener(new JavaScriptListener() {
            public void onJavaScriptAlert(String message, String url) { heard.add("alert " + message + " " + url); }
            public void onJavaScriptPrompt(String message, String url, String defaultValue) {
                heard.add("prompt " + message + " " + url + " " + defaultValue);
            }
            public void onJavaScriptConfirm(String message, String url) { heard.add("confirm " + message + " " + url); }
            public void onJavaScriptBeforeUnload(String message, String url) { heard.add("unload " + message + " " + url); }
            public void onJavaScriptLogReceived(String message, String url, int line) { heard.add("log " + message + " " + url + ":" + line); }
        });
        WebView webView = Browser.webView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onJsAlert(webView, PAGE, "hi", null);
        chrome.onJsConfirm(webView, PAGE, "sure?", null);
        chrome.onJsPrompt(webView, PAGE, "name?", "June", null);
        chrome.onJsBeforeUnload(webView, PAGE, "leave?", null);
        // A console message also carries its source line, 7 here, which the listener gets as a
        // third argument.
        chrome.onConsoleMessage(new ConsoleMessage("ready", PAGE, 7, ConsoleMessage.MessageLevel.LOG));
        assertEquals(List.of("alert hi " + PAGE, "confirm sure? " + PAGE, "prompt name? " + PAGE + " June",
                "unload leave? " + PAGE, "log ready " + PAGE + ":7"), heard);
    }

    @Test
    public void theCloseButtonAndBackCloseTheDialogAndItsActivityUnlessTheGameVetoes() throws Exception {
        BrowserActivity activity = Browser.open(game, PAGE);
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        // A one-element array lets the anonymous listener read a value the test changes later.
        boolean[] allow = {false};
        dialog.setCloseBrowserListener(new CloseBrowserListener() {
            public boolean onClosingBrowser() { return allow[0]; }
            public void onBrowserClosed() { heard.add("closed"); }
        });
        // With the veto in place, the click leaves both the dialog and its activity open.
        Browser.closeButton().performClick();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        allow[0] = true;
        Browser.closeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The close request stays flagged after the dialog is dismissed.
        assertTrue(dialog.isCloseRequested());
        assertTrue(activity.isFinishing());
        assertEquals(List.of("closed"), heard);

        activity = Browser.open(game, PAGE);
        dialog = BrowserActivity.getBrowserDialog();
        // This dialog has no close listener, so back closes it at once without asking.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // one press of back, down then up, asks the game once
        Browser.open(game, PAGE);
        // The listener vetoes here, and heard must end with only the earlier closed plus a single
        // asked.
        dialog = BrowserActivity.getBrowserDialog();
        dialog.setCloseBrowserListener(new CloseBrowserListener() {
            public boolean onClosingBrowser() { heard.add("asked"); return false; }
            public void onBrowserClosed() { }
        });
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("closed", "asked"), heard);
    }

    @Test
    public void aVetoedNavigationIsStoppedOrHandedToAnotherApp() throws Exception {
        Browser.open(game, PAGE);
        WebView webView = Browser.webView();
        BrowserActivity.getBrowserDialog().setPageNavigationListener(new PageNavigationListener() {
            // Allows only URLs on the game's host, so the other host below is vetoed.
            public boolean onPageNavigationStarted(String url) { return url.startsWith("https://game.test/"); }
            public void onPageNavigationSuccess(String url) { }
            public void onPageNavigationFailed(String url, int code, String description) { }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();

        // stopped searches the log, so earlier lines are cleared first.
        ShadowLog.clear();
        client.onPageStarted(webView, "https://game.test/next", null);
        assertFalse(stopped());
        client.onPageStarted(webView, "https://elsewhere.test/", null);
        // A vetoed start shows up only as the log line that the dialog writes when it stops
        // navigation.
        assertTrue(stopped());

        // An allowed URL returns false, leaving the load to the WebView, and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://game.test/next")));
        assertNull(app.getNextStartedActivity());
        // A vetoed URL returns true and is handed to the system as an ACTION_VIEW intent with the
        // same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.test/")));
        Intent handedOn = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("https://elsewhere.test/", handedOn.getDataString());

        // a vetoed link that no installed app opens stays vetoed
        app.checkActivities(true);
        // checkActivities makes starting an activity fail when no installed app resolves it, so
        // this custom scheme is not handed on, yet the override still returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("gamestore://item/1")));
        assertNull(app.getNextStartedActivity());
    }

    /**
     * True once the dialog has logged its stop message under the BrowserDialog tag.
     */
    private static boolean stopped() {
        return ShadowLog.getLogsForTag("BrowserDialog").stream().anyMatch(log -> log.msg.equals("stopNavigation get called"));
    }

    /**
     * The proxy answers every WebResourceRequest method with the URI, so only getUrl gives a
     * usable value; a method with another return type would throw a ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void aPageFileInputStartsTheChooserAndTheReplyAnswersThePageOnce() throws Exception {
        BrowserActivity activity = Browser.open(game, PAGE);
        WebView webView = Browser.webView();
        // The same intent object must come back in the chooser's extra, which assertSame checks.
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        List<Uri[]> answers = new ArrayList<>();
        // Returning true tells the WebView that the answer will come later through the callback,
        // here answers::add.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return picker; }
                }));
        // The chrome client starts InvisibleFileChooserActivity with the page's own picker intent
        // in the fileChooserIntent extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvisibleFileChooserActivity.class.getName(),
                activity.getPackageManager().getActivityInfo(chooser.getComponent(), 0).name);
        assertSame(picker, chooser.getParcelableExtra("fileChooserIntent"));

        // the reply as InvisibleFileChooserActivity sends it when its hidden names decode to these
        Uri picked = Uri.parse("content://media/picked/1");
        // The reply is broadcast twice, and the page callback must still be answered once, so the
        // second reply is ignored.
        for (int i = 0; i < 2; i++) {
            BroadcastHelper.sendBroadcast(activity, new Intent(CustomWebChromeClient.FILE_CHOOSE_RESPONSE_ACTION)
                    .putParcelableArrayListExtra(CustomWebChromeClient.FILE_CHOOSE_RESPONSE_KEY, new ArrayList<>(List.of(picked))));
            // Broadcast receivers run on the main looper, so it is idled after each send.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    /** The platform's answer when the picker granted read access for now only, not persistably. */
    @Implements(ContentResolver.class)
    public static class TemporaryGrantOnly extends ShadowContentResolver {
        @Implementation
        protected void takePersistableUriPermission(Uri uri, int modeFlags) {
            // SecurityException is what takePersistableUriPermission throws when the grant can't
            // be persisted.
            throw new SecurityException("No persistable permission grants found for " + uri);
        }
    }

    @Test
    @Config(shadows = TemporaryGrantOnly.class)
    public void aPickWithATemporaryGrantOnlyIsStillSentBack() {
        // a saved state skips the picker launch, whose extra's name is hidden
        InvisibleFileChooserActivity chooser = Robolectric.buildActivity(InvisibleFileChooserActivity.class).create(new Bundle()).get();
        Uri picked = Uri.parse("content://media/picked/1");
        // A successful result with one picked URI and a read grant that can't be persisted; the
        // URI must still be broadcast.
        chooser.onActivityResult(300, Activity.RESULT_OK, new Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Every broadcast sent is listed, so the last one is the chooser's reply.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Bundle reply = sent.get(sent.size() - 1).getExtras();
        // Reads the reply's first key, relying on the picked list being its only extra.
        assertEquals(List.of(picked), reply.getParcelableArrayList(reply.keySet().iterator().next()));
        // The chooser finishes itself after replying.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void cookiesClear() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(PAGE, "session=1");
        cookies.setCookie(PAGE, "lang=en");
        AndroidCookieManager.clearCookies(game, PAGE);
        // Clearing one URL's cookies sets each name to an empty value instead of removing it, so
        // both names remain.
        assertEquals("session=; lang=", cookies.getCookie(PAGE));
        AndroidCookieManager.clearAllCookies(game);
        // Clearing all cookies removes them entirely, so getCookie returns null.
        assertNull(cookies.getCookie(PAGE));
    }
}
