package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.gen.Bid;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A bid returned by the remote auction, with the ad markup the winning network loads.
 */
@NoArgsConstructor
@ToString(callSuper = true)
@Getter
public class RemoteBid extends Bid {

    String adMarkup;

    /**
     * ToString includes the bidder name and price of Bid.
     */
    public RemoteBid(String bidderName, Double price, String adMarkup) {
        super(bidderName, price);
        this.adMarkup = adMarkup;
    }
}
