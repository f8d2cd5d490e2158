package net.caltano.oom;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import net.caltano.base.KeepAlive;
import net.caltano.utils.SystemUtils;

public class TempService extends Service {

    public static void promoteToForeground(Service service) {
        // 如果Android版本小于O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 显示一条空notification，将本进程设为前台进程
            service.startForeground(0x00ffffff, new Notification());

            // Android 4.3及以上，再启动TempService以相同id进入前台
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                SystemUtils.startService(service, TempService.class);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 将本进程设置为前台进程
        if (KeepAlive.isForegroundEnabled()) {
            try {
                startForeground(0x00ffffff, new Notification());

            } catch (Exception ignored) {
            }
        } else {
            KeepAlive.onStart(this,
                    intent.getAction());
        }

        // 结束本服务
        stopSelf();

        Log.d("TempService", "-->onStartCommand()");

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 停止前台服务并将上次的notification删除
            stopForeground(true);
        }
        super.onDestroy();
    }

}
