/*
 * Reports an auction outcome. With no builder, it is filled through the all-arguments constructor
 * in field order.
 */
package com.melravo.sdk.bidding.dtos;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public class AuctionWinnerNotification {

    String auctionId;
    String notificationData;
    /**
     * Boxed Boolean, so it may be null when unset.
     */
    Boolean auctionWinnerWasLoaded;
    Double clearingPrice;

}
