// Stand-in for the Vungle 6.x SDK's per-ad options (none are set).
package com.vungle.warren;

public class AdConfig {
}
