/* Stand-in for the particle smash library's shake of a smashed view (com.fadai.particlesmasher.ShakeUpdateListener):
 * on each frame the view is moved by a random offset of up to the particle radius; at the end it is
 * put back. */
package com.fadai.particlesmasher;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.Random;

public class ShakeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SmashAnimator animator;
    private final View view;
    private final Random random = new Random();

    public ShakeUpdateListener(SmashAnimator animator, View view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation.getAnimatedFraction() >= 1) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        } else {
            view.setTranslationX((random.nextFloat() - 0.5f) * animator.radius);
            view.setTranslationY((random.nextFloat() - 0.5f) * animator.radius);
        }
    }
}
