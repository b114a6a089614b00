/*
 * Describes the requested ad slot by type and size; height and width are boxed Integers, so either
 * may stay null.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.mediation.AdType;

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
public class Impression {

    AdType adType;
    Integer height;
    Integer width;

}
