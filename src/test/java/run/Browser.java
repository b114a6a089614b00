package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melravo.unity.browser.BrowserActivity;
import com.melravo.unity.browser.BrowserDialog;
import com.melravo.unity.browser.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Opens the in-game browser as the game's scripts do, and plays a page's and a server's part. */
public class Browser {

    /**
     * The scripts' open call: the proxy listener does what the game does once the activity is up
     * (initialise, open the url, show); the started intent is resolved through the manifest.
     */
    public static BrowserActivity open(UnityPlayerActivity game, String url) throws Exception {
        // Must be set before startBrowserActivity: the activity built below calls whatever
        // listener is set at that point, and this one captures url for that call.
        BrowserActivity.setBrowserProxyListener(() -> {
            BrowserDialog dialog = BrowserActivity.getBrowserDialog();
            dialog.initializeBrowserDialog();
            dialog.openUrl(url);
            dialog.showBrowser();
        });
        BrowserActivity.startBrowserActivity(game);
        // Robolectric only records the started intent; the activity is then built here by hand
        // from the class the manifest declares for that component.
        Intent started = shadowOf(game).getNextStartedActivity();
        // getActivityInfo throws NameNotFoundException if the component is not declared in the
        // manifest.
        ActivityInfo declared = game.getPackageManager().getActivityInfo(started.getComponent(), 0);
        Class<? extends Activity> type = Class.forName(declared.name).asSubclass(Activity.class);
        BrowserActivity activity = (BrowserActivity) Robolectric.buildActivity(type, started).setup().get();
        // Runs anything posted to the main looper during setup, so the dialog is settled when it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static WebView webView() {
        return BrowserActivity.getBrowserDialog().findViewById(R.id.webViewBrowserDialog);
    }

    public static ImageView closeButton() {
        return BrowserActivity.getBrowserDialog().findViewById(R.id.imageViewCloseBrowserDialog);
    }

    /** Calls an added JS interface as page script does: only @JavascriptInterface methods are reachable. */
    public static void callFromPage(String name, String method, String argument) throws Exception {
        // Robolectric's WebView shadow keeps added interfaces by name; if none was added under
        // this name, this is null and the next line throws.
        Object bridge = shadowOf(webView()).getJavascriptInterface(name);
        // getMethod finds only public methods that take a single String.
        Method called = bridge.getClass().getMethod(method, String.class);
        if (!called.isAnnotationPresent(JavascriptInterface.class)) {
            throw new NoSuchMethodException(name + "." + method + " is not reachable from a page");
        }
        called.invoke(bridge, argument);
    }

    /** Serves a PNG made here, size x size pixels, at /close.png on 127.0.0.1. */
    public static HttpServer serveImage(int size) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new ARGB image has every pixel zero, so it is fully transparent; only its size
        // matters.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, and imageUrl reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/close.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Sending the exact length gives a fixed-length body rather than a chunked one.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            // Closing the exchange ends the response; without it the download would not finish.
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String imageUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/close.png";
    }

    /** Waits for the close button's download (an AsyncTask) to land on the main thread. */
    public static BitmapDrawable awaitCloseImage() throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. After that, the cast throws if some other
        // drawable is set, or null is returned if none is.
        for (int i = 0; i < 250 && !(closeButton().getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            // The download runs off the main thread, and its result is applied only when the main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (BitmapDrawable) closeButton().getDrawable();
    }
}
