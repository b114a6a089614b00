/*
 * Single callback receiving a data string sent from page JavaScript.
 */
package com.melravo.unity.browser.listeners;

public interface JsObjectFrameListener {
    void onMessageReceive(String data);
}
