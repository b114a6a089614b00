// Stand-in for Meta Audience Network's ad type, as the callbacks hand it back.
package com.facebook.ads;

public interface Ad {
}
