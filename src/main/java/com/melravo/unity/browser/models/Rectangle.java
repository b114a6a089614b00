package com.melravo.unity.browser.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The browser's bounds in pixels, built by the game as (left, top, width, height); a width or
 * height of -1 fills the parent.
 */
@Getter
@AllArgsConstructor
public class Rectangle {
    /**
     * Lombok takes the fields in this order for the constructor, so reordering them changes the
     * game's calls.
     */
    private final int left;
    private final int top;
    private final int width;
    private final int height;
}
