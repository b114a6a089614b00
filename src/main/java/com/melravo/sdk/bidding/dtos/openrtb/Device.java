/*
 * Holds the device part of an OpenRTB bid request; boxed numbers let unset values stay null.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * OpenRTB device object.
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@EqualsAndHashCode
@Builder
public class Device {

    String ua;
    /**
     * OpenRTB limit-ad-tracking flag: 1 when limited, 0 otherwise.
     */
    Integer lmt;
    Integer devicetype;
    String make;
    String model;
    String os;
    String osv;
    Integer h;
    Integer w;
    String language;
    String carrier;
    /**
     * OpenRTB connection type code, the same scale Utils.getConnectionType returns.
     */
    Integer connectiontype;
    String ifa;

}
