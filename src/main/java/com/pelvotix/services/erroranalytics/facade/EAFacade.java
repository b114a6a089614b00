package com.pelvotix.services.erroranalytics.facade;

import android.content.Context;
import android.util.Log;

import com.pelvotix.services.erroranalytics.ErrorAnalytics;
import com.pelvotix.services.erroranalytics.datastore.FilePayloadStorage;
import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;
import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.AppState;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;
import com.pelvotix.services.erroranalytics.remoteservice.SBSErrorService;
import com.pelvotix.services.erroranalytics.tools.Tools;

/**
 * This is a facade for interacting with the error analytics SDK. Initializing the SDK is done by
 * calling {@link #initErrorAnalytics(Context, String, String, String, String, String)}.
 * That call produces an instance of {@link ErrorAnalytics} that will act as this facade's backend,
 * instantiates all its dependencies and sets everything up. This class is pretty much just a convenience
 * that abstracts away speaking directly to {@link ErrorAnalytics}.
 *
 * The facade supports two main operations: error reports and breadcrumb logs.
 *
 * An error report is created whenever {@link #reportError(Throwable)} is called. This method
 * can be integrated into an app's exception handling code, or it can be called as part of a test
 * case where a check has failed.
 *
 * Breadcrumbs are added with {@link #addBreadcrumb(String)} and give insight into what may have
 * led up to an error being reached.
 */
public class EAFacade {

    // State and dependencies

    private static boolean initialized = false;
    /**
     * These statics are null until initErrorAnalytics runs, so every facade method except
     * isInitialized throws NullPointerException if called before it.
     */
    private static IPayloadStorage storage;
    private static ErrorHandler errorHandler;
    private static IRemoteService service;
    private static ErrorAnalytics errorAnalytics;


    // Public interface

    /**
     * Set up the SDK, create and inject all dependencies, then start it. Any subsequent calls to this
     * method will have no effect.
     *
     * The accepted arguments are:
     * @param context The application's context.
     * @param apiKey The API key that is used for this application.
     * @param gameUserId If one exists, this is userId of the current user.
     * @param version This can be a marketing version for the release. E.g. 1.250.
     * @param technicalVersion This is the technical/branch name for the current release.
     * @param bundleId This is the id of the bundle (bundle id for iOS, package name for Android).
     */
    public static void initErrorAnalytics(Context context, String apiKey, String gameUserId, String version, String technicalVersion, String bundleId) {
        // Never allow this to be called more than once
        if(initialized) {
            Log.w("SDK-EA-Android", "Attempt to initialize Android error analytics more than once");
            return;
        }
        // The flag is set before setup, so if setup throws, later calls still return early and the
        // SDK stays half built.
        initialized = true;

        // Set up dependencies for the ErrorAnalytics class
        setUpDependencies(context, apiKey, version, technicalVersion, bundleId);

        // Turn on
        startErrorAnalytics(gameUserId);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Report an error through the error handler.
     *
     * @param e The error to report.
     */
    public static void reportError(Throwable e) {
        // The error is only reported, not forwarded to the handler that was the default before the
        // SDK was set up.
        errorHandler.reportError(e);
    }

    /**
     * Add a breadcrumb log to the buffer.
     *
     * @param breadcrumb The breadcrumb as a string.
     */
    public static void addBreadcrumb(String breadcrumb) {
        errorAnalytics.addBreadcrumb(breadcrumb);
    }

    /**
     * Sets the size of the breadcrumb buffer.
     *
     * @param size The total number of breadcrumbs to hold.
     */
    public static void setBreadcrumbBufferSize(int size) {
        errorAnalytics.setBreadcrumbBufferSize(size);
    }

    /**
     * Sets whether the application is the foreground application or not.
     *
     * @param isInForeground If the application is in the foreground.
     */
    public static void setIsInForeground(boolean isInForeground) {
        errorAnalytics.setIsInForeground(isInForeground);
    }

    /**
     * Sets an ID that identifies the current device.
     *
     * @param deviceId This is a unique identifier for the device.
     */
    public static void setSBSDeviceId(String deviceId) {
        errorAnalytics.setSBSDeviceId(deviceId);
    }

    /**
     * If the SBS game user ID is known after initializing the SDK, it can be set here.
     *
     * @param userId The new game user ID to report for any following reports.
     */
    public static void setSBSUserId(String userId) {
        errorAnalytics.setSBSUserId(userId);
    }


    // Initialization

    /**
     * Sets up all of the dependencies required by {@link ErrorAnalytics} and constructs it.
     */
    private static void setUpDependencies(Context context, String apiKey, String version, String technicalVersion, String bundleId) {

        // Service
        service = new SBSErrorService(apiKey);

        // Drop payload in the origin path for this app
        String path = resolveCacheDir(context);
        storage = new FilePayloadStorage(path);

        // Set up error handler, cover for any other uncaught handlers already in play
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The current default handler is captured here so reports can be chained to it; installing
        // the new handler is left to ErrorAnalytics.
        errorHandler = new ErrorHandler(originalHandler);

        // Construct an instance of ErrorAnalytics, our "backend"
        AppInfo appInfo = new AppInfo(version, technicalVersion, bundleId);
        // The same storage, service and handler instances held in the facade's statics are handed
        // to the backend, so both share one set of dependencies.
        errorAnalytics = new ErrorAnalytics(context, appInfo, null, storage, service, errorHandler);

    }

    /**
     * Start SBS with a given game user ID.
     *
     * @param gameUserId The game user ID to send as part of any report.
     */
    private static void startErrorAnalytics(String gameUserId) {
        // Resetting the start time here makes AppState's running time count from SDK start rather
        // than from class load.
        AppState.init();
        // The user ID must be set before start so the first reports already carry it.
        errorAnalytics.setGameUserId(gameUserId);
        errorAnalytics.start();
    }

    private static String resolveCacheDir(Context context) {
        String appDataPath = "";
        try {
            // The app's data directory is preferred; the cache directory is only used if reading
            // it throws.
            appDataPath = context.getApplicationInfo().dataDir;
            Log.d("SDK-EA-Android", "Cache dir: " + appDataPath);
        }
        catch(Exception e) {
            Tools.logException(e, "resolveCacheDir/1");
            // Not ideal world, but a backup
            Log.e("SDK-EA-Android", "Unable to get data directory, trying cacheDir as backup");
            // If this call also throws, the exception escapes and initialization fails with the
            // initialized flag already set.
            appDataPath = context.getCacheDir().getAbsolutePath();
        }
        return appDataPath;
    }

}
