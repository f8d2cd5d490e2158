/*
 * Bridges Android's bind callbacks to ZuiServiceHolder. On connect it converts the binder to the
 * service interface, stores it and releases the holder's latch, so the waiting constructor can
 * continue. On disconnect it clears the stored service.
 */
package com.velbeno.kuaishou.addfp.client.zui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ZuiServiceConnection implements ServiceConnection {
    private ZuiServiceHolder holder;

    ZuiServiceConnection(ZuiServiceHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // If asInterface throws, the latch is never released and the waiting constructor times
            // out after two seconds.
            holder.service = ZuiDeviceIdStub.asInterface(iBinder);
            if (holder.connectLatch != null) {
                holder.connectLatch.countDown();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // After this, the holder's getters return null or false.
        holder.service = null;
    }
}
