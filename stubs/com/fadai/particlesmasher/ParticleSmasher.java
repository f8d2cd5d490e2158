/* Stand-in for the particle smash library's smasher (com.fadai.particlesmasher.ParticleSmasher):
 * holds the running smash animators and the activity's window as the container they would draw
 * in; it adds no view and draws nothing. */
package com.fadai.particlesmasher;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticleSmasher {
    public final List<SmashAnimator> animators = new ArrayList<>();
    final View rootView;

    public ParticleSmasher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    /**
     * Undoes what a smash did to the view (shake, shrink, fade), so it looks as before when it is
     * shown again; its visibility is left as it is.
     */
    public static void reShowView(View view) {
        view.animate().cancel();
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
    }
}
