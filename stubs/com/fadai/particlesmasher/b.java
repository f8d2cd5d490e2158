/* Stand-in for the particle smash library's animator (com.fadai.particlesmasher.b): made for one
 * view, it takes a snapshot of it and its place in the window; its value animator (b_3) runs for the
 * duration the caller sets and, through b$1, reports start and end to the explosion listener (o).
 * The caller fills the fields and builds the particles (h) itself. */
package com.fadai.particlesmasher;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class b {
    private static final float END_VALUE = 1.0f;

    /**
     * The explosion listener: a() when the smash starts, b() when it ends.
     */
    public static abstract class a_2 {
        public abstract void a();

        public abstract void b();
    }

    /** style: 1 explosion, 2 drop, 3-6 float in four directions */
    public int a = 1;
    public ValueAnimator b_3;
    public View c_3;
    public View d;
    public Bitmap e;
    public Rect f;
    public final com.fadai.particlesmasher.a_2 g;
    public com.fadai.particlesmasher.a.d[][] h;
    public float i = END_VALUE;
    public long j;
    public long k;
    public float l = 1;
    public float m = 1;
    public int n;
    public a_2 o;

    /**
     * The caller adds the animator to the smasher's list; b$1 takes it off when it ends.
     */
    public b(com.fadai.particlesmasher.a_2 smasher, View view) {
        g = smasher;
        c_3 = smasher.c;
        d = view;
        e = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(e));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        f = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        b_3 = ValueAnimator.ofFloat(0, i);
    }
}
