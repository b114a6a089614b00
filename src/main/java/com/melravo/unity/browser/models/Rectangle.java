package com.melravo.unity.browser.models;

/**
 * The browser's bounds in pixels, built by the game; a width or height of -1 fills the parent.
 */
public class Rectangle {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public Rectangle(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
