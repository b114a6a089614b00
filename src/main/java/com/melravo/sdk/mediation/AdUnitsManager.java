/*
 * Runs ad loading and showing for named placements, with handleAdUnits doing each pass on a single
 * worker thread. Instructions fetched on each pass define the ad units and each preload
 * placement's waterfall. Each unit moves through State by timeouts checked in the pass and by
 * provider callbacks, which AdUnitListener posts to the same worker before asking for another
 * pass. Adapter loads run on a separate loader thread and app listener calls are posted to the UI
 * thread. requestShow leaves a request in pendingShow for the next pass to serve, and auction
 * results set the winning unit's rpm, re-sort waterfalls and are fed back to the
 * AuctionController.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.common.StringGenerator;
import com.melravo.sdk.common.Stopwatch;
import com.melravo.sdk.common.Strings;
import com.melravo.sdk.common.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AdUnitsManager {
    /**
     * Static, so every AdUnitsManager in the process shares one backoff; it grows while
     * instructions can't be fetched and is reset on the first pass that gets them.
     */
    private static Backoff retryBackoff = new Backoff(2, 360);
    /**
     * Single thread that runs every pass, every listener handler and auction result handling, so
     * the maps, showingAd and unit states are changed from one thread in submission order.
     */
    private final ScheduledExecutorService workerExecutor;
    /**
     * Separate single thread for adapter load calls, so a slow load doesn't hold up the worker
     * pass that started it.
     */
    private final ScheduledExecutorService loaderExecutor;
    /**
     * Sources currently in use; each one is a key of adUnits, and applyInstructions adds and
     * removes them together, which is why the loops in handleAdUnits call adUnits.get without a
     * null check.
     */
    private final Set<WaterfallSource> adUnitInfos;
    private final Map<WaterfallSource, AdUnit> adUnits;
    /**
     * Last AVAILABLE or UNAVAILABLE reported per placement, so ON_STATE_CHANGED goes out only when
     * availability actually changes.
     */
    private final Map<Placement, AdState> adStates;
    /**
     * Last LOADED or NO_FILL reported per placement, so ON_LOADED and ON_FAILED_TO_LOAD go out
     * once per transition rather than on every pass.
     */
    private final Map<Placement, State> placementStates;
    private final Map<String, Placement> placements;
    private Activity activity;
    private AdsListener adsListener;
    /**
     * Only the latest show request is kept: a second requestShow before the pass runs replaces the
     * first, which then gets no callback of its own.
     */
    private ShowRequest pendingShow;
    /**
     * Non-null from the moment a unit is sent to showAd until close or failed-to-show; while set,
     * new shows are refused and new instructions are not applied.
     */
    private ShowingAd showingAd;
    /**
     * Last applied instructions, compared with equals against each freshly fetched copy to decide
     * whether applyInstructions must run.
     */
    private MediationInstructions mediationInstructions;
    /**
     * Replaced with a new controller each time applyInstructions runs.
     */
    private AuctionController auction;
    private AuctionClient.AuctionListener auctionListener = new AuctionClient.AuctionListener() {
        @Override
        public void onAuctionFailed(final AdType adType, String reason) {
            // A failed auction is retried after 10 seconds on the worker with the same listener,
            // so it keeps retrying every 10 seconds until it succeeds.
            workerExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger.warn("Start auction failed: " + adType + " : " + reason);
                    auction.requestAuction(adType, auctionListener);
                }
            }, 10, TimeUnit.SECONDS);
        }

        @Override
        public void onAuctionComplete(final AuctionClient.AuctionResult result) {
            // Result handling is moved onto the worker because it writes rpm values and re-sorts
            // waterfalls that the pass reads.
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final AuctionClient.Bid winner = result.getWinner();
                    Logger.warn(result.getAdType() + " WINNER: " + (winner != null ? winner.toString() : "no winner"));
                    // With no bids a new auction is requested after the no-fill reload delay (300
                    // seconds unless the instructions give another value); the result is still
                    // processed below, which zeroes this type's auction rpm.
                    if (result.getBids().isEmpty()) {
                        final int seconds = getReloadDelaySeconds();
                        Logger.info("No bids in auction result, scheduling a new auction in " + seconds + " seconds.");
                        workerExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                auction.requestAuction(result.getAdType(), auctionListener);
                            }
                        }, seconds, TimeUnit.SECONDS);
                    }
                    // set rpm=0 for all auction ad units of this type, the winner gets its rpm below
                    for (WaterfallSource adUnitInfo : adUnitInfos) {
                        if (adUnitInfo.adUnitType == AdUnitType.AUCTION &&
                                adUnitInfo.adType == result.getAdType()) {
                            adUnitInfo.rpm = 0.0;
                        }
                    }
                    if (null != winner) {
                        // The bidder's info is the same WaterfallSource object held in adUnitInfos
                        // (see applyInstructions), so this rpm makes hasRpm true for that unit and
                        // lets the load loop start it; for example a bid of 3.5 leaves that source
                        // at 3.5 and every other auction source of the type at 0.
                        winner.getBidder().getInfo().rpm = winner.getRpm();
                        Logger.debug("Winner is: " + winner);
                        // trigger waterfall sorting to update winner positions
                        for (Placement placement : placements.values()) {
                            if (winner.getBidder().getInfo().adType != placement.getAdType()) {
                                continue;
                            }
                            placement.sortWaterfall();
                        }
                    }
                    // An immediate pass lets the winner start loading without waiting for the
                    // fixed schedule.
                    requestUpdate();
                }
            });
        }
    };
    /**
     * Throwable is caught because an exception escaping a task run by scheduleWithFixedDelay
     * cancels all later runs of it, which would stop the periodic passes.
     */
    public Runnable adUnitsRunner = new Runnable() {
        @Override
        public void run() {
            try {
                handleAdUnits();
            } catch (Throwable e) {
                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "handleAdUnitsRunner", e);
            }
        }
    };
    private CappingManager capping;

    {
        // Both executors are single-threaded, so tasks on each run one at a time in submission
        // order.
        workerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return newWorkerThread(r);
            }
        });
        loaderExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return newLoaderThread(r);
            }
        });

        adUnitInfos = new HashSet<>();
        adUnits = new HashMap<>();
        adStates = new HashMap<>();
        placementStates = new HashMap<>();
        placements = new HashMap<>();
    }

    private static Thread newWorkerThread(Runnable r) {
        return new Thread(r, "adUnitsWorker");
    }

    private static Thread newLoaderThread(Runnable r) {
        return new Thread(r, "adUnitsLoader");
    }

    /**
     * One-shot extra pass after the given delay, on top of the fixed-delay schedule; used to run
     * the pass right when a timeout or expiry is due.
     */
    private void scheduleHandle(int seconds) {
        workerExecutor.schedule(adUnitsRunner, seconds, TimeUnit.SECONDS);
    }

    private void registerLifecycleCallbacks(Activity activity) {
        // Registered on the Application, so resuming any of the app's activities, not only the one
        // passed in, triggers a pass.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                requestUpdate();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private boolean isPlacementLoaded(Placement placement) {
        return placement.hasLoadedAd();
    }

    /**
     * Unknown names fall back to a default placement by type: an undefined name with
     * REWARDED_VIDEO resolves to "Default Rewarded", with any other type to "Default
     * Interstitial". Returns null when no placements exist yet or the default is missing.
     */
    private Placement resolvePlacement(String placementName, AdType adType) {
        if (placements.size() == 0) {
            // no placements yet, nothing to resolve
            return null;
        }

        Placement placement = placements.get(placementName);
        if (placement == null) {
            Logger.info("Using placement that is not defined in the UI, using Default");
            String defaultPlacementName = adType == AdType.REWARDED_VIDEO ? "Default Rewarded" : "Default Interstitial";
            placement = placements.get(defaultPlacementName);
            if (placement == null) {
                Logger.error("Could not find default placement for type: " + adType);
            }
        }
        return placement;
    }

    /**
     * Returns the first auction unit with a positive rpm, scanning placements of the type in
     * waterfall order; after onAuctionComplete only the winner's source has a positive rpm for
     * that type.
     */
    private AdUnit findAuctionWinner(AdType adType) {
        for (Placement placement : placements.values()) {
            if (placement.adType != adType) {
                continue;
            }

            for (AdUnit unit : placement.waterfall.units) {
                if (hasRpm(unit.info)) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Every auction unit of both ad types goes back to NOT_LOADED with rpm 0, so no winner from
     * the previous auction is loaded or shown under the new controller.
     */
    private void resetAuctionAdUnits() {
        for (WaterfallSource info : adUnitInfos) {
            if (info.adUnitType == AdUnitType.AUCTION) {
                adUnits.get(info).setState(State.NOT_LOADED, "auction MI reload");
                info.rpm = 0.0;
            }
        }
    }

    /**
     * ON_LOADED and ON_FAILED_TO_LOAD only send an event, while ON_STATE_CHANGED also calls the
     * app listener on the UI thread. data must be an AdError for ON_FAILED_TO_LOAD and an AdState
     * for ON_STATE_CHANGED, because it is cast without a check.
     */
    private void notifyPlacementEvent(NotificationType notificationType, Placement placement, Object data) {
        final String placementName = placement.name;
        final AdType adType = placement.adType;
        Logger.debug("notifying: " +
                placementName + " " +
                notificationType.name() + " " +
                (data != null ? data.toString() : ""));
        switch (notificationType) {
            case ON_LOADED:
                sendPlacementEvent("OL", placement);
                break;
            case ON_FAILED_TO_LOAD:
                sendPlacementEvent("OF", placement,
                        "re", ((AdError) data).name());
                break;
            case ON_STATE_CHANGED:
                final AdState state = (AdState) data;
                sendPlacementEvent("OSC", placement,
                        "re", state.getShortId());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onStateChanged(placementName, adType, state, placement.requestId);
                    }
                });
                break;
            default:
                Logger.error("wrong event sent to notifyEvent: " + notificationType.name());
                break;
        }
    }

    /**
     * All details come from showingAd, so callers must notify before clearing it, as handleClosed
     * and handleFailedToShow do; with no showingAd the event is only logged.
     */
    private void notifyShowingEvent(NotificationType notificationType, Object data1, Object data2) {
        if (showingAd == null) {
            Logger.error("showingAd is null, but we got showing event: " + notificationType);
            return;
        }
        // Values are copied into finals so the UI-thread runnables report this ad even if
        // showingAd is cleared before they run.
        final String placementName = showingAd.placement.name;
        final String networkName = showingAd.networkName;
        final AdUnit adUnit = showingAd.adUnit;
        final AdType adType = showingAd.placement.adType;
        final String requestId = showingAd.placement.requestId;
        Logger.debug("notifying: " +
                placementName + " " +
                notificationType.name() + " " +
                (data1 != null ? data1.toString() : "") + " " +
                (data2 != null ? data2.toString() : ""));
        switch (notificationType) {
            case ON_OPENED:
                sendPlacementEvent("OO", showingAd.placement);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onOpened(placementName, adType, networkName, requestId);
                    }
                });
                break;
            case ON_IMPRESSION:
                // The impression event carries the network's short id and "QF" when the unit came
                // from a quickfill placement, otherwise an empty marker.
                final String an = adUnit.info.network.getShortId();
                final String adapterName = adUnit.getAdapter().getName();
                final String qf = showingAd.quickfill ? "QF" : "";
                sendPlacementEvent("OI", showingAd.placement,
                        "an", an,
                        "re", qf);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onImpression(placementName, adType, adapterName, requestId);
                    }
                });
                break;
            case ON_CLOSED:
                // Set to true by handleRewardedCompleted if the reward callback came before close;
                // otherwise the false given in handleAdUnits.
                final boolean rewarded = showingAd.rewarded;
                sendPlacementEvent("OC", showingAd.placement);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onClosed(placementName, adType, networkName, requestId, rewarded);
                    }
                });
                break;
            case ON_CLICKED:
                sendPlacementEvent("OIC", showingAd.placement);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onClicked(placementName, adType, networkName, requestId);
                    }
                });
                break;
            case ON_REWARDED_VIDEO_COMPLETE:
                sendPlacementEvent("ORC", showingAd.placement);
                MediationInstructions instructions = mediationInstructions;
                AdNetworkType network = adUnit.info.network;
                // The server reward callback goes out only when the applied instructions enable
                // it, and carries Reward.EMPTY_REWARD rather than the adapter's reward.
                if(instructions != null && instructions.isRewardServerCallbackEnabled()) {
                    RewardServerCallback.send(new RewardServerCallback.Request(activity, Reward.EMPTY_REWARD, network, placementName));
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onRewardedVideoCompleted(placementName, networkName, requestId);
                    }
                });
                break;
            case ON_FAILED_TO_SHOW:
                // For this event data1 is the AdError and data2 the reason string, matching
                // handleFailedToShow's call.
                final AdError adError = (AdError) data1;
                final String reason = (String) data2;
                sendPlacementEvent("OFS", showingAd.placement,
                        "re", reason);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onFailedToShow(placementName, adType, networkName, requestId, adError);
                    }
                });
                break;
        }
    }

    /**
     * Runs on the loader thread. The ad markup is passed to the adapter only for auction units and
     * null otherwise; any throwable from the adapter is reported instead of propagated, and the
     * unit stays LOADING until a callback or the load timeout moves it.
     */
    private void loadAdUnit(final AdUnit adUnit, boolean auction, String adMarkup) {
        try {
            Stopwatch stopwatch = Stopwatch.start("Start loading ad on dedicated thread. Network: " + adUnit.adapter.getName());
            if (auction) {
                adUnit.getAdapter().load(activity, adMarkup);
            } else {
                adUnit.getAdapter().load(activity, null);
            }
            Logger.debug(stopwatch.stop().toString());
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                    "Exception on adUnitsLoaderThread", throwable);
        }
    }

    /**
     * Used for refusals before any ShowingAd exists, so the network name is reported as "UNKNOWN".
     */
    private void notifyShowFailed(final Placement placement, String reason, final AdError error) {
        Logger.debug("notifying: " + placement.getName() + " " + placement.getAdType().name() + " " + reason);
        sendPlacementEvent("OFS", placement,
                "re", reason);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsListener.onFailedToShow(placement.name, placement.adType, "UNKNOWN", placement.requestId, error);
            }
        });
    }

    /**
     * Diffs old and new sources using WaterfallSource.equals: removed ones have their provider
     * destroyed and are dropped, new ones get a fresh NOT_LOADED unit, and kept ones keep their
     * AdUnit and state. Waterfalls are then rebuilt for preload placements, and the auction
     * controller is recreated.
     */
    private void applyInstructions(MediationInstructions instructions) {
        if (null == instructions) {
            return;
        }
        Logger.mark();
        // On the first call there are no previous instructions, so oldValues is empty and every
        // source is added below.
        List<WaterfallSource> oldValues = new ArrayList<>();
        if (mediationInstructions != null) {
            oldValues.addAll(mediationInstructions.getRewarded().getSources().values());
            oldValues.addAll(mediationInstructions.getInterstitial().getSources().values());
        }
        List<WaterfallSource> newValues = new ArrayList<>(instructions.getRewarded().getSources().values());
        newValues.addAll(instructions.getInterstitial().getSources().values());
        // find removed adUnits
        for (WaterfallSource oldValue : oldValues) {
            if (newValues.contains(oldValue)) {
                continue;
            }
            AdUnit adUnit = adUnits.get(oldValue);
            // A source with no unit or no provider is skipped and stays in adUnitInfos.
            if (adUnit == null) {
                Logger.trace();
                continue;
            }
            AdProvider provider = adUnit.getAdapter();
            if (provider == null) {
                Logger.trace();
                continue;
            }
            Logger.debug("Removing adUnit: " + adUnit.getInfo());
            provider.destroy();
            adUnitInfos.remove(adUnit.getInfo());
            adUnits.remove(adUnit.getInfo());
        }
        // now add new adUnits
        for (WaterfallSource newValue : newValues) {
            // A source present before keeps its existing AdUnit, so an ad that is already loaded
            // survives an instructions update.
            if (oldValues.contains(newValue)) {
                continue;
            }
            // Each listener keeps only its source and looks the unit up in adUnits when a callback
            // arrives, so callbacks for a removed source find null and are logged.
            AdUnitListener listener = new AdUnitListener(newValue);
            AdProvider provider = AdProviderFactory.create(activity, newValue, listener, instructions);
            AdUnit adUnit = new AdUnit(newValue, provider, State.NOT_LOADED, currentTime());
            Logger.debug("Adding adUnit: " + adUnit.getInfo());
            adUnits.put(newValue, adUnit);
            adUnitInfos.add(newValue);
        }
        WaterfallResolver waterfallResolver = new WaterfallResolver(instructions);
        // Only preload placements get a Placement object; placements are added or updated here but
        // never removed from the map.
        for (MIPlacement miPlacement : instructions.getPlacements()) {
            if (!miPlacement.isPreload) {
                continue;
            }
            WaterfallResolver.Result result;
            // If resolving one placement throws, it is reported and skipped, so an existing
            // placement keeps its previous waterfall.
            try {
                result = waterfallResolver.resolve(miPlacement.placementName, WaterfallContext.create(activity), miPlacement.adType);
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                        "resolving waterfall", throwable);
                continue;
            }
            Map<WaterfallSection, List<AdUnit>> sections = new HashMap<>(3);
            // Units are gathered section by section in WaterfallSection order; sources without a
            // unit are skipped and a missing section is left out of the map.
            for (WaterfallSection section : WaterfallSection.values()) {
                List<WaterfallSource> sources = result.sections.get(section);
                if (sources == null) {
                    continue;
                }
                List<AdUnit> units = new ArrayList<>(sources.size());
                for (WaterfallSource source : sources) {
                    AdUnit unit = adUnits.get(source);
                    if (unit == null) {
                        Logger.trace();
                        continue;
                    }
                    units.add(unit);
                }
                sections.put(section, units);
            }
            Waterfall waterfall = new Waterfall(sections);
            // An existing placement is updated in place, so its requestId, loading flag and
            // entries in placementStates and adStates carry over.
            Placement placement = placements.get(miPlacement.placementName);
            if (placement == null) {
                Logger.debug("Creating new placement: " + miPlacement.placementName);
                placement = new Placement(miPlacement.placementName,
                        miPlacement.adType,
                        waterfall,
                        result.groupId,
                        miPlacement.loadPolicy,
                        miPlacement.isPreload);
                placements.put(miPlacement.placementName, placement);
            } else {
                Logger.debug("Updating placement: " + miPlacement.placementName);
                placement.waterfall = waterfall;
                placement.groupId = result.groupId;
                placement.preload = miPlacement.isPreload;
                placement.loadPolicy = miPlacement.loadPolicy;
            }
        }
        Map<AdType, List<AuctionClient.Bidder>> biddersPerAdType = new HashMap<>(2);
        AuctionInstructions auctionInstructions = instructions.getAuctionInstructions();
        if (auctionInstructions != null) {
            for (AdType adType : new AdType[]{AdType.INTERSTITIAL, AdType.REWARDED_VIDEO}) {
                // A null list means no auction for that type, and biddersPerAdType then has no
                // entry for it.
                List<String> auctionSources = auctionInstructions.getAuctionSources(adType);
                if (null == auctionSources) {
                    continue;
                }
                Map<String, WaterfallSource> sources = adType == AdType.REWARDED_VIDEO ?
                        instructions.getRewarded().getSources() :
                        instructions.getInterstitial().getSources();
                List<AuctionClient.Bidder> bidders = new ArrayList<>();
                for (String id : auctionSources) {
                    WaterfallSource source = sources.get(id);
                    if (null == source) {
                        Logger.debug("Auction ad unit was not found in sources. Skipping.");
                        continue;
                    }
                    Logger.check(source.adUnitType == AdUnitType.AUCTION,
                            "adUnit appears in auction info, but is not marked as AUCTION type. " + source);
                    // The source has a unit in adUnits, added by the loop above or kept from the
                    // old instructions; the bidder takes the unit's own source, which the winner's
                    // rpm is written to.
                    AdProvider provider = adUnits.get(source).getAdapter();
                    // Sources whose adapter cannot supply bidder tokens are skipped, so they can
                    // never win an auction.
                    if (!(provider instanceof BidderTokenProvider)) {
                        Logger.error("adProvider for " + id + " doesn't implement AuctionBidderTokenProvider interface!");
                        continue;
                    }
                    bidders.add(new AuctionClient.Bidder(adUnits.get(source).getInfo(), (BidderTokenProvider) provider));
                }
                biddersPerAdType.put(adType, bidders);
            }
            // Reset happens before the new controller starts so no unit keeps an rpm from the
            // previous controller's auction.
            resetAuctionAdUnits();
            auction = new AuctionController(activity, biddersPerAdType,
                    instructions.getAuctionUrl(),
                    instructions.getAuctionInstructions().auctionClientType,
                    instructions.getAuctionInstructions().auctionConfig,
                    instructions.getMediationSettings().getAuctionTimeoutMs(),
                    instructions.getMediationSettings().isInTestMode());
            auction.start(auctionListener);
        } else {
            Logger.debug("No auctions found.");
            // When there are no auction instructions a no-argument controller is still assigned,
            // so the pass can keep calling getState, getWinnerAdMarkup and the other methods on
            // auction.
            auction = new AuctionController();
        }
        // Assigned last: if anything above throws, the next pass still sees different instructions
        // and runs the apply again.
        mediationInstructions = instructions;
    }

    /**
     * Builds alternating key/value pairs of placement context, then appends additionalData
     * unchanged, so callers must pass it as key/value pairs; a null placement is logged and
     * nothing is sent.
     */
    private void sendPlacementEvent(String eventOutcome, Placement placement, String... additionalData) {
        if (placement == null) {
            Logger.error("null placement in sendEvent");
            return;
        }
        List<Serializable> eventData = new ArrayList<>(5);
        Collections.addAll(eventData,
                "c", EventsSender.EventContext.PLACEMENT.getShortId(),
                "pn", placement.getName(),
                "ptid", placement.getRequestId(),
                "at", placement.getAdType().getShortId(),
                "ri", placement.getGroupId(),
                "ip", placement.preload
        );
        Collections.addAll(eventData, additionalData);
        EventsReporter.getInstance().sendEvent(new EventsSender.EventData(eventOutcome, eventData.toArray(new Object[0])));
    }

    private boolean hasRpm(WaterfallSource info) {
        // Price units never count; an auction unit counts only while its rpm is above 0, which
        // holds from winning until it is shown or a reset.
        return info.adUnitType == AdUnitType.AUCTION && info.getRpm() > 0;
    }

    /**
     * Starts from 300 seconds (5 minutes) and takes the instructions' no-fill wait instead when
     * available; if the fetch returns null, the resulting exception is reported and 300 is kept.
     * Each call fetches instructions again.
     */
    private int getReloadDelaySeconds() {
        int seconds = (int) TimeUnit.MINUTES.toSeconds(5);
        try {
            MediationInstructions instructions = fetchMediationInstructions();
            AppMediationSettings settings = instructions.getMediationSettings();
            seconds = settings.getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds();
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, "Failed getting mediation instructions for AdUnitsManager init, will use default retry timeout", t);
        }
        return seconds;
    }

    /**
     * Quickfill placements are looked up by fixed names and exist only if the instructions define
     * them as preload placements; otherwise this returns null.
     */
    private Placement getQuickfillPlacement(AdType adType) {
        String placementName;
        if (adType == AdType.REWARDED_VIDEO) {
            placementName = "Quickfill Rewarded";
        } else {
            placementName = "Quickfill Interstitial";
        }
        return placements.get(placementName);
    }

    /**
     * A plain thread computes the delay so init doesn't wait on the instructions fetch; the first
     * pass runs at once and each later one starts that many seconds after the previous one ends.
     * scheduleWithFixedDelay rejects a delay of 0 or less with IllegalArgumentException.
     */
    private void startScheduler() {
        new Thread() {
            @Override
            public void run() {
                int seconds = getReloadDelaySeconds();
                workerExecutor.scheduleWithFixedDelay(adUnitsRunner, 0, seconds, TimeUnit.SECONDS);
            }
        }.

                start();
    }

    /**
     * Any failure becomes null, which handleAdUnits treats as a reason to back off and retry.
     */
    private MediationInstructions fetchMediationInstructions() {
        MediationInstructions instructions = null;
        try {
            instructions = InstructionsProvider.getInstance().getInstructions();
        } catch (Throwable e) {
            Logger.error("Failed getting MI");
        }
        return instructions;
    }

    /**
     * Falls back to a default AppMediationSettings when nothing has been applied yet or the
     * instructions carry no settings.
     */
    private AppMediationSettings getMediationSettings() {
        if (mediationInstructions == null) {
            Logger.trace();
            return new AppMediationSettings();
        }
        AppMediationSettings settings = mediationInstructions.getMediationSettings();
        if (settings == null) {
            Logger.error("empty mediation settings");
            settings = new AppMediationSettings();
        }
        return settings;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Queues one immediate pass; after shutdown by resetForTest the rejection is swallowed.
     * Several calls queue several passes.
     */
    private void requestUpdate() {
        try {
            workerExecutor.execute(adUnitsRunner);
        } catch (RejectedExecutionException ex) {
            // executor was shut down
        }
    }

    /**
     * ads handling method
     */
    void handleAdUnits() {
        // Each pass runs in order: refresh instructions, serve a pending show (which ends the
        // pass), move units out of NO_FILL, LOADING, LOAD_TIMED_OUT and expired LOADED, start
        // loads, report placement changes, then report to the auction.
        Stopwatch stopwatch = Stopwatch.start();
        Logger.mark();
        MediationInstructions instructions = fetchMediationInstructions();
        if (null == instructions) {
            // A one-shot retry is scheduled after the backoff delay, cut to whole seconds by
            // integer division, for example 4500 ms gives 4 seconds; the fixed-delay schedule
            // keeps running as well.
            retryBackoff.increment();
            int seconds = (int) (retryBackoff.nextDelayMillis() / 1000);
            Logger.info("Could not get MI. retrying in " + seconds);

            scheduleHandle(seconds);
            return;
        } else {
            retryBackoff.reset();
        }
        // New instructions are not applied while an ad is showing, so the showing unit's provider
        // isn't destroyed mid-show; a later pass applies them once showingAd is cleared.
        if (!instructions.equals(mediationInstructions)) {
            if (showingAd == null) {
                Logger.debug("Updating mediation instructions");
                applyInstructions(instructions);
            }
        }
        // Local copy: the finally block clears pendingShow only if it still holds this request, so
        // one made by requestShow meanwhile is served on the next pass.
        final ShowRequest showRequest = pendingShow;
        if (showRequest != null) {
            try {
                Placement placement = resolvePlacement(showRequest.placementName, showRequest.adType);
                // The finally block still runs after this return, and no load or notification work
                // is done in this pass.
                if (placement == null) {
                    // placement lookup failed
                    ThreadUtils.runOnUiThread(() -> adsListener.onFailedToShow(showRequest.placementName, showRequest.adType, "UNKNOWN", "", AdError.INVALID_REQUEST));
                    return;
                }
                // A ShowingAd older than 30 seconds is treated as stuck and dropped, so a lost
                // close callback does not block shows for good.
                if (showingAd != null && showingAd.isExpired()) {
                    ErrorReporter.getInstance().report(HandledExceptionKeys.ILLEGAL_STATE, "current showingAd flag is expired! SDK going to reset it in order to allow new ad requests to be accomplished.");
                    showingAd = null;
                }
                if (showingAd != null) {
                    notifyShowFailed(placement, "show called while placement is showing", AdError.INVALID_REQUEST);
                    return;
                }
                // If the requested placement has nothing loaded, a loaded unit from the quickfill
                // placement of the same type is shown, but events are still reported under the
                // requested placement.
                boolean quickfill = false;
                AdUnit adUnitToShow = placement.getLoadedAdUnit();
                if (adUnitToShow == null) {
                    Placement quickfillPlacement = getQuickfillPlacement(showRequest.adType);
                    if (quickfillPlacement != null) {
                        adUnitToShow = quickfillPlacement.getLoadedAdUnit();
                        quickfill = true;
                    }
                }
                if (adUnitToShow != null) {
                    final AdUnit unitToShow = adUnitToShow;
                    showingAd = new ShowingAd(placement, unitToShow, unitToShow.adapter.getName(), quickfill, false);
                    // The unit is marked SHOWING before showAd is posted, so it counts as active
                    // and the load loop won't restart it.
                    unitToShow.setState(State.SHOWING, null);
                    sendPlacementEvent("SC", placement);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unitToShow.getAdapter().showAd(activity);
                        }
                    });
                    // A shown auction winner is used once: its rpm is zeroed so it can't load
                    // again as a winner, and the controller is told an ad was shown.
                    if (hasRpm(unitToShow.info)) {
                        AdType adType = unitToShow.getInfo().adType;
                        unitToShow.getInfo().rpm = 0.;
                        auction.onAdShown(adType);
                    }
                } else {
                    notifyShowFailed(placement, "show called but placement is not loaded", AdError.INVALID_REQUEST);
                }
                // A pass that handled a show ends here; timeouts and loads wait for the next pass,
                // which the adapter's callbacks request.
                return;
            } finally {
                // A request made while this one was handled is kept for the next pass.
                synchronized (this) {
                    if (pendingShow == showRequest) {
                        pendingShow = null;
                    }
                }
            }
        }

        // reset ads in NO_FILL longer than the reload delay to NOT_LOADED
        for (WaterfallSource adUnitInfo : adUnitInfos) {
            // The reload delay is fetched again for each NO_FILL unit; once the unit has spent
            // that long in NO_FILL it becomes loadable again.
            AdUnit adUnit = adUnits.get(adUnitInfo);
            if (adUnit.getState() == State.NO_FILL) {
                int seconds = getReloadDelaySeconds();
                if (adUnit.secondsInState() >= seconds) {
                    adUnit.setState(State.NOT_LOADED, "reload timeout expired");
                }
            }
        }

        // How long a unit stays LOAD_TIMED_OUT before it is allowed to load again.
        int timedOutTimeoutSec = getMediationSettings().getRetryHangedLoadAfterSeconds();
        for (WaterfallSource adUnitInfo : adUnitInfos) {
            final AdUnit adUnit = adUnits.get(adUnitInfo);
            // Per-network load timeout: for example with 30 seconds, a unit still LOADING after 31
            // seconds becomes LOAD_TIMED_OUT, and a pass is scheduled for when it may be reset.
            int timeout = getMediationSettings().getLoadAdTimeoutSecondsByNetwork(adUnit.getInfo().network);
            if (adUnit.getState() == State.LOADING) {
                if (adUnit.secondsInState() >= timeout) {
                    adUnit.setState(State.LOAD_TIMED_OUT, "load timeout expired");
                    scheduleHandle(timedOutTimeoutSec);
                }
            }
        }

        for (WaterfallSource adUnitInfo : adUnitInfos) {
            AdUnit adUnit = adUnits.get(adUnitInfo);
            // LOAD_TIMED_OUT is not counted as active but does count toward isNoFill, so a hung
            // load frees its slot and, after this wait, returns to NOT_LOADED.
            if (adUnit.getState() == State.LOAD_TIMED_OUT) {
                if (adUnit.secondsInState() >= timedOutTimeoutSec) {
                    adUnit.setState(State.NOT_LOADED, "timed_out for too long");
                }
            }
        }

        for (WaterfallSource adUnitInfo : adUnitInfos) {
            AdUnit adUnit = adUnits.get(adUnitInfo);
            long expirationTimeByNetwork = getMediationSettings().getAdExpirationTimeByNetwork(adUnit.getInfo().network);
            if (expirationTimeByNetwork == -1) {
                // expiration is not supported by network
                continue;
            }
            int msInSec = 1000;
            // Expiry is configured in milliseconds and compared in whole seconds: 3600000 ms gives
            // 3600 seconds, while any value under 1000 ms gives 0 and disables expiry through the
            // check below.
            int expirationTimeSec = (int) (expirationTimeByNetwork / msInSec);
            if (expirationTimeSec > 0 && adUnit.getState() == State.LOADED) {
                if (adUnit.secondsInState() >= expirationTimeSec) {
                    adUnit.setState(State.NOT_LOADED, "ad expired");
                    // tell the auction when an auction ad expires
                    if (hasRpm(adUnitInfo)) {
                        auction.onAdExpired(adUnitInfo.adType);
                    }
                }
            }
        }

        // Loading step: each preload placement that isn't fully no-fill walks its waterfall in
        // priority order and starts units until its active limit is reached.
        for (Placement placement : placements.values()) {
            if (!placement.preload) {
                continue;
            }
            if (placement.isNoFill()) {
                continue;
            }
            // LoadPolicy.ONE allows one active unit at a time and any other policy allows two.
            int maxAdUnitsAtATime = placement.getLoadPolicy() == LoadPolicy.ONE ? 1 : 2;
            // With limit 2 and three NOT_LOADED units, the first two are set LOADING and the third
            // hits the limit and stops the walk, so lower-priority units wait for a slot.
            for (AdUnit adUnit : placement.waterfall) {
                if (adUnit.state == State.NO_FILL) {
                    continue;
                }
                // A Unity unit meeting an active Unity unit ends the whole walk, not just this
                // unit, so nothing below it starts in this pass.
                if (placement.countActiveAdUnits() >= maxAdUnitsAtATime ||
                        (adUnit.info.network == AdNetworkType.UNITY && placement.hasUnityAdUnit())) {
                    // limit number of active units per placement, no matter that ad unit priority
                    // exceeds this limit.
                    // limit unity ad units to one in the whole placement
                    break;
                }
                // Only NOT_LOADED or CLOSED units are started; LOADING, LOADED, SHOWING and
                // LOAD_TIMED_OUT are left alone.
                if (adUnit.state != State.NOT_LOADED && adUnit.state != State.CLOSED) {
                    continue;
                }
                // Auction units load only after winning an auction, which gives them a positive
                // rpm.
                if (adUnit.info.adUnitType == AdUnitType.AUCTION && !hasRpm(adUnit.info)) {
                    continue;
                }
                // The first unit started in a load cycle gives the placement a new request id and
                // sends "LC"; loading is cleared when ON_LOADED or ON_FAILED_TO_LOAD is recorded.
                if (!placement.loading) {
                    placement.generateRequestId();
                    sendPlacementEvent("LC", placement);
                    placement.loading = true;
                }
                // LOADING is set on the worker before the load is queued, so countActiveAdUnits
                // already includes it on the next iteration.
                adUnit.setState(State.LOADING, " was: " + adUnit.state);
                // A pass is scheduled for the moment the load timeout is due, so the LOADING check
                // above runs on time.
                scheduleHandle(getMediationSettings().getLoadAdTimeoutSecondsByNetwork(adUnit.getInfo().network));
                final boolean auctionAd = hasRpm(adUnit.info);
                final String adMarkup = auction.getWinnerAdMarkup(adUnit.info.adType);
                // A capped unit is not loaded but stays LOADING, so the timeout moves it to
                // LOAD_TIMED_OUT and later back to NOT_LOADED; the OVER_CAP event carries no
                // placement context.
                if (capping.canDisplay(adUnit)) {
                    loaderExecutor.execute(() -> loadAdUnit(adUnit, auctionAd, adMarkup));
                } else {
                    EventsReporter.getInstance().sendEvent(new EventsSender.EventData(
                            "OF",
                            "re",
                            AdError.OVER_CAP));
                    Logger.debug("Displayng is forbidden for adunit due to the capping limitation: " +
                            adUnit.getInfo().toString());
                }
            }
        }

        // Reports placement transitions, using placementStates and adStates so each notification
        // fires once per change.
        for (Placement placement : placements.values()) {
            if (placement.hasLoadedAd() && placementStates.get(placement) != State.LOADED) {
                notifyPlacementEvent(NotificationType.ON_LOADED, placement, null);
                placementStates.put(placement, State.LOADED);
                placement.loading = false;
            } else if (placement.isNoFill() && placementStates.get(placement) != State.NO_FILL) {
                notifyPlacementEvent(NotificationType.ON_FAILED_TO_LOAD, placement, AdError.NO_FILL);
                placementStates.put(placement, State.NO_FILL);
                placement.loading = false;
            }
            // A placement counts as available when it or the quickfill placement of its type has a
            // loaded ad, so a quickfill ad also triggers ON_LOADED for placements that never
            // loaded.
            if (hasQuickfillAd(placement.getAdType()) || placement.hasLoadedAd()) {
                if (adStates.get(placement) != AdState.AVAILABLE) {
                    if (placementStates.get(placement) != State.LOADED) {
                        notifyPlacementEvent(NotificationType.ON_LOADED, placement, null);
                        placementStates.put(placement, State.LOADED);
                        placement.loading = false;
                    }
                    adStates.put(placement, AdState.AVAILABLE);
                    notifyPlacementEvent(NotificationType.ON_STATE_CHANGED, placement, AdState.AVAILABLE);
                }
            } else if (adStates.get(placement) == AdState.AVAILABLE) {
                // Removing the recorded state lets ON_LOADED fire again the next time the
                // placement becomes available.
                adStates.put(placement, AdState.UNAVAILABLE);
                notifyPlacementEvent(NotificationType.ON_STATE_CHANGED, placement, AdState.UNAVAILABLE);
                placementStates.remove(placement);
            }
        }

        // For each type with a received result, loaded placements containing the winner are
        // checked: if the top loaded unit is the auction unit the win is reported with its rpm; if
        // it is a price unit above the winner's rpm that rpm is reported instead. For example
        // winner 2.0 and a loaded price unit at 3.0 give onResult(type, false, 3.0).
        for (AdType adType : AdType.values()) {
            if (auction.getState(adType) != Auction.State.RECEIVED_RESULT) {
                continue;
            }
            AdUnit winner = findAuctionWinner(adType);
            if (winner == null) {
                continue;
            }
            // check if ad unit that won auction belongs to our placement
            boolean hasLoadedWinner = false;
            double rpmLimiter = 0;
            boolean placementLoaded = false;
            for (Placement placement : placements.values()) {
                if (placement.adType != adType ||
                        false == placement.containsAdUnit(winner) ||
                        false == placement.hasLoadedAd() ||
                        placementStates.get(placement) != State.LOADED) {
                    continue;
                }
                AdUnit maxAdUnit = placement.getLoadedAdUnit();
                if (maxAdUnit == null) {
                    continue;
                }
                double rpm = maxAdUnit.info.getRpm();
                if (maxAdUnit.info.adUnitType == AdUnitType.AUCTION) {
                    hasLoadedWinner = true;
                    rpmLimiter = rpm;
                    break;
                }
                if (maxAdUnit.info.adUnitType == AdUnitType.PRICE) {
                    if (rpm > winner.info.getRpm() && rpm > rpmLimiter) {
                        placementLoaded = true;
                        rpmLimiter = rpm;
                    }
                }
            }
            if (hasLoadedWinner || placementLoaded) {
                auction.onResult(adType, hasLoadedWinner, rpmLimiter);
            }
        }
        Logger.mark(this.toString() + " " + stopwatch.stop().toString());
    }

    void initAds() {
        new AdsInitializer(this, activity).start();
    }

    /**
     * capping is set before the scheduler starts, because the load step reads it on every pass;
     * the final requestUpdate queues a pass right away.
     */
    void init(Activity activity, AdsListener adsListener) {
        Logger.mark();
        this.activity = activity;
        this.adsListener = adsListener;
        capping = CappingManager.create(activity);
        startScheduler();
        initAds();
        registerLifecycleCallbacks(activity);
        requestUpdate();
    }

    void onEnabledChanged(boolean enabled) {
    }

    /**
     * Any loaded quickfill ad of the type makes this true whatever the name; otherwise the name is
     * resolved as in a show. It reads placement state from the calling thread.
     */
    boolean canShow(String placementName, AdType adType) {
        if (hasQuickfillAd(adType)) {
            return true;
        }
        Placement placement = resolvePlacement(placementName, adType);
        if (placement == null) {
            return false;
        }
        return isPlacementLoaded(placement);
    }

    /**
     * Only in debug mode: clears all state on the worker and then shuts the worker down, after
     * which requestUpdate silently does nothing.
     */
    void resetForTest() {
        if (SdkFlags.debugMode) {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.warn("Destroying old AdUnitsManager for testing");
                    adUnitInfos.clear();
                    adUnits.clear();
                    placementStates.clear();
                    adStates.clear();
                    placements.clear();
                    pendingShow = null;
                    showingAd = null;
                    mediationInstructions = null;
                    workerExecutor.shutdownNow();
                }
            });
        }
    }

    /**
     * Synchronized on the same lock as the finally block in handleAdUnits, so setting and clearing
     * pendingShow don't interleave.
     */
    synchronized void requestShow(String placementName, AdType adType) {
        pendingShow = new ShowRequest(placementName, adType);
        requestUpdate();
    }

    /**
     * True when a quickfill ad of the type is loaded or any placement of the type has a loaded
     * unit.
     */
    boolean hasAvailableAd(AdType adType) {
        if (hasQuickfillAd(adType)) {
            return true;
        }
        for (Placement placement : placements.values()) {
            if (placement.getAdType() == adType) {
                if (isPlacementLoaded(placement)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasQuickfillAd(AdType adType) {
        Placement placement = getQuickfillPlacement(adType);
        if (placement != null) {
            return placement.hasLoadedAd();
        }
        return false;
    }

    /**
     * In debug mode returns the manager, the source set and the placements map themselves;
     * otherwise null.
     */
    Object[] getDebugState() {
        if (SdkFlags.debugMode) {
            return new Object[]{this, adUnitInfos, placements};
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        List<AdUnit> sorted = new LinkedList<>(adUnits.values());
        Collections.sort(sorted, new Comparator<AdUnit>() {
            @Override
            public int compare(AdUnit o1, AdUnit o2) {
                return o1.getInfo().unitId.compareTo(o2.getInfo().unitId);
            }
        });
        for (AdUnit adUnit : sorted) {
            result.append(adUnit.info.unitId).
                    append("->").
                    append(adUnit.state.name()).
                    append(",");
        }
        return "AdUnitsManager{" +
                result.toString().replaceAll(",$", "") + "}";
    }

    /**
     * Unit lifecycle: NOT_LOADED and CLOSED may load, LOADING may time out to LOAD_TIMED_OUT or
     * fail to NO_FILL, and LOADED becomes SHOWING when shown.
     */
    enum State {NOT_LOADED, LOADING, LOAD_TIMED_OUT, NO_FILL, LOADED, SHOWING, CLOSED}

    private enum NotificationType {
        ON_LOADED, ON_FAILED_TO_LOAD, ON_STATE_CHANGED, ON_OPENED, ON_IMPRESSION, ON_CLOSED, ON_CLICKED, ON_REWARDED_VIDEO_COMPLETE, ON_FAILED_TO_SHOW
    }

    /**
     * Waterfall containing adUnits in WaterfallSection order. The size of
     * each section is kept to find the section boundaries.
     */
    static class Waterfall implements Iterable<AdUnit> {
        /**
         * One size per section in WaterfallSection order, used to find the middle section's bounds
         * in units.
         */
        private final int[] sectionSizes;
        private final List<AdUnit> units;

        /**
         * A missing section leaves its size at 0, so the flattened list still maps to the right
         * bounds.
         */
        public Waterfall(Map<WaterfallSection, List<AdUnit>> sections) {
            sectionSizes = new int[3];
            units = new ArrayList<>();
            int i = 0;
            for (WaterfallSection section : WaterfallSection.values()) {
                List<AdUnit> ads = sections.get(section);
                if (ads != null) {
                    this.sectionSizes[i] = ads.size();
                    this.units.addAll(ads);
                }
                i++;
            }
        }

        // sorts the second section by rpm, highest first
        public void sortByRpm() {
            // With sizes [2, 3, 1] only indices 2 to 4 are sorted, highest rpm first, and the
            // first and last sections keep their order; sorting the subList rearranges units
            // itself, and a null rpm sorts as 0.
            int startIndex = sectionSizes[0];
            int lastIndex = startIndex + sectionSizes[1];
            Collections.sort(units.subList(startIndex, lastIndex), new Comparator<AdUnit>() {
                @Override
                public int compare(AdUnit o1, AdUnit o2) {
                    return Double.compare(o2.info.rpm != null ? o2.info.rpm : 0, o1.info.rpm != null ? o1.info.rpm : 0);
                }
            });
        }

        @Override
        public Iterator<AdUnit> iterator() {
            // Iteration follows priority order, which getLoadedAdUnit and the load loop rely on to
            // favour higher units.
            return units.iterator();
        }
    }

    private static class ShowingAd {
        final Placement placement;
        final AdUnit adUnit;
        final String networkName;
        final boolean quickfill;
        /**
         * Not final because the reward callback sets it while the ad is showing.
         */
        boolean rewarded;
        final long shownAt;

        public ShowingAd(Placement placement, AdUnit adUnit, String networkName, boolean quickfill, boolean rewarded) {
            this.placement = placement;
            this.adUnit = adUnit;
            this.networkName = networkName;
            this.quickfill = quickfill;
            this.rewarded = rewarded;
            shownAt = System.currentTimeMillis();
        }

        /**
         * Checked only when a new show request arrives, not on a timer.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - shownAt > TimeUnit.SECONDS.toMillis(30);
        }
    }

    /**
     * Equality and hash use only name and adType, so a placement works as a key in placementStates
     * and adStates.
     */
    static class Placement {
        private final String name;
        private final AdType adType;
        private Waterfall waterfall;
        private String groupId;
        private LoadPolicy loadPolicy;
        private boolean preload;
        /**
         * Empty until the first load cycle calls generateRequestId.
         */
        private String requestId;
        /**
         * True from the first load started in a cycle until the placement is reported loaded or
         * no-fill.
         */
        private boolean loading;

        public Placement(String name, AdType adType, Waterfall waterfall,
                          String groupId, LoadPolicy loadPolicy, boolean preload) {
            this.name = name;
            this.adType = adType;
            this.waterfall = waterfall;
            this.groupId = groupId;
            this.loadPolicy = loadPolicy;
            this.preload = preload;
            this.requestId = "";
            this.loading = false;
        }

        public AdType getAdType() {
            return adType;
        }

        /**
         * Matches by network and unitId, so an equal unit counts even if it is a different object.
         */
        boolean containsAdUnit(AdUnit adUnit) {
            for (AdUnit unit : waterfall) {
                if (unit.info.network == adUnit.info.network &&
                        unit.info.unitId.equals(adUnit.info.unitId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the highest-priority loaded unit, since the waterfall iterates in priority
         * order.
         */
        AdUnit getLoadedAdUnit() {
            for (AdUnit adUnit : waterfall) {
                if (adUnit.getState() == State.LOADED) {
                    return adUnit;
                }
            }
            return null;
        }

        public LoadPolicy getLoadPolicy() {
            return loadPolicy;
        }

        /**
         * LOAD_TIMED_OUT, NO_FILL, NOT_LOADED and CLOSED units don't use a slot.
         */
        int countActiveAdUnits() {
            int sum = 0;
            for (AdUnit unit : waterfall) {
                if (unit.getState() == State.LOADING ||
                        unit.getState() == State.SHOWING ||
                        unit.getState() == State.LOADED) {
                    sum++;
                }
            }
            return sum;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Placement placement = (Placement) o;

            if (!name.equals(placement.name)) return false;
            return adType == placement.adType;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getRequestId() {
            return requestId;
        }

        /**
         * Only loaded or loading Unity units count, so a Unity unit in NO_FILL doesn't block
         * another.
         */
        boolean hasUnityAdUnit() {
            for (AdUnit adUnit : waterfall) {
                if (adUnit.info.network == AdNetworkType.UNITY &&
                        (adUnit.getState() == State.LOADED || adUnit.getState() == State.LOADING)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + adType.hashCode();
            return result;
        }

        /**
         * Units in NO_FILL and LOAD_TIMED_OUT give true, while any unit in NOT_LOADED, LOADING,
         * LOADED, SHOWING or CLOSED gives false.
         */
        boolean isNoFill() {
            // an empty waterfall also counts as no fill, nothing can be loaded from it
            for (AdUnit unit : waterfall) {
                State state = unit.getState();
                if (state != State.NO_FILL &&
                        state != State.LOAD_TIMED_OUT
                ) {
                    return false;
                }
            }
            return true;
        }

        boolean hasLoadedAd() {
            for (AdUnit unit : waterfall) {
                if (unit.getState() == State.LOADED) {
                    return true;
                }
            }
            return false;
        }

        public void generateRequestId() {
            // A new 12-character alphanumeric id per load cycle, reported as ptid in every event
            // for the placement.
            this.requestId = StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 12);
        }

        void sortWaterfall() {
            waterfall.sortByRpm();
        }

        @Override
        public String toString() {
            return "Placement{" +
                    "placementName='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Pairs a source with its adapter and tracks its current state and when that state was set.
     */
    static class AdUnit {
        private final WaterfallSource info;
        private AdProvider adapter;
        private State state;
        /**
         * Milliseconds since epoch of the last setState; setting the same state again also
         * restarts this clock.
         */
        private long stateChangedAt;

        public AdUnit(WaterfallSource info, AdProvider adapter, State state, long stateChangedAt) {
            this.info = info;
            this.adapter = adapter;
            this.state = state;
            this.stateChangedAt = stateChangedAt;
        }

        public AdProvider getAdapter() {
            return adapter;
        }

        /**
         * Only state changes go to the debugger, but every call is logged and restarts the time in
         * state.
         */
        public void setState(State state, String reason) {
            final AdsStateDebugger adsStateDebugger = Pam.adsStateDebugger;
            // A call that sets the same state again, such as a repeated NOT_LOADED or CLOSED
            // reset, is not logged to the debugger.
            if(adsStateDebugger != null && state != this.state) {
                adsStateDebugger.log(info.unitId, state.name());
            }
            String reasonFormatted = Strings.sanitize(reason);
            if (!reasonFormatted.isEmpty()) {
                reasonFormatted = "reason: " + reasonFormatted;
            }
            Logger.debug("changing: " + info.unitId + ": " + this.state + "=>" + state + " " + reasonFormatted);
            this.state = state;
            stateChangedAt = System.currentTimeMillis();
        }

        public WaterfallSource getInfo() {
            return info;
        }

        public State getState() {
            return state;
        }

        /**
         * Whole seconds, truncated: 2999 ms in the state gives 2.
         */
        public int secondsInState() {
            return (int) ((System.currentTimeMillis() - stateChangedAt) / 1000);
        }

        @Override
        public String toString() {
            return "AdUnit{" +
                    "info=" + info +
                    ", state=" + state +
                    '}';
        }


    }

    /**
     * Each callback posts its handler to the worker and then queues a pass, so on the
     * single-thread worker the handler always runs before the pass it triggers.
     */
    private class AdUnitListener implements AdListener {
        private final WaterfallSource info;

        public AdUnitListener(WaterfallSource info) {
            this.info = info;
        }

        @Override
        public void onClicked() {
            workerExecutor.execute(() -> handleClicked());
            requestUpdate();
        }

        @Override
        public void onClosed() {
            workerExecutor.execute(() -> handleClosed());
            requestUpdate();
        }

        @Override
        public void onFailedToLoad(AdError adError) {
            // The AdError is not used; every load failure is treated as no fill.
            workerExecutor.execute(() -> handleFailedToLoad());
            requestUpdate();
        }

        @Override
        public void onFailedToShow(AdError adError) {
            workerExecutor.execute(() -> handleFailedToShow(adError));
            requestUpdate();
        }

        @Override
        public void onImpression() {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AdUnit adUnit = adUnits.get(info);
                    if (adUnit == null) {
                        Logger.error("Couldn't resolve adUnit in onImpression method. " + info);
                        return;
                    }
                    Logger.check(adUnit.getState() == State.SHOWING);
                    // Each impression is recorded for capping, which decides later whether this
                    // unit may be loaded again.
                    capping.registerImpression(adUnit);
                    Logger.debug("Registered on impression event for capping: " +
                            adUnit.getInfo().toString());
                    notifyShowingEvent(NotificationType.ON_IMPRESSION, null, null);
                }
            });
            requestUpdate();
        }

        @Override
        public void onLoaded(String networkName) {
            workerExecutor.execute(() -> handleLoaded());
            requestUpdate();
        }

        @Override
        public void onNoLongerAvailable() {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AdUnit adUnit = adUnits.get(info);
                    if (adUnit == null) {
                        Logger.error("Couldn't resolve adUnit in onNoLongerAvailable method. " + info);
                        return;
                    }
                    // NOT_LOADED lets the next pass load the unit again.
                    adUnit.setState(State.NOT_LOADED, "provider callback");
                }
            });
            requestUpdate();
        }

        @Override
        public void onOpened() {
            workerExecutor.execute(() -> handleOpened());
            requestUpdate();
        }

        @Override
        public void onRewardedVideoCompleted(Reward reward) {
            workerExecutor.execute(() -> handleRewardedCompleted());
            requestUpdate();
        }

        private void handleClicked() {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onClicked method. " + info);
                return;
            }
            Logger.check(adUnit.getState() == State.SHOWING);
            notifyShowingEvent(NotificationType.ON_CLICKED, null, null);
        }

        private void handleClosed() {
            final AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onClosed method. " + info);
                return;
            }
            Logger.check(adUnit.getState() == State.SHOWING);
            Logger.check(showingAd!=null);
            // The rewarded value passed here is only logged; the listener gets showingAd.rewarded,
            // read inside notifyShowingEvent.
            notifyShowingEvent(NotificationType.ON_CLOSED,
                    showingAd!=null ? showingAd.rewarded : true , null);
            // CLOSED is a loadable state, so the next pass can reload this unit.
            adUnit.setState(State.CLOSED, "provider callback");
            // Cleared after the notification because notifyShowingEvent reads showingAd.
            showingAd = null;
        }

        private void handleFailedToLoad() {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onFailedToLoad method. " + info);
                return;
            }
            if (adUnit.getState() == State.LOAD_TIMED_OUT) {
                Logger.debug("Failed to load after timeout: " + adUnit);
            }
            // The unit stays NO_FILL until the reload delay passes in handleAdUnits, and a pass is
            // scheduled for that time below.
            adUnit.setState(State.NO_FILL, "provider callback");
            if (hasRpm(adUnit.info)) {
                auction.onLoadFailed(adUnit.info.adType);
            }
            // give some time until next try
            scheduleHandle(getMediationSettings().getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds());
        }

        private void handleFailedToShow(AdError adError) {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onFailedToShow method. " + info);
                return;
            }
            Logger.check(adUnit.getState() == State.SHOWING);

            notifyShowingEvent(NotificationType.ON_FAILED_TO_SHOW, adError, "");
            adUnit.setState(State.CLOSED, "provider callback");
            showingAd = null;
        }

        private void handleLoaded() {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onLoaded method. " + info);
                return;
            }
            if (adUnit.getState() == State.LOAD_TIMED_OUT) {
                Logger.debug("Loaded after timeout: " + adUnit);
            }
            adUnit.setState(State.LOADED, "provider callback");
            long expirationTimeByNetwork = getMediationSettings().getAdExpirationTimeByNetwork(adUnit.getInfo().network);
            if (expirationTimeByNetwork != -1) {
                // A pass is scheduled when the ad expires so the expiry check runs then; for
                // example 3600000 ms schedules one after 3600 seconds.
                scheduleHandle((int) expirationTimeByNetwork / 1000);
            }
        }

        private void handleOpened() {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onOpened method. " + info);
                return;
            }
            notifyShowingEvent(NotificationType.ON_OPENED, null, null);
            // The unit is normally already SHOWING from handleAdUnits; setting it again only
            // restarts its time in state.
            adUnit.setState(State.SHOWING, "provider onOpened callback");
        }

        private void handleRewardedCompleted() {
            AdUnit adUnit = adUnits.get(info);
            if (adUnit == null) {
                Logger.error("Couldn't resolve adUnit in onRewardedVideoCompleted method. " + info);
                return;
            }
            Logger.check(adUnit.getState() == State.SHOWING);
            if (showingAd != null) {
                // Set before the completion event, so the later close reports the ad as rewarded.
                showingAd.rewarded = true;
            }
            notifyShowingEvent(NotificationType.ON_REWARDED_VIDEO_COMPLETE, null, null);
        }

    }

    /**
     * A show request waiting for the worker pass to serve it.
     */
    private static class ShowRequest {
        String placementName;
        AdType adType;

        public ShowRequest(String placementName, AdType adType) {
            this.placementName = placementName;
            this.adType = adType;
        }
    }
}
