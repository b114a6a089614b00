/*
 * Classifies content Uris and authorities into user-data categories by exact authority match,
 * records each classified access as a UserDataEvent through StatsCollector, and decides whether an
 * SDK package may proceed for a category. Per-SDK bridges call reportUserDataAccess first and pass
 * the returned category straight into isPIMEnabled, so an unclassified access yields null and is
 * allowed. Most paths catch Throwable, log it and hand it to a new c instance, then fall back to
 * allowing access or returning null.
 */
package com.safedk.android.internal.partials;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.safedk.android.a_2;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.a.c;
import com.safedk.android.analytics.events.UserDataEvent;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;
import com.safedk.android.utils.f;

import java.util.HashMap;
import java.util.Map;

public class PimBridge {

    enum Categroy {
        PIM, Accounts, CallLog, Contacts, Calendar, Browser, SMS
    }

    private static final String TAG = "SafeDKPim";

    /**
     * Keys are compared with String.equals, so "com.android.contacts" maps to Contacts but a
     * differently cased or extended authority maps to nothing; several authorities share one
     * category, e.g. sms, mms and mms-sms all give SMS.
     */
    private static final Map<String, Categroy> CATEGORIES_BY_AUTHORITY = new HashMap<String, Categroy>();

    private static final String EMPTY = "";

    static {
        CATEGORIES_BY_AUTHORITY.put("browser", Categroy.Browser);
        CATEGORIES_BY_AUTHORITY.put("com.android.calendar", Categroy.Calendar);
        CATEGORIES_BY_AUTHORITY.put("contacts", Categroy.Contacts);
        CATEGORIES_BY_AUTHORITY.put("com.android.contacts", Categroy.Contacts);
        CATEGORIES_BY_AUTHORITY.put("call_log", Categroy.CallLog);
        CATEGORIES_BY_AUTHORITY.put("sms", Categroy.SMS);
        CATEGORIES_BY_AUTHORITY.put("mms", Categroy.SMS);
        CATEGORIES_BY_AUTHORITY.put("mms-sms", Categroy.SMS);
    }

    public static boolean isPIMEnabled(String sdkPackageName,
                                       Categroy category) {
        // Defaults to allowing: it stays true for a null category, when a_2.a() is null, and for
        // PIM, which has no case in the switch.
        boolean enabled = true;
        try {
            if (category != null) {
                if (a_2.a() != null) {
                    a_2.a().a(sdkPackageName);

                    switch (category) {
                        case Accounts:
                            enabled = a_2.a().a(sdkPackageName).f();
                            break;
                        case CallLog:
                            enabled = a_2.a().a(sdkPackageName).g();
                            break;
                        case Contacts:
                            enabled = a_2.a().a(sdkPackageName).h();
                            break;
                        case Calendar:
                            enabled = a_2.a().a(sdkPackageName).i();
                            break;
                        case Browser:
                            enabled = a_2.a().a(sdkPackageName).j();
                            break;
                        case SMS:
                            enabled = a_2.a().a(sdkPackageName).k();
                            break;
                    }
                }
                Logger.d(SdksMapping.getSdkNameByPackage(sdkPackageName) + category, category + " enabled = " + enabled);
                // enabled can only be false after a_2.a() returned non-null, so the short circuit
                // keeps j() from being called on null; when access is denied and j() is true, an f
                // built from the package and category name is posted to the main thread.
                if (!enabled && a_2.a().j()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new f(sdkPackageName, category.toString()));
                }
            }
        } catch (Throwable th) {
            Logger.e(TAG, "Failed to retrieve pim toggle", th);
            new c().b(th);
            // On failure access is allowed
            return true;
        }

        return enabled;
    }

    public static Categroy getCategoryForUserDataUri(Uri uri) {
        Categroy category = null;

        try {
            if (uri != null) {
                // A Uri with no authority passes null to the map lookup, which yields no category.
                category = getCategoryForUserDataAuthority(uri.getAuthority());
            }
        } catch (Throwable th) {
            Logger.e(TAG, "caught exception", th);
            new c().b(th);
        }

        return category;
    }

    public static Categroy getCategoryForUserDataAuthority(String authority) {
        Logger.d(TAG, "Checking user data for authority " + authority);
        return CATEGORIES_BY_AUTHORITY.get(authority);
    }

    public static Categroy reportUserDataAccess(String sdk, String authority, String signature) {
        Categroy category = null;

        try {
            category = getCategoryForUserDataAuthority(authority);
            if (category != null) {
                // Only classified authorities are reported; the returned category is what callers
                // pass into isPIMEnabled.
                sendReport(sdk, authority, signature, category);
            }
        } catch (Throwable th) {
            Logger.e(TAG, "Caught exception", th);
            new c().b(th);
            category = null;
        }

        return category;
    }

    public static Categroy reportUserDataAccess(String sdk, Uri uri, String signature) {
        Categroy category = null;

        try {
            category = getCategoryForUserDataUri(uri);
            if (category != null) {
                // The event stores the full Uri string, not just its authority.
                sendReport(sdk, uri.toString(), signature, category);
            }
        } catch (Throwable th) {
            Logger.e(TAG, "Caught exception", th);
            new c().b(th);
            category = null;
        }

        return category;
    }

    public static void reportUserDataAccess(String sdk, String signature) {
        // Reports an access that has no Uri under the PIM category, with an empty string in the
        // Uri field.
        sendReport(sdk, EMPTY, signature, Categroy.PIM);
    }

    public static void sendReport(String sdk, String uri, String signature, Categroy category) {
        try {
            Logger.d(SdksMapping.getSdkNameByPackage(sdk) + category, "Sending user data event for " + sdk);
            // The category only shapes the log tag; the event itself carries the package,
            // signature and Uri string.
            StatsCollector.b().a(new UserDataEvent(sdk, signature, uri));
        } catch (Throwable th) {
            Logger.e(TAG, "Caught exception", th);
            new c().b(th);
        }
    }

}
