package com.melravo.sdk.bidding.gen;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A bidder's bid; the price is in CPM cents.
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
public class Bid {

    String bidderName;
    /**
     * Boxed, so a bid without a price is null.
     */
    Double price;

}
