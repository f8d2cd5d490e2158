package net.caltano.eliminate.anim;

import android.view.View;

import com.fadai.particlesmasher.b;

public final class ParticleSmashAdapter extends b.a_2 {
    final View view;
    final com.fadai.particlesmasher.a_2 smasher;

    public ParticleSmashAdapter(View view, com.fadai.particlesmasher.a_2 smasher) {
        this.view = view;
        this.smasher = smasher;
    }

    @Override
    public void a() {
        // Alpha 0 hides the view but keeps its space in the layout.
        view.setAlpha(0);
    }

    @Override
    public void b() {
        // Alpha is restored after GONE so the view is opaque when it is shown again.
        view.setVisibility(View.GONE);
        view.setAlpha(1);
        com.fadai.particlesmasher.a_2.b(view);
    }
}
