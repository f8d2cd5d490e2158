/*
 * Receives the GIF file that TipsCallback downloaded and shows it in the owning fragment's
 * gifView. A failure to decode it is caught and ignored, so the view keeps its previous image.
 */
package net.caltano.eliminate.games;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

final class GifCallback extends com.a.b.AjaxCallback {
    final TipsCallback tipsCallback;

    GifCallback(TipsCallback callback) {
        tipsCallback = callback;
    }

    @Override
    public void callback(String url, Object file, com.a.b.AjaxStatus status) {
        File gif = (File) file;
        try {
            tipsCallback.fragment.gifView.setImageDrawable(new GifDrawable(gif));
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
