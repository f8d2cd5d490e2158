/* Stand-in for the image loading library the ad views use: an image from a URL into an ImageView,
 * fetched and decoded through the HTTP client stand-in. */
package com.image;

import android.widget.ImageView;

import com.softmgr.net.HttpClient;

public class ImageLoader {
    private final ImageView imageView;

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Shows the image at url, scaled down to about width pixels when width is positive, or
     * defaultResId (if not 0) when url is empty or the image cannot be had.
     */
    public void load(String url, int width, int defaultResId) {
        new HttpClient(imageView).load(url, width, defaultResId);
    }
}
