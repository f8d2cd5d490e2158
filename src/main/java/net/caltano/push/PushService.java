/*
 * Runs a repeating update check inside a service: onCreate schedules the first heartbeat 5 seconds
 * later, and each heartbeat asks UpdateManager to check for an update and then schedules the next
 * heartbeat on the same Handler. Binding is not offered, since onBind returns null.
 */
package net.caltano.push;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import net.caltano.base.BaseService;
import net.caltano.conf.update.UpdateManager;

public class PushService extends BaseService implements Handler.Callback {

    private static final int WHAT_HEART_BEAT = 0;

    private Handler handler;
    private UpdateManager updater;

    private void onHeartBeat() {
        Log.d("PushService", "HEART_BEAT");
        updater.checkUpdate();
        // 30*60*1000 = 1,800,000 ms, so heartbeats after the first come every 30 minutes.
        handler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 30*60*1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_HEART_BEAT:
                onHeartBeat();
                break;
            default:
                break;
        }
        // Returning true marks the message as handled, so the Handler does not go on to its own
        // handleMessage.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this);
        updater = new UpdateManager(this);
        handler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 5000);
        Log.d("PushService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
