/*
 * Serializable record for one local notification, carried inside Intent bundles from scheduling to
 * the alarm receiver and the launcher activity.
 */
package com.pelvotix.notifications;

import java.io.Serializable;

public class Notification implements Serializable {
    private static final long serialVersionUID = -7938330286220702041L;

    public int id;
    public long fireDate;
    public int number;
    public String title;
    public String body;
    public String smallIcon;
    public String bigIcon;
    public String tickerText;
    public String tag;
    public String sound;
    public String vibratePattern;
    public String userInfo;

    public Notification(int id, long fireDate, byte[] title, byte[] body, String smallIcon) {

        // If decoding throws, for example on a null byte array, the exception is only logged;
        // fields assigned before the failure keep their values and the rest stay at defaults.
        try {
            this.id = id;
            this.fireDate = fireDate;
            this.title = new String(title, "UTF-8");
            this.body = new String(body, "UTF-8");
            this.smallIcon = smallIcon;
        }catch (Exception ex){
            Logger.log(LogLevel.Debug,"Notification content encoding error");
        }
    }
}
