/*
 * Draws a guide overlay: each rect in the GuideInfo is cleared to a transparent hole, the text
 * lines are centred on the text position, and a finger image moves from the centre of the first
 * rect. setGuideInfo works out the finger's path and starts a Handler loop that invalidates every
 * 100 ms while guideInfo is set. Each onDraw advances the finger by one step, and once it passes
 * its travel it jumps back to the start and the next frame waits a second. Passing null removes
 * the pending frame, and handleMessage then stops rescheduling.
 */
package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.caltano.base.R;

public class GuideView extends FrameLayout implements Handler.Callback {

    private Handler handler = new Handler(this);
    private Drawable fingerDrawable;
    private TextPaint textPaint;

    private GuideInfo guideInfo;
    private float offsetX, offsetY;
    private float stepX, stepY;
    private int travelX, travelY;
    private int textSize;
    private int fingerSize;
    private Rect fingerBounds;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The CLEAR fills in onDraw wipe pixels within this view's own offscreen layer, which is
        // what leaves the rects transparent.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        fingerDrawable = getResources().getDrawable(R.drawable.guide_finger);
        fingerSize = fingerDrawable.getIntrinsicWidth();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textSize = (int) context.getResources().getDimension(R.dimen.text_size_14_sp);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (guideInfo!=null) {
            invalidate();
            handler.sendEmptyMessageDelayed(0, 100);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guideInfo != null) {
            Rect[] rects = guideInfo.getRects();
            for (int i = 0; guideInfo != null && i < rects.length; i++) {
                Rect rect = rects[i];
                if (rect == null) {
                    continue;
                }
                canvas.save();
                canvas.clipRect(rect);
                // Clears every pixel inside the clipped rect to transparent, cutting a hole in
                // what the view drew beneath.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.restore();
            }
            if (guideInfo.getTexts() != null) {
                String[] texts = guideInfo.getTexts();
                for (int i = 0; i < texts.length; i++) {
                    // Half the measured width, so subtracting it from the x position centres the
                    // line horizontally.
                    final float textWidth = textPaint.measureText(texts[i]) / 2f;
                    // Each further line sits 1.2 × textSize lower; with a 42 px text size the
                    // second line is 50.4 px below the first.
                    canvas.drawText(texts[i], guideInfo.getTextPosition().x - textWidth,
                            guideInfo.getTextPosition().y + i * 1.2f * textSize, textPaint);
                }
            }
            // The finger moves one step per draw, so any other invalidate also pushes it forward.
            offsetX += stepX;
            offsetY += stepY;
            Rect rect = new Rect(fingerBounds);
            rect.offset((int) offsetX, (int) offsetY);
            fingerDrawable.setBounds(rect);
            fingerDrawable.draw(canvas);

            // Once the finger passes its travel on either axis (up or left as well as down or
            // right), it jumps back to the start. removeMessages drops the pending 100 ms frame so
            // the 1 second pause really holds.
            if (Math.abs(offsetX) > Math.abs(travelX) || Math.abs(offsetY) > Math.abs(travelY)) {
                offsetX = 0;
                offsetY = 0;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void setGuideInfo(GuideInfo guideInfo) {
        this.guideInfo = guideInfo;
        handler.removeMessages(0);
        if (guideInfo != null) {
            Rect[] rects = guideInfo.getRects();
            // rects[0] must be non-null; the finger's top-left corner sits on that rect's centre.
            final int left = rects[0].centerX();
            final int top = rects[0].centerY();
            fingerBounds = new Rect(left, top, left + fingerSize, top + fingerSize);
            if (rects.length > 1) {
                travelX = rects[1].centerX() - left;
                travelY = rects[1].centerY() - top;
                // The path to the second rect's centre is split into 12 steps; with travelX 240,
                // stepX is 20, the offset reaches 240 after 12 draws and the 13th draw (260)
                // triggers the reset.
                stepX = travelX / 12.f;
                stepY = travelY / 12.f;
            } else {
                // With a single rect the finger only nudges down-right; with fingerSize 90, travel
                // is 30 and the step 9, so the fourth draw (36) resets it.
                travelX = fingerSize / 3;
                travelY = fingerSize / 3;
                stepX = fingerSize / 10.f;
                stepY = fingerSize / 10.f;
            }
            offsetX = 0;
            offsetY = 0;
            // The first animation frame comes 200 ms after the guide is set.
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }
}
