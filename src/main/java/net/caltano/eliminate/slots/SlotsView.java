/*
 * Draws one slot reel by cycling six symbol images. A float position picks the symbol: its whole
 * part gives the index modulo six and its fraction scrolls the images vertically. The view holds
 * two rows of half its height each. The fragment animates the position through setPosition.
 */
package net.caltano.eliminate.slots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import net.caltano.hlzzx.R;

public class SlotsView extends View {

    private final static int[] slotImages = new int[]{
            R.mipmap.ci,
            R.mipmap.cj,
            R.mipmap.ck,
            R.mipmap.cl,
            R.mipmap.cm,
            R.mipmap.cn,
    };

    private final Rect bounds = new Rect();
    private Drawable[] drawables;
    private float position = 2.5F;
    private int rowHeight;

    public SlotsView(Context context) {
        this(context, null);
    }

    public SlotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();
    }

    /**
     * Every symbol is drawn into one shared rect, sized from the first image's intrinsic size.
     */
    private synchronized void loadDrawables() {
        drawables = new Drawable[slotImages.length];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = getResources().getDrawable(slotImages[i]);
        }
        bounds.set(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
    }

    private void drawSlot(Canvas canvas, int index) {
        // Wraps the index around the six images, so index 7 draws image 1.
        index %= drawables.length;
        drawables[index].setBounds(bounds);
        drawables[index].draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Draws the previous, current and next symbol, shifted by the fractional part of the position
        float mod = position % 1;
        int pos = (int) position;
        // For position 27.5 the top is -0.5 row, so image 2 is half hidden above, image 3 sits at
        // 0.5 row and image 4 sits at 1.5 rows.
        bounds.offsetTo(bounds.left, (int) ((mod - 1) * rowHeight));
        drawSlot(canvas, pos - 1);
        bounds.offset(0, rowHeight);
        drawSlot(canvas, pos);
        bounds.offset(0, rowHeight);
        drawSlot(canvas, pos + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // draw resets the top on every frame, so only the horizontal centring set here lasts.
        rowHeight = getMeasuredHeight() / 2;
        bounds.offsetTo((getMeasuredWidth() - drawables[0].getIntrinsicWidth()) / 2,
                (rowHeight - drawables[0].getIntrinsicHeight()) / 2);
    }

    /**
     * ObjectAnimator finds this setter by the property name "position" at runtime, so it must keep
     * its name. invalidate redraws the reel on every animation frame.
     */
    @Keep
    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }
}
