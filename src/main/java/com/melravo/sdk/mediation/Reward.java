/*
 * Holds a reward's name and amount as strings. AdProviderCallback passes EMPTY_REWARD when a
 * network reports completion without a reward.
 */
package com.melravo.sdk.mediation;

public class Reward {
    public static final Reward EMPTY_REWARD = new Reward("", "");

    private final String name;
    private final String amount;

    public Reward(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
