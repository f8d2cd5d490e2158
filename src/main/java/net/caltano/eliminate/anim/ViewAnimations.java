/*
 * Static helpers that start view animations: a resource animation run at a constant rate, a
 * delayed fade-out that removes the view from layout when done, and an endless scale pulse. Each
 * helper clears any running animation on the target and puts it on a hardware layer first.
 */
package net.caltano.eliminate.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class ViewAnimations {
    public static void startLinearAnimation(View target) {
        Context context = target.getContext();
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.m);
        // Replaces whatever interpolator the resource declares, so the animation advances at a
        // constant rate.
        rotateAnim.setInterpolator(new LinearInterpolator());
        target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        target.clearAnimation();
        target.setAnimation(rotateAnim);
    }

    public static void fadeOut(View target, int duration, int startOffset) {
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        target.clearAnimation();
        // Forced visible before starting, so the fade always begins from a shown view, even one
        // left GONE by an earlier fade.
        target.setVisibility(View.VISIBLE);
        target.startAnimation(alphaAnimation);
    }

    public static void pulse(View target, long duration, float scale) {
        if (target == null) return;
        // The pivot is half the view's width and height, so it scales about its centre. With scale
        // 1.05, a 200-pixel-wide view grows to 210 pixels and back, for as long as the animation
        // runs.
        Animation anim = new ScaleAnimation(1, scale, 1, scale,
                ViewHelper.getViewWidth(target) / 2, ViewHelper.getViewHeight(target) / 2);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        target.clearAnimation();
        target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        target.startAnimation(anim);
    }
}
