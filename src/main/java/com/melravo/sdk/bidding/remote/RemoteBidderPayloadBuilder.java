/*
 * Assembles the AuctionRequest sent to the remote server from the RemoteBidder.Builder, the
 * AuctionSettings and device state read from the Android Context. It fills auction metadata,
 * regulation flags, device, app, impression and user, then asks each bidder for its own
 * BidRequest. The auction ID is taken from the builder, so the caller must set it first, as
 * RemoteBidder.getPayload does under its lock.
 */
package com.melravo.sdk.bidding.remote;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.Impression;
import com.melravo.sdk.bidding.dtos.Regulations;
import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.Publisher;
import com.melravo.sdk.bidding.dtos.openrtb.User;
import com.melravo.sdk.bidding.utils.Utils;
import com.melravo.sdk.common.AdvertisingInfo;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.HashMap;

/**
 * Creating remote bidder payload.
 */

public class RemoteBidderPayloadBuilder {

    protected static AuctionRequest getPayload(RemoteBidder.Builder builder, AuctionSettings settings) {

        AuctionRequest.AuctionRequestBuilder payloadBuilder = AuctionRequest.builder();
        payloadBuilder.id(builder.getAuctionId()).sdkVersion(settings.getSdkVersion()).isTestMode(settings.isInTestMode()).auctionConfig(settings.getAuctionConfig());
        // settings.getContext() must be non-null, since resources and configuration are read from
        // it below.
        Context context = settings.getContext();

        Regulations regulations = Regulations.builder().ccpa(settings.isCcpa()).coppa(settings.isCoppa()).gdpr(settings.isGdpr()).limitedAdTracking(AdvertisingInfo.isLimitedAdTracking()).build();
        payloadBuilder.regs(regulations);


        // Full display size in pixels; the same width and height go into both the device and the
        // impression, so a 1080x2340 screen gives a 1080x2340 ad space.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // lmt is 1 when limited ad tracking is on and 0 otherwise; the language is the locale's
        // three-letter ISO code, e.g. eng rather than en.
        Device device = Device.builder().ua(System.getProperty("http.agent")).
                lmt((AdvertisingInfo.isLimitedAdTracking()) ? 1 : 0).// Limited ad tracking flag
                        devicetype(1). // Specifies the device platform (phone, tablet, etc.).
                        make(Build.MANUFACTURER). // OEM or manufacturer of the device
                model(Build.MODEL). // Model of the device
                os("Android").
                osv(Build.VERSION.RELEASE). // Device's operating system version
                h(height). // Physical height of the screen in pixels.
                w(width). // Physical width of the screen in pixels.
                language(context.getResources().getConfiguration().locale.getISO3Language()). // System Language
                carrier(Utils.getCarrier(context)). // The carrier-specific name.
                connectiontype(Utils.getConnectionType(context)). // Type of internet connection
                ifa(AdvertisingInfo.getAdvertisingId()). // Advertising identifier
                build();


        payloadBuilder.device(device);

        App app = App.builder().
                id(settings.getAppId()). // Application ID
                name(Utils.getApplicationName(context)). // Application Name
                        bundle(Utils.getBundle(context)). // BundleId of the application
                        storeurl(settings.getStoreUrl()).
                        cat(settings.getCategories()).
                        publisher(
                        Publisher.builder().
                                id(settings.getPublisherId()).
                                name(settings.getPublisherName()).
                                build()
                ).build();


        payloadBuilder.app(app);

        Impression impression = Impression.builder().adType(settings.getAdType()). // Mediation Ad Type
                height(height). // Height of the ad space in pixels
                width(width). // Width of the ad space in pixels
                build();

        payloadBuilder.impression(impression);
        // The user carries no data set here; it is a freshly constructed default object.
        payloadBuilder.user(new User());

        // Keyed by bidder type, so two bidders of the same type leave only the later one's
        // request.
        HashMap<BidderType, BidRequest> bids = new HashMap<>();
        // One try wraps the whole loop: an exception from any bidder ends collection, but the
        // requests gathered before it are still sent.
        try {
            for (AuctionBidder bidder : builder.getBidders()) {
                // Null entries are skipped with a warning instead of stopping the loop.
                if (bidder == null) {
                    Logger.warn("Cannot construct bidder_data for incompatible bidder: " + bidder);
                    continue;
                }
                BidRequest bidderData = bidder.getPayload();
                bids.put(bidder.getBidderType(), bidderData);
            }
        }catch (Throwable t){
            Logger.error("Creating Remote Payload failed", t);
        }
        payloadBuilder.bidderSpecificData(bids);
        AuctionRequest auctionRequest = payloadBuilder.build();
        // Logs the full request, including device data such as the advertising ID.
        Logger.info("Bid request for Remote: " + auctionRequest.toString());

        return auctionRequest;
    }
}
