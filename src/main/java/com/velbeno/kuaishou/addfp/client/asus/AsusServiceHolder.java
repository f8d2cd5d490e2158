/*
 * Holds the state that one bind attempt shares between the client and its service connection: the
 * context, a single-count latch the connection releases, the bound service, and the listener that
 * receives the outcome. notifyResult turns success or failure into exactly one listener call.
 */
package com.velbeno.kuaishou.addfp.client.asus;

import android.content.Context;
import android.content.ServiceConnection;

import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.android.device.ErrorReporter;

import java.util.concurrent.CountDownLatch;

public final class AsusServiceHolder {
    Context context;
    CountDownLatch connectLatch;
    ServiceConnection connection;
    ConnectionListener listener;

    public AsusDeviceIdService service;

    public AsusServiceHolder(Context context) {
        // The count is one and is never reset, so only the first bind through this holder actually
        // waits.
        connectLatch = new CountDownLatch(1);
        connection = new AsusServiceConnection(this);
        this.context = context;
    }

    public final void unbind() {
        if (connection != null && context != null) {
            // Android throws IllegalArgumentException for a connection that is not bound, and
            // there is no catch here, so call this at most once per successful bind.
            context.unbindService(connection);
        }
    }

    final void notifyResult(boolean result) {
        try {
            if (result) {
                // listener must be set first, as bindAndFetch does; a null listener throws here,
                // and the throwable is only reported.
                listener.onBinderReady(service);
            } else {
                listener.onFailure();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
    }
}
