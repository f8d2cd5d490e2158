/*
 * Binds to a vendor device-ID service and exposes its calls, with errors turned into null or
 * false. The constructor does the whole exchange: it binds, waits up to two seconds on a latch
 * released by ZuiServiceConnection, then calls the listener's onBinderReady or onFailure before it
 * returns. Each getter checks service, which the connection sets on connect and clears on
 * disconnect, and which the client clears in release. Because onBinderReady runs inside the
 * constructor, the client reads identifiers through this holder while it is still being
 * constructed.
 */
package com.velbeno.kuaishou.addfp.client.zui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.android.device.ErrorReporter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ZuiServiceHolder {

    Context context;
    ZuiDeviceIdService service;
    CountDownLatch connectLatch;
    ServiceConnection connection;
    private ConnectionListener listener;

    public ZuiServiceHolder(Context context1, ZuiDeviceIdClient connectionListener) {
        context = null;
        // A new holder, and so a fresh latch with count one, is made for every bindAndFetch call,
        // so each call really waits.
        connectLatch = new CountDownLatch(1);
        // Created before the bind so the connection has this holder to write into.
        connection = new ZuiServiceConnection(this);
        try {
            context = context1;
            listener = connectionListener;
            // Set before binding, since the listener is called before this constructor returns.
            connectionListener.serviceHolder = this;
            Intent intent = new Intent();
            intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
            // A false return means no connection will come.
            boolean bindResult = context1.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                // Blocks the calling thread; Android delivers onServiceConnected on the main
                // thread, so building this holder there always ends in a timeout and onFailure.
                connectLatch.await(2000, TimeUnit.MILLISECONDS);
                // A connection that arrives after the timeout still sets service, but no callback
                // follows.
                if (service != null) {
                    notifyResult(true);
                } else {
                    notifyResult(false);
                }
            } else {
                notifyResult(false);
            }
        } catch (Throwable ex) {
            // notifyResult swallows listener errors, so this catches only bind or wait failures
            // such as SecurityException or InterruptedException.
            ErrorReporter.report(ex);
            notifyResult(false);
        }
    }

    /**
     * Anything the listener throws is reported and swallowed, so the constructor never passes it
     * on to its caller.
     */
    private void notifyResult(boolean result) {
        try {
            if (result) {
                listener.onBinderReady(service);
            } else {
                listener.onFailure();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Returns null when unbound, released or when the remote call fails; the client maps null to
     * an empty string.
     */
    public String getOaid() {
        try {
            if (service != null) {
                return service.getOaid();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
        return null;
    }

    public String getVaid() {
        try {
            if (service != null) {
                return service.getVaid();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
        return null;
    }

    /**
     * Returns false both when the service says so and when it is unavailable or throws, so callers
     * cannot tell these cases apart.
     */
    public boolean isTrackingLimited() {
        boolean result = false;
        try {
            if (service != null) {
                result = service.isTrackingLimited();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
        return result;
    }


    public String getAppOaid() {
        // getPackageName runs outside the try, so an exception here reaches the caller.
        String packageName = context.getPackageName();
        // An empty or null package name returns null without calling the service.
        if (packageName != null && !packageName.equals("")) {
            try {
                if (service != null) {
                    return service.getAppOaid(packageName);
                }
            } catch (Throwable th) {
                ErrorReporter.report(th);
            }
        }
        return null;
    }

    /**
     * Same pattern as getAppOaid, but with the per-app VAID call.
     */
    public String getAppVaid() {
        String packageName = context.getPackageName();
        if (packageName != null && !packageName.equals("")) {
            try {
                if (service != null) {
                    return service.getAppVaid(packageName);
                }
            } catch (Throwable th) {
                ErrorReporter.report(th);
            }
        }
        return null;
    }
}
