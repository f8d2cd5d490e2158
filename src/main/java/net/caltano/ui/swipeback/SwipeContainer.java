package net.caltano.ui.swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.caltano.util.ViewHelper;

/**
 * Holds a {@link SwipeBackFragment}'s page: a drag that starts at the left edge moves the page
 * right, and released past a third of the width it closes the fragment.
 */
public final class SwipeContainer extends FrameLayout {

    public SwipeBackFragment fragment;
    public View view;
    public SwipeAnimation animation;
    private final int edge;
    private float downX;
    private boolean dragging;

    public SwipeContainer(Context context) {
        super(context);
        edge = ViewHelper.dpToPx(context, 20);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downX <= edge
                && event.getX() - downX > edge / 2f) {
            dragging = true;
            animation = new SwipeAnimation(findBackView());
            if (animation.getView() != null) {
                animation.getView().setVisibility(VISIBLE);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a drag over a part of the page that takes no touches comes here without the intercept
        if (!dragging && !onInterceptTouchEvent(event)) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > getWidth() / 3f) {
                    fragment.closeFragment();
                } else {
                    view.animate().translationX(0).setDuration(150).start();
                }
                break;
        }
        return true;
    }

    /**
     * The view just below this page in the activity's fragment container.
     */
    private View findBackView() {
        if (!(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        return index > 0 ? parent.getChildAt(index - 1) : null;
    }
}
