/* Stand-in for the particle smash library's particle (com.fadai.particlesmasher.a.Particle): its colour,
 * radius and starting point. */
package com.fadai.particlesmasher.a;

public abstract class Particle {
    public final int color;
    public final int radius;
    public final float x;
    public final float y;

    protected Particle(int color, int radius, float x, float y) {
        this.color = color;
        this.radius = radius;
        this.x = x;
        this.y = y;
    }
}
