package net.caltano.base;

import android.app.Service;
import android.content.Intent;

/**
 * Base of the app's services: they keep running until stopped.
 */
public abstract class BaseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
