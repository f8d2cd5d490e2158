/*
 * Handles the tips JSON fetched by GameCenterFragment. The tips text and the GIF are each shown or
 * hidden by whether the "tips" and "gif" keys are present. The GIF is cached on external storage
 * under a name built from the fragment's currentTaskId. If that file exists it is decoded
 * directly; otherwise it is downloaded and passed to GifCallback.
 */
package net.caltano.eliminate.games;

import android.content.Context;
import android.view.View;

import java.io.File;

import net.caltano.base.MainApplication;
import net.caltano.util.ViewHelper;

import org.json.JSONObject;

import com.softmgr.net.DnsFallbackCallback;
import com.softmgr.net.HttpClient;

import pl.droidsonroids.gif.GifDrawable;

final class TipsCallback extends DnsFallbackCallback {
    final GameCenterFragment fragment;

    TipsCallback(GameCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(String url, Object object, com.a.b.AjaxStatus status) {
        JSONObject json = (JSONObject) object;
        try {
            // A null result leaves both views as they were.
            if (json == null) return;
            if (json.has("tips")) {
                String tips = json.getString("tips");
                ViewHelper.setHtmlText(fragment.tipsView, tips);
                fragment.tipsView.setVisibility(View.VISIBLE);
            } else {
                fragment.tipsView.setVisibility(View.GONE);
            }
            if (json.has("gif")) {
                String gifPath = json.getString("gif");
                Context context = fragment.getContext();
                // currentTaskId is read when the reply arrives; on the home page it is null,
                // giving "_null.gif". The name does not depend on gifPath, so an existing file is
                // reused even if a different gif URL comes back.
                File file = MainApplication.getExternalStorageFile("games", "_" + fragment.currentTaskId + ".gif");
                if (file.exists()) {
                    try {
                        fragment.gifView.setImageDrawable(new GifDrawable(file));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    new HttpClient(context).download(gifPath, file, new GifCallback(this));
                }
                // The view becomes visible at once; on a download, the image appears when
                // GifCallback runs.
                fragment.gifView.setVisibility(View.VISIBLE);
            } else {
                fragment.gifView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
