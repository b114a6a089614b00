/*
 * Downloads an image off the main thread and shows it in the given ImageView. doInBackground opens
 * the first URL argument and decodes the stream into a Bitmap. onPostExecute then posts a runnable
 * that clears the view's color filter and sets the bitmap. A failed download or decode leaves the
 * view unchanged.
 */
package com.melravo.unity.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class LoadImageFromUrlAsync extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public LoadImageFromUrlAsync(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        String url = urls[0];
        Bitmap bitmap = null;
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, which onPostExecute treats the
            // same as a failed download.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(final Bitmap result) {
        if (result != null) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // A fully transparent filter color replaces any earlier tint, so the bitmap
                    // shows in its own colors.
                    imageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    imageView.setImageBitmap(result);
                }
            });
        }
    }
}
