/* Stand-in for the ad service's native ad: material (an image ad or a video ad with its cover),
 * description, and the app's own views wired for show and click reports. */
package com.kwad.sdk.api;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KsNativeAd {
    static final int MATERIAL_VIDEO = 1;
    static final int MATERIAL_IMAGE = 2;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    private final int materialType;
    private final String description;
    private final KsImage image;

    /**
     * Every second ad of an answer is a video ad.
     */
    KsNativeAd(long posId, int index) {
        materialType = index % 2 == 1 ? MATERIAL_VIDEO : MATERIAL_IMAGE;
        description = "广告 " + posId + "-" + (index + 1);
        image = new KsImage("http://ad.kwad.example/" + posId + "/" + (index + 1) + ".png");
    }

    public int getMaterialType() {
        return materialType;
    }

    public KsImage getVideoCoverImage() {
        return materialType == MATERIAL_VIDEO ? image : null;
    }

    public List<KsImage> getImageList() {
        if (materialType == MATERIAL_VIDEO) {
            return Collections.emptyList();
        }
        List<KsImage> images = new ArrayList<>();
        images.add(image);
        return images;
    }

    public String getAdDescription() {
        return description;
    }

    /**
     * A click on any of clickViews reports onAdClicked; the show is reported once, posted.
     */
    public void registerViewForInteraction(ViewGroup adView, List<View> clickViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, KsNativeAd.this);
                }
            });
        }
        KsLoadManager.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(KsNativeAd.this);
            }
        });
    }
}
