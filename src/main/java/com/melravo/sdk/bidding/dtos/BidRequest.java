/*
 * Per-bidder request data holding one bidder's identifiers and token; equality compares all three
 * fields.
 */
package com.melravo.sdk.bidding.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@EqualsAndHashCode
@Builder
public class BidRequest {

    String appId;
    String adUnitId;
    String biddingToken;

}
