/* Stand-in for the particle smash library's end listener of a smash animator (com.fadai.particlesmasher.b$1):
 * reports start and end to the animator's explosion listener and takes the animator off its
 * smasher's list at the end. */
package com.fadai.particlesmasher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class b$1 extends AnimatorListenerAdapter {
    private final b animator;

    public b$1(b animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animator.o != null) {
            animator.o.a();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.g.a.remove(animator);
        if (animator.o != null) {
            animator.o.b();
        }
    }
}
