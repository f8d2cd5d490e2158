/*
 * Keeps a button hidden and disabled, then shows and enables it after a countdown. The countdown
 * is driven by delayed messages on a handler that calls tick once a second.
 */
package net.caltano.eliminate.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public final class CountdownButton implements Handler.Callback {

    private ImageView button;
    /**
     * Example: the constructor's tick lowers 3 to 2. Messages at 1 s and 2 s lower it to 1 and 0,
     * and the tick at 3 s reveals the button.
     */
    private int remainingSeconds = 3;
    private Handler handler;

    public CountdownButton(ImageView button) {
        this.button = button;
        // Handler(Callback) binds to the current thread's Looper, so this must be constructed on
        // such a thread, such as the UI thread.
        this.handler = new Handler(this);
        button.setEnabled(false);
        button.setVisibility(View.INVISIBLE);
        tick();
    }

    private void tick() {
        if (remainingSeconds > 0) {
            --remainingSeconds;
            handler.sendEmptyMessageDelayed(1, 1000L);
        } else {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the pending tick. If it is cancelled early, the button stays hidden and disabled.
     */
    public final void cancel() {
        handler.removeMessages(1);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                tick();
                break;
        }
        return false;
    }
}
