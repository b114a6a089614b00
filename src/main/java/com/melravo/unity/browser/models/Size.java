package com.melravo.unity.browser.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The close button's size in pixels, built by the game as (width, height).
 */
@Getter
@AllArgsConstructor
public class Size {
    /**
     * Lombok takes the fields in this order, width before height.
     */
    private final int width;
    private final int height;
}
