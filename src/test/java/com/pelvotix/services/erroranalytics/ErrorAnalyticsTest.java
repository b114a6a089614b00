/*
 * Drives the error analytics layer through EAFacade. ErrorAnalyticsRun initialises it on the
 * application and exposes an ErrorService that records each upload and answers with a chosen
 * status. Before each test the service is reset to answer 0 and to forget earlier uploads. The
 * first two tests then report errors or crash a thread, wait with awaitUploads, and check the JSON
 * received and how many payloads stay stored. The last two tests call ErrorHandler and
 * EAStackTraceElement directly, with no uploads involved.
 */
package com.pelvotix.services.erroranalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvotix.services.crash.PluginCrash;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import run.ErrorAnalyticsRun;
import server.ErrorService;

@RunWith(RobolectricTestRunner.class)
public class ErrorAnalyticsTest {

    private ErrorService service;

    @Before
    public void startErrorAnalytics() throws Exception {
        ErrorAnalyticsRun.init(RuntimeEnvironment.getApplication());
        service = ErrorAnalyticsRun.service;
        // Under answer 0 an upload leaves nothing stored, as the first test checks. It is set
        // before every test because the second test changes it.
        service.answerWith(0);
        // Clearing makes received() count only this test's uploads.
        service.clear();
    }

    @Test
    public void reportsAndCrashesReachTheServiceWithTheLatestBreadcrumbs() throws Exception {
        assertTrue(EAFacade.isInitialized());
        assertTrue(ErrorAnalyticsRun.crashHandler instanceof ErrorHandler);
        // With a buffer of 2 and three breadcrumbs added, "menu" is dropped, leaving ["level
        // 3","shop"] in both the report and the crash.
        EAFacade.setBreadcrumbBufferSize(2);
        EAFacade.addBreadcrumb("menu");
        EAFacade.addBreadcrumb("level 3");
        EAFacade.addBreadcrumb("shop");
        // This device id is later found in the report's sbsInfo.deviceId, separate from the
        // event's deviceInfo.
        EAFacade.setSBSDeviceId("device-9");
        EAFacade.reportError(new IllegalStateException("check failed"));
        ErrorAnalyticsRun.awaitUploads();

        // the scripts' test crash, on a game thread that the handler EAFacade installed catches
        Thread gameThread = new Thread(PluginCrash::crashInPluginFunction, "game");
        // Setting the handler on the thread itself routes its uncaught crash to the crash handler
        // that ErrorAnalyticsRun exposes.
        gameThread.setUncaughtExceptionHandler(ErrorAnalyticsRun.crashHandler);
        gameThread.start();
        gameThread.join();
        ErrorAnalyticsRun.awaitUploads();

        List<ErrorService.Upload> got = service.received();
        // Exactly two uploads arrive, in order: the manual report first and then the crash.
        assertEquals(2, got.size());
        assertEquals("/api/error/", got.get(0).path);
        assertEquals(ErrorAnalyticsRun.API_KEY, got.get(0).sbsId);
        JSONObject report = got.get(0).json();
        JSONObject event = report.getJSONObject("event");
        assertEquals("java.lang.IllegalStateException", event.getString("name"));
        assertEquals("check failed", event.getString("message"));
        // gameUserId is checked against "player-7" although this test never sets it.
        assertEquals("player-7", event.getString("gameUserId"));
        assertEquals("[\"level 3\",\"shop\"]", event.getJSONArray("breadcrumbs").toString());
        assertEquals("android", event.getJSONObject("deviceInfo").getString("osName"));
        assertEquals("device-9", report.getJSONObject("sbsInfo").getString("deviceId"));

        JSONObject crash = got.get(1).json().getJSONObject("event");
        assertEquals("This is a crash", crash.getString("message"));
        // The first stack frame's method is the fully qualified class name and the method name,
        // joined by a dot.
        assertEquals(PluginCrash.class.getName() + ".crashInPluginFunction",
                crash.getJSONArray("stackTrace").getJSONObject(0).getString("method"));
        assertEquals("[\"level 3\",\"shop\"]", crash.getJSONArray("breadcrumbs").toString());
        // Both uploads were answered with 0, so nothing is kept for a retry.
        assertEquals(0, ErrorAnalyticsRun.stored());
    }

    @Test
    public void serverErrorsAndNoAnswerKeepThePayloadAndClientErrorsDropIt() throws Exception {
        service.answerWith(503);
        EAFacade.reportError(new RuntimeException("first"));
        ErrorAnalyticsRun.awaitUploads();
        // A 503 answer keeps the payload stored for a later attempt.
        assertEquals(1, ErrorAnalyticsRun.stored());

        // DROP means no answer at all; that payload is kept as well, making two.
        service.answerWith(ErrorService.DROP);
        EAFacade.reportError(new RuntimeException("second"));
        ErrorAnalyticsRun.awaitUploads();
        assertEquals(2, ErrorAnalyticsRun.stored());

        // the next upload sends what was kept
        service.answerWith(0);
        service.clear();
        EAFacade.reportError(new RuntimeException("third"));
        ErrorAnalyticsRun.awaitUploads();
        assertEquals(0, ErrorAnalyticsRun.stored());
        // The three uploads are the two kept payloads plus "third", since the service was cleared
        // just before.
        assertEquals(3, service.received().size());

        // A 400 answer discards the payload instead of keeping it, so the stored count stays 0.
        service.answerWith(400);
        EAFacade.reportError(new RuntimeException("rejected"));
        ErrorAnalyticsRun.awaitUploads();
        assertEquals(0, ErrorAnalyticsRun.stored());
    }

    @Test
    public void aManualReportIsNotHandedToTheCrashHandlerBeforeIt() {
        List<Throwable> forwarded = new ArrayList<>();
        // The lambda plays the handler that was in place before, so forwarded shows what
        // ErrorHandler passes on to it.
        ErrorHandler handler = new ErrorHandler((thread, error) -> forwarded.add(error));
        handler.reportError(new IllegalStateException("caught and handled"));
        assertEquals(0, forwarded.size());

        RuntimeException crash = new RuntimeException("uncaught");
        handler.uncaughtException(Thread.currentThread(), crash);
        // The uncaught crash is forwarded as the same instance, while the manual report was not
        // forwarded at all.
        assertEquals(List.of(crash), forwarded);
    }

    @Test
    public void framesWithoutASourceFileCompareByValue() {
        EAStackTraceElement noFile = new EAStackTraceElement(null, "a.B.run", -2);
        EAStackTraceElement withFile = new EAStackTraceElement("B.java", "a.B.run", -2);
        Set<EAStackTraceElement> frames = new HashSet<>();
        frames.add(noFile);
        frames.add(new EAStackTraceElement(null, "a.B.run", -2));
        frames.add(withFile);
        // The two frames without a source file count as one entry, and the frame with "B.java" is
        // another, giving 2.
        assertEquals(2, frames.size());
        assertFalse(noFile.equals(withFile));
    }
}
