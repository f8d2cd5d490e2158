/* Stand-in for the ad service's splash ad: a view showing the ad's title that reports its show start
 * when it is attached to a window, its show end after getShowDuration() ms, and clicks. */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class KsSplashScreenAd {
    private static final long SHOW_DURATION = 3000;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowStart();

        void onAdShowEnd();
    }

    private final String title;

    KsSplashScreenAd(long posId) {
        title = "广告 " + posId;
    }

    public long getShowDuration() {
        return SHOW_DURATION;
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable showEnd = new Runnable() {
            @Override
            public void run() {
                listener.onAdShowEnd();
            }
        };
        TextView view = new TextView(context);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(showEnd);
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShowStart();
                    }
                });
                handler.postDelayed(showEnd, SHOW_DURATION);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(showEnd);
            }
        });
        return view;
    }
}
