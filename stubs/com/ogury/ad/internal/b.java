// Stand-in for Ogury's (6.x, obfuscated) ad event type.
package com.ogury.ad.internal;

public class b {
}
