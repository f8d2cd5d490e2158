/* Stand-in for the ad service's template (feed) ad: a ready-made view showing the ad's title. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KsFeedAd {
    private final String title;

    KsFeedAd(long posId, int index) {
        title = "广告 " + posId + "-" + (index + 1);
    }

    public View getFeedView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
