/*
 * Plain data holder for one auction request. It is built through the Lombok builder or the
 * all-arguments constructor and read through generated getters, since no setters are generated.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.User;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class AuctionRequest {

    String id;
    Integer sdkVersion;
    Device device;
    User user;
    App app;
    String auctionConfig;
    Regulations regs;
    Impression impression;
    Boolean isTestMode;
    /**
     * Keyed by bidder enum, so each bidder holds at most one BidRequest.
     */
    Map<BidderType, BidRequest> bidderSpecificData;

}
