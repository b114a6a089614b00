/*
 * Privacy and regulatory flags carried with an auction; each is a boxed Boolean, so null stays
 * distinct from false.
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
public class Regulations {

    Boolean coppa;
    Boolean ccpa;
    Boolean gdpr;
    Boolean limitedAdTracking;

}
