package net.caltano.check.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps where and when the screen was last pressed.
 */
public final class TouchRecorder implements View.OnTouchListener {

    private static TouchRecorder instance;

    public float downX;
    public float downY;
    public long downTime;

    public static TouchRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new TouchRecorder();
        }
        return instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            downTime = event.getEventTime();
        }
        return false;
    }
}
