/*
 * Plays a burst animation using copies of a bitmap: start creates count particles at the start
 * point, and each spreads for 20 frames towards a random point near start while growing, then
 * moves for 15 frames to the end point while shrinking. A Handler drives it: message 0 advances
 * every particle and schedules the next frame, while message 1 is an 8 second timeout that calls
 * onFinish. onDraw scales the whole bitmap into each particle's bounds. The listener hears
 * onHalfway when the return phase begins and onFinish when the frames run out or the timeout fires
 * first.
 */
package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import net.caltano.hlzzx.R;

public class ParticleView extends View implements Handler.Callback {

    public interface AnimationListener {
        void onFinish();

        void onHalfway();
    }

    private class Particle {
        private PointF position;
        private PointF spreadStep;
        private PointF returnStep;
        private Point origin;
        private float size;
        private Rect bounds = new Rect();

        private float sizeShrink;
        private float sizeGrowth;

        public Particle(Point start, Point end, int width, float factor) {
            position = new PointF(start);
            origin = new Point(start);
            // Random offsets in the range ±particleWidth/2; with particleWidth 40 the scatter
            // point lies up to 20 px from start on each axis.
            int dv = (int) (particleWidth * (Math.random() - 0.5));
            int dh = (int) (particleWidth * (Math.random() - 0.5));
            origin = new Point(start);
            origin.offset(dh, dv);
            // spreadStep covers start to the scatter point in the 20 expand frames, and returnStep
            // covers the scatter point to end in the 15 contract frames.
            spreadStep = computeStep(start, origin, 20);
            returnStep = computeStep(origin, end, 15);
            // Integer division: a bitmap 25 px wide gives a starting size of 12.
            size = width / 2;
            // targetSize lies between size*factor and 2*size*factor; growth spread over 20 frames
            // and shrink over 15 bring size back to its start, e.g. size 12, factor 1, random 0.5
            // gives target 18, growth 0.9, shrink 1.2 and a peak of 30.
            float targetSize = size * factor * (1f + (float) Math.random());
            sizeGrowth = targetSize / 20f;
            sizeShrink = targetSize / 15f;
            updateBounds();
        }

        private PointF computeStep(Point start, Point end, int frame) {
            float dx = (end.x - start.x) / (float) frame;
            float dy = (end.y - start.y) / (float) frame;
            return new PointF(dx, dy);
        }

        private void updateBounds() {
            // The top-left corner follows the truncated position; the width is size and the height
            // is size × aspectRatio, so each copy keeps the bitmap's shape.
            bounds.offsetTo((int) position.x, (int) position.y);
            bounds.right = (int) (bounds.left + size);
            bounds.bottom = (int) (bounds.top + size * aspectRatio);
        }

        public void expand() {
            position.offset(spreadStep.x, spreadStep.y);
            size += sizeGrowth;
            updateBounds();
        }

        public void contract() {
            position.offset(returnStep.x, returnStep.y);
            size -= sizeShrink;
            updateBounds();
        }
    }

    private Particle[] particles;
    private BitmapDrawable bitmapDrawable;
    private Rect srcRect;
    private float aspectRatio;
    private AnimationListener listener;

    private int particleWidth;

    private Handler handler;
    private int frame;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(Drawable drawable, Point start, Point end, int count, float factor) {
        if (handler == null) {
            handler = new Handler(this);
        }
        // The drawable has to be a BitmapDrawable, otherwise this cast throws ClassCastException.
        bitmapDrawable = (BitmapDrawable) drawable;

        final int width = bitmapDrawable.getIntrinsicWidth();
        final int height = bitmapDrawable.getIntrinsicHeight();
        // Height over width; for example, a 60×30 bitmap gives 0.5.
        aspectRatio = height / (float) width;
        srcRect = new Rect(0, 0, width, height);
        particles = new Particle[count];
        // particleWidth has to be read before the particles are created, since their constructor
        // uses it for the scatter range.
        particleWidth = getResources().getDimensionPixelSize(R.dimen.particle_width);
        for (int i = 0; i < count; i++) {
            particles[i] = new Particle(start, end, width, factor);
        }
        // A second start begins again from the first frame, without the earlier run's messages.
        frame = 0;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(0, 200);
        // Message 1 calls onFinish after 8 s, unless the last frame has already called it.
        handler.sendEmptyMessageDelayed(1, 8000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Redraws on every message, including the timeout.
        invalidate();
        if (msg.what == 1) {
            if (listener != null) {
                listener.onFinish();
            }
            return false;
        }
        if (frame < 35) {
            for (int i = 0; i < particles.length; i++) {
                Particle particle = particles[i];
                // Frames 0–19 expand and frames 20–34 contract, 35 in total.
                if (frame < 20) {
                    particle.expand();
                } else {
                    particle.contract();
                }
            }
            if (frame==20 && listener!=null) {
                listener.onHalfway();
            }
            frame++;
            // After the 20th expand frame the burst holds for 200 ms before contracting; all other
            // frames are 25 ms apart.
            if (frame == 20) {
                handler.sendEmptyMessageDelayed(0, 200);
            } else {
                handler.sendEmptyMessageDelayed(0, 25);
            }
        } else {
            // Removing the timeout here stops message 1 from calling onFinish a second time.
            handler.removeMessages(1);
            if (listener != null) {
                listener.onFinish();
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                Particle particle = particles[i];
                Rect dstRect = particle.bounds;
                // The whole bitmap (srcRect) is scaled into the particle's current bounds, with no
                // paint.
                canvas.drawBitmap(bitmapDrawable.getBitmap(), srcRect, dstRect, null);
            }
        }
    }

    public void setOnAnimFinishListener(AnimationListener listener) {
        // May be null, in which case onHalfway and onFinish are skipped.
        this.listener = listener;
    }
}
