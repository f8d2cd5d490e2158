/* Stand-in for the particle smash library's shake of a smashed view (com.fadai.particlesmasher.b$2):
 * on each frame the view is moved by a random offset of up to the particle radius; at the end it is
 * put back. */
package com.fadai.particlesmasher;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.Random;

public class b$2 implements ValueAnimator.AnimatorUpdateListener {
    private final b animator;
    private final View view;
    private final Random random = new Random();

    public b$2(b animator, View view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation.getAnimatedFraction() >= 1) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        } else {
            view.setTranslationX((random.nextFloat() - 0.5f) * animator.n);
            view.setTranslationY((random.nextFloat() - 0.5f) * animator.n);
        }
    }
}
