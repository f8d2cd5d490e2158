/* Stand-in for the particle smash library's animator (com.fadai.particlesmasher.SmashAnimator):
 * made for one view, it takes a snapshot of it and its place in the window; its value animator runs for
 * the duration the caller sets and, through SmashLifecycleListener, reports start and end to the
 * listener. The caller fills the fields and builds the particles itself. */
package com.fadai.particlesmasher;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.fadai.particlesmasher.a.Particle;

public class SmashAnimator {
    private static final float END_VALUE = 1.0f;

    /**
     * The listener: onAnimatorStart() when the smash starts, onAnimatorEnd() when it ends.
     */
    public static abstract class OnAnimatorListener {
        public abstract void onAnimatorStart();

        public abstract void onAnimatorEnd();
    }

    /** style: 1 explosion, 2 drop, 3-6 float in four directions */
    public int style = 1;
    public ValueAnimator valueAnimator;
    public View container;
    public View animatorView;
    public Bitmap bitmap;
    public Rect rect;
    public final ParticleSmasher smasher;
    public Particle[][] particles;
    public float endValue = END_VALUE;
    public long duration;
    public long startDelay;
    public float horizontalMultiple = 1;
    public float verticalMultiple = 1;
    public int radius;
    public OnAnimatorListener listener;

    /**
     * The caller adds the animator to the smasher's list; SmashLifecycleListener takes it off when it
     * ends.
     */
    public SmashAnimator(ParticleSmasher smasher, View view) {
        this.smasher = smasher;
        container = smasher.rootView;
        animatorView = view;
        bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        valueAnimator = ValueAnimator.ofFloat(0, endValue);
    }
}
