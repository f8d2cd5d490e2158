package net.caltano.ui.swipeback;

import android.view.View;

/**
 * The page behind a page being swiped away: shown while the swipe lasts.
 */
public final class SwipeAnimation {

    private final View view;

    public SwipeAnimation(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
