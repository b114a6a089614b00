package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelvotix.services.erroranalytics.facade.EAFacade;

import net.pelvotix.junes_journey_hidden_object_mystery_game.BuildConfig;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ErrorService;

/**
 * Error analytics as the scripts start it, once per test JVM (EAFacade has no reset), uploading to
 * the stand-in error service through the erroranalytics.baseURL property. The global crash handler
 * it installs is kept here and the one before it put back, so other tests' threads stay untouched.
 */
public class ErrorAnalyticsRun {
    public static final String API_KEY = "game-api-key";

    public static ErrorService service;
    public static Thread.UncaughtExceptionHandler crashHandler;
    public static File cacheDir;

    public static synchronized void init(Context context) throws Exception {
        // Only the first call sets things up; later calls reuse the same service, handler and
        // folder.
        if (service != null) {
            return;
        }
        service = ErrorService.start();
        // Set before initErrorAnalytics, so uploads made during init already go to this service.
        System.setProperty("erroranalytics.baseURL", service.baseUrl());
        // The handler in place before init is saved so it can be put back as soon as init replaces
        // it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        EAFacade.initErrorAnalytics(context, API_KEY, "player-7", BuildConfig.VERSION_NAME, "release-3.27", BuildConfig.APPLICATION_ID);
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The folder under the app's data directory where unsent payloads are kept; stored()
        // counts its files.
        cacheDir = new File(context.getApplicationInfo().dataDir, "ea_cache_android");
        // Drains the uploads started by init, so the first test sees no start-up leftovers.
        awaitUploads();
    }

    /** Waits for the uploads started so far (AsyncTask's serial executor runs one at a time) and lets them finish. */
    public static void awaitUploads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A task on the serial executor runs only after every task queued before it, so this
        // countdown marks those as done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The result is ignored: after 10 s the method goes on, even if uploads are still running.
        done.await(10, TimeUnit.SECONDS);
        // Lets the uploads' main-thread completion steps run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Payload files waiting for upload. */
    public static int stored() {
        String[] files = cacheDir.list();
        // list() returns null if the folder does not exist yet, which is counted as zero.
        return files == null ? 0 : files.length;
    }
}
