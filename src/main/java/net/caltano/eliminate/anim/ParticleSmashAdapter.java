/*
 * Smash-animation listener that hides a view while its particles play. When the animation ends it
 * removes the view from layout and restores its opacity, so a later reshow finds it fully opaque.
 */
package net.caltano.eliminate.anim;

import android.view.View;

import com.fadai.particlesmasher.ParticleSmasher;
import com.fadai.particlesmasher.SmashAnimator;

public final class ParticleSmashAdapter extends SmashAnimator.OnAnimatorListener {
    final View view;
    final ParticleSmasher smasher;

    public ParticleSmashAdapter(View view, ParticleSmasher smasher) {
        this.view = view;
        this.smasher = smasher;
    }

    @Override
    public void onAnimatorStart() {
        view.setAlpha(0);
    }

    @Override
    public void onAnimatorEnd() {
        view.setVisibility(View.GONE);
        view.setAlpha(1);
        ParticleSmasher.reShowView(view);
    }
}
