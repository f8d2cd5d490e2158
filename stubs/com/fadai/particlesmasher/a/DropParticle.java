/* Stand-in for the particle smash library's drop particle (com.fadai.particlesmasher.a.DropParticle):
 * starts at its sample point. */
package com.fadai.particlesmasher.a;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class DropParticle extends Particle {

    public DropParticle(Point point, int color, int radius, Rect rect, float endValue, Random random,
                        float horizontalMultiple, float verticalMultiple) {
        super(color, radius, point.x, point.y);
    }
}
