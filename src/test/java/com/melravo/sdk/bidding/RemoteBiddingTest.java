/*
 * Each test builds a back end from the INSTRUCTIONS template with the rule's MIDDLE section filled
 * in and sets per-network bids. It initializes through PamUnityPlugin, then inspects the auction
 * requests and winner notifications the back end recorded and the impressions the scripts heard
 * after a show. The cases are: a higher bid wins and is loaded from its markup; a bid lower than a
 * waterfall source's rpm loses to that source; failed or empty auctions leave the waterfall
 * serving. Pam.resetForTest and backend.stop in @After undo the state of each test.
 */
package com.melravo.sdk.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import run.Game;
import run.Mediation;

/**
 * Auction rounds of the remote in-house bidding against the mediation back end's stand-in, through
 * the Unity plugin as the game's scripts call it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBiddingTest {
    /** A rewarded placement "extra_life" whose sources are %s, in the remote auction when AUCTION. */
    private static final String INSTRUCTIONS = """
            {"miVersion": "1", "eventsUrl": "{url}/events", "auctionUrl": "{url}",
             "mediationSettings": {"adNetworksInitializationPolicy": "INIT_AD_NETWORKS_ON_CONSTRUCTION",
                                   "minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds": 1},
             "auction": {"auctionClientType": "REMOTE", "rewardedSources": ["u1", "v1"]},
             "interstitial": {"sources": {}, "rules": []},
             "rewarded": {"sources": {
                 "a1": {"network": "ADMOB", "adType": "REWARDED_VIDEO", "unitId": "admob-extra-life", "rpm": 3.0},
                 "u1": {"network": "UNITY", "adType": "REWARDED_VIDEO", "adUnitType": "AUCTION", "unitId": "rewardedVideo", "appId": "game-1"},
                 "v1": {"network": "VUNGLE", "adType": "REWARDED_VIDEO", "adUnitType": "AUCTION", "unitId": "vungle-rv", "appId": "vungle-app"}},
               "rules": [{"groupId": "g-rv", "sections": {"MIDDLE": [%s]}}]},
             "placements": [{"placementName": "extra_life", "adType": "REWARDED_VIDEO", "isPreload": true}]}
            """;

    /**
     * Created by backend(...) inside each test, and stop() calls backend.stop() without a null
     * check, so every test must call backend first.
     */
    private MediationBackend backend;
    private Activity game;
    /**
     * Collects each callback the plugin gives the scripts as a string such as "onImpression
     * extra_life REWARDED_VIDEO Vungle"; tests poll it with has or filter its calls by prefix.
     */
    private final Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();

    @Before
    public void start() throws Exception {
        SdkFlags.debugMode = true;
        game = Game.start().get();
    }

    @After
    public void stop() {
        Pam.resetForTest();
        backend.stop();
    }

    private void backend(String sources) throws Exception {
        // String.format fills the template's single %s with the quoted source ids, e.g. "u1", "v1"
        // gives "MIDDLE": ["u1", "v1"]; the {url} placeholders contain no % and pass through
        // unchanged.
        backend = Mediation.backend(String.format(INSTRUCTIONS, sources));
    }

    private void init() {
        // The fourth argument is 2 here; the first test passes 1, marked RESTRICTED, and then
        // expects gdpr and ccpa set in the request's regs.
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 2, scripts);
    }

    private List<String> shown() {
        PamUnityPlugin.showRewardedVideo("extra_life");
        // Waiting for an onClosed means every impression of this show is already recorded; the
        // returned list holds all onImpression lines so far, which is one per test here.
        Mediation.await("shown", () -> scripts.calls.stream().anyMatch(c -> c.startsWith("onClosed")));
        return scripts.calls.stream().filter(c -> c.startsWith("onImpression")).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void higherBidLoadsWithItsMarkupShowsAndIsNotified() throws Exception {
        backend("\"u1\", \"v1\"");
        // The back end answers the auction with these per-network bids, so Vungle's 320 should
        // beat Unity's 180.
        backend.bids.put("UNITY", 180.0);
        backend.bids.put("VUNGLE", 320.0);
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1 /* RESTRICTED */, scripts);
        // Both sources in the rule are auction units, and the test waits until the scripts hear
        // that extra_life is available.
        Mediation.await("extra_life available", () -> scripts.has("onStatusChange extra_life REWARDED_VIDEO AVAILABLE"));

        Map<String, Object> request = backend.auctions.get(0);
        // bidderSpecificData holds one entry per network, keyed by network name, each with that
        // source's appId, adUnitId and a biddingToken.
        Map<String, Map<String, String>> bidders = (Map<String, Map<String, String>>) request.get("bidderSpecificData");
        assertEquals(List.of("UNITY", "VUNGLE"), bidders.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("game-1", "rewardedVideo"), List.of(bidders.get("UNITY").get("appId"), bidders.get("UNITY").get("adUnitId")));
        String vungleToken = bidders.get("VUNGLE").get("biddingToken");
        assertFalse(bidders.get("UNITY").get("biddingToken").isEmpty() || vungleToken.isEmpty());
        // The winner must be loaded under markup built as auctionId:VUNGLE:token, so canPlayAd
        // with that exact string proves the ad came from its bid.
        assertTrue(Vungle.canPlayAd("vungle-rv", request.get("id") + ":VUNGLE:" + vungleToken));
        Map<String, Object> regs = (Map<String, Object>) request.get("regs");
        assertEquals(true, regs.get("gdpr"));
        assertEquals(true, regs.get("ccpa"));

        Mediation.await("winner notified", () -> !backend.winnerNotifications.isEmpty());
        Map<String, Object> notification = backend.winnerNotifications.get(0);
        // The notification names this auction, carries VUNGLE_BIDDER as its data and says the
        // winner loaded; the clearing price below equals the winning bid of 320.
        assertEquals(List.of(request.get("id"), "VUNGLE_BIDDER", true), List.of(notification.get("auctionId"),
                notification.get("notificationData"), notification.get("auctionWinnerWasLoaded")));
        assertEquals(320.0, (Double) notification.get("clearingPrice"), 1e-9);
        // The one impression is the auction winner's, not a waterfall source's.
        assertEquals(List.of("onImpression extra_life REWARDED_VIDEO Vungle"), shown());
    }

    @Test
    public void bidInCpmCentsRanksBelowAHigherPriceSourceWhichClearsTheAuction() throws Exception {
        // a1 is an AdMob waterfall source with rpm 3.0, and u1 is the Unity auction source.
        backend("\"a1\", \"u1\"");
        // Per the test name, bids are CPM cents, so 250 means 2.50 against a1's rpm of 3.0, which
        // is 300 cents; the AdMob source ranks higher.
        backend.bids.put("UNITY", 250.0);
        init();
        Mediation.await("winner notified", () -> !backend.winnerNotifications.isEmpty());
        Map<String, Object> notification = backend.winnerNotifications.get(0);
        // The auction winner was not loaded, and the clearing price is a1's rpm in cents: 3.0 ×
        // 100 = 300.
        assertEquals(false, notification.get("auctionWinnerWasLoaded"));
        assertEquals(300.0, (Double) notification.get("clearingPrice"), 1e-9);
        assertEquals(List.of("onImpression extra_life REWARDED_VIDEO Admob"), shown());
    }

    @Test
    public void serverErrorAndNoBidsLeaveTheWaterfallGoing() throws Exception {
        backend("\"a1\", \"u1\", \"v1\"");
        // Auctions answer HTTP 500 at first, yet the waterfall's a1 still makes extra_life
        // available.
        backend.auctionStatus = 500;
        init();
        Mediation.await("extra_life available", () -> scripts.has("onStatusChange extra_life REWARDED_VIDEO AVAILABLE"));
        Mediation.await("auction requested", () -> !backend.auctions.isEmpty());
        // Once the server answers 200, with backend.bids left empty, a second auction is requested
        // and still yields no winner.
        backend.auctionStatus = 200;
        Mediation.await("auction requested again", () -> backend.auctions.size() >= 2);
        assertEquals(List.of("onImpression extra_life REWARDED_VIDEO Admob"), shown());
        // No auction produced a winner, so the back end got no winner notification.
        assertTrue(backend.winnerNotifications.isEmpty());
    }
}
