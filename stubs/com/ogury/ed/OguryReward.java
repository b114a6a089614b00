// Stand-in for the Ogury 5.x SDK's reward (the provider does not read it).
package com.ogury.ed;

public class OguryReward {
    final String name;
    final String value;

    OguryReward(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
