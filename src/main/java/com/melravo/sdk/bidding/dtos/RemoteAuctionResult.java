package com.melravo.sdk.bidding.dtos;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The remote auction's answer: its bids and the data to send back with the winner notification.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@ToString
public class RemoteAuctionResult {

    String auctionId;
    String notificationData;
    List<RemoteBid> auctionBids;
    /**
     * Only latency has a setter; the other fields come from the constructor.
     */
    @Setter
    long latency;

}
