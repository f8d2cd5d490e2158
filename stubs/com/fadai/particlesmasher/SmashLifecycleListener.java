/* Stand-in for the particle smash library's end listener of a smash animator (com.fadai.particlesmasher.SmashLifecycleListener):
 * reports start and end to the animator's explosion listener and takes the animator off its
 * smasher's list at the end. */
package com.fadai.particlesmasher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SmashLifecycleListener extends AnimatorListenerAdapter {
    private final SmashAnimator animator;

    public SmashLifecycleListener(SmashAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animator.listener != null) {
            animator.listener.onAnimatorStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.smasher.animators.remove(animator);
        if (animator.listener != null) {
            animator.listener.onAnimatorEnd();
        }
    }
}
