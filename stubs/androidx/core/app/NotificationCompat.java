// Stand-in for AndroidX's NotificationCompat: the Builder hands each call on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int DEFAULT_VIBRATE = android.app.Notification.DEFAULT_VIBRATE;
    public static final int DEFAULT_LIGHTS = android.app.Notification.DEFAULT_LIGHTS;

    public static class Builder {
        private final android.app.Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Hands the channel straight to the platform's two-argument Notification.Builder
            // constructor, which exists only from API 26. AndroidX's builder instead keeps the
            // channel id itself and applies it only where the platform supports channels.
            builder = new android.app.Notification.Builder(context, channelId);
        }

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new android.app.Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public android.app.Notification build() {
            return builder.build();
        }
    }
}
