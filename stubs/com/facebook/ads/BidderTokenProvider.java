// Stand-in for Meta Audience Network's bidder token source.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
