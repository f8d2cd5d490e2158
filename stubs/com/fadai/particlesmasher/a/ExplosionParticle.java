/* Stand-in for the particle smash library's explosion particle (com.fadai.particlesmasher.a.ExplosionParticle):
 * starts at a random point of the view's rect. */
package com.fadai.particlesmasher.a;

import android.graphics.Rect;

import java.util.Random;

public class ExplosionParticle extends Particle {

    public ExplosionParticle(int color, int radius, Rect rect, float endValue, Random random,
                             float horizontalMultiple, float verticalMultiple) {
        super(color, radius, rect.left + random.nextFloat() * rect.width(),
                rect.top + random.nextFloat() * rect.height());
    }
}
