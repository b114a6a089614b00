/*
 * The publisher nested in an OpenRTB app object, as a Lombok value type with a builder.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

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
public class Publisher {

    String id;
    String name;

}
