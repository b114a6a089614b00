package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.melravo.unity.browser.AndroidCookieManager;
import com.melravo.unity.browser.BrowserActivity;
import com.melravo.unity.browser.BrowserDialog;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.sun.net.httpserver.HttpServer;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import run.Browser;
import run.Game;

/**
 * The game scripts' part, as the README's example command runs it: the game activity is started
 * through the manifest, then each plugin API is called as the C# scripts call it through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptsExample {

    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Game.start().get();
        System.out.println("game started: " + game.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == game));
    }

    @Test
    public void gameRuns() {
        System.out.println("the game's activity is resumed: " + !game.isFinishing());
    }

    // local notifications

    // error analytics

    // game services

    // browser

    @Test
    public void browser() throws Exception {
        String page = "https://game.test/news";
        BrowserActivity activity = Browser.open((UnityPlayerActivity) game, page);
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        WebView webView = Browser.webView();
        System.out.println("browser shown: " + dialog.isShowing() + ", loading " + dialog.getUrl());
        CountDownLatch ran = new CountDownLatch(1);
        dialog.executeJavaScript("document.title", new JavaScriptExecutionListener() {
            public void onError(String error) { System.out.println("script error: " + error); ran.countDown(); }
            public void onExecuted() { System.out.println("script executed"); ran.countDown(); }
        });
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"News\""); // the page's answer
        ran.await(5, TimeUnit.SECONDS);
        dialog.setJavaScriptEventListener(message -> System.out.println("page posted: " + message), "unity");
        Browser.callFromPage("unity", "postMessage", "{\"reward\":5}");
        dialog.setPageNavigationListener(new PageNavigationListener() {
            public boolean onPageNavigationStarted(String url) { System.out.println("navigating to " + url); return true; }
            public void onPageNavigationSuccess(String url) { System.out.println("loaded " + url); }
            public void onPageNavigationFailed(String url, int code, String why) { System.out.println("failed " + url + ": " + why); }
        });
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", page);
        dialog.setBounds(new Rectangle(10, 20, 300, 400));
        System.out.println("bounds: " + webView.getLayoutParams().width + "x" + webView.getLayoutParams().height);
        HttpServer server = Browser.serveImage(24);
        dialog.setCloseButtonImageFromUrl(Browser.imageUrl(server));
        System.out.println("close button image: " + Browser.awaitCloseImage().getBitmap().getWidth() + " px wide");
        server.stop(0);
        dialog.closeBrowser();
        System.out.println("closed: " + !dialog.isShowing() + ", activity finishing: " + activity.isFinishing());
        CookieManager.getInstance().setCookie(page, "session=1");
        AndroidCookieManager.clearCookies(game, page);
        System.out.println("cookies after clearCookies: " + CookieManager.getInstance().getCookie(page));
        AndroidCookieManager.clearAllCookies(game);
        System.out.println("cookies after clearAllCookies: " + CookieManager.getInstance().getCookie(page));
    }

    // support SDK

    // mediation

    // ad screens and detectors
}
