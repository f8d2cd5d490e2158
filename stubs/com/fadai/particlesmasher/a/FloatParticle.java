/* Stand-in for the particle smash library's float particle (com.fadai.particlesmasher.a.FloatParticle):
 * starts at its sample point and keeps the direction (1-4) it floats in. */
package com.fadai.particlesmasher.a;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class FloatParticle extends Particle {
    public final int direction;

    public FloatParticle(int direction, Point point, int color, int radius, Rect rect, float endValue,
                         Random random, float horizontalMultiple, float verticalMultiple) {
        super(color, radius, point.x, point.y);
        this.direction = direction;
    }
}
