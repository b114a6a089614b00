package com.melravo.unity.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melravo.unity.browser.listeners.CloseBrowserListener;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import run.Browser;
import run.Game;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private UnityPlayerActivity game;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        game = (UnityPlayerActivity) Game.start().get();
    }

    @Test
    public void theGameOpensDrivesAndClosesTheBrowser() throws Exception {
        BrowserActivity activity = Browser.open(game, "https://game.test/news");
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        WebView webView = Browser.webView();
        assertTrue(dialog.isShowing());
        assertEquals("https://game.test/news", shadowOf(webView).getLastLoadedUrl());

        CountDownLatch ran = new CountDownLatch(2);
        JavaScriptExecutionListener scripts = new JavaScriptExecutionListener() {
            public void onError(String error) { heard.add("error " + error); ran.countDown(); }
            public void onExecuted() { heard.add("executed"); ran.countDown(); }
        };
        dialog.executeJavaScript("document.title", scripts);
        assertEquals("try{document.title;}catch(e){'JS Error: '+e;}", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"News\"");
        dialog.executeJavaScript("nope()", scripts);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"JS Error: ReferenceError\"");
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(Set.of("executed", "error \"JS Error: ReferenceError\""), Set.copyOf(heard));
        heard.clear();

        dialog.setJavaScriptEventListener(message -> heard.add("posted " + message), "unity");
        dialog.setJsObjectFrameListener(data -> heard.add("frame " + data));
        Browser.callFromPage("unity", "postMessage", "hello");
        Browser.callFromPage("frameListener", "receiveMessage", "{\"a\":1}");

        dialog.setPageNavigationListener(new PageNavigationListener() {
            public boolean onPageNavigationStarted(String url) { heard.add("started " + url); return true; }
            public void onPageNavigationSuccess(String url) { heard.add("loaded " + url); }
            public void onPageNavigationFailed(String url, int code, String description) { heard.add("failed " + url); }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://game.test/next", null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        client.onReceivedError(webView, -2, "host lookup", "https://game.test/next");
        client.onPageFinished(webView, "https://game.test/next");
        assertEquals(List.of("posted hello", "frame {\"a\":1}", "started https://game.test/next",
                "failed https://game.test/next"), heard);

        dialog.setBounds(new Rectangle(10, 20, 300, 400));
        RelativeLayout.LayoutParams bounds = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 400), List.of(bounds.leftMargin, bounds.topMargin, bounds.width, bounds.height));

        HttpServer server = Browser.serveImage(24);
        try {
            dialog.setCloseButtonImageFromUrl(Browser.imageUrl(server));
            assertEquals(24, Browser.awaitCloseImage().getBitmap().getWidth());
        } finally {
            server.stop(0);
        }

        dialog.setCloseBrowserListener(new CloseBrowserListener() {
            public boolean onClosingBrowser() { return true; }
            public void onBrowserClosed() { heard.add("closed"); }
        });
        dialog.closeBrowser();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(heard.contains("closed"));
    }
}
