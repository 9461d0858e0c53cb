/*
 * An AsyncTask that decodes the image at the first given URL off the main thread and sets it on
 * the view back on the main thread.
 */
package com.lorleVia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image in the background and shows it in the given view. On any failure the view
 * keeps what it shows.
 */
public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    public final ImageView imageView;

    public DownloadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        // Only urls[0] is read, and the stream closes on every path; a bad URL, an I/O error and
        // undecodable data all end as null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
