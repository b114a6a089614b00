/*
 * Mutable holder for a player's email, tier, id and name; each setter returns this so calls chain,
 * and the boxed tier stays null until set.
 */
package com.elmeren.sdk.android;

public class ElmerenPlayer {
    private String email;
    private Integer tier;
    private String id;
    private String name;

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getTier() {
        return tier;
    }

    public ElmerenPlayer setEmail(String email) {
        this.email = email;
        return this;
    }

    public ElmerenPlayer setId(String id) {
        this.id = id;
        return this;
    }

    public ElmerenPlayer setName(String name) {
        this.name = name;
        return this;
    }

    public ElmerenPlayer setTier(Integer tier) {
        this.tier = tier;
        return this;
    }
}
