/*
 * Holds the app part of an OpenRTB bid request; Lombok generates its builder, getters, equality
 * and toString.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * OpenRTB app object.
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@EqualsAndHashCode
@Builder
public class App {

    String id;
    String name;
    String bundle;
    String storeurl;
    /**
     * In OpenRTB, cat lists the app's content category codes.
     */
    List<String> cat;
    Publisher publisher;

}
