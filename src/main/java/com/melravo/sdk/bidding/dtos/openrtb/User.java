package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * OpenRTB user object; sent without user data.
 */
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class User {
}
