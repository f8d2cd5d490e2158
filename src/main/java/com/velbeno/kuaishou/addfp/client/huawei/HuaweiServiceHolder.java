/*
 * Carries one bind attempt's shared state between the client and its service connection, and
 * routes the outcome to the listener. The connection is expected to fill client and release the
 * latch. notifyResult then calls onBinderReady with client on success or onFailure otherwise, and
 * reports anything they throw.
 */
package com.velbeno.kuaishou.addfp.client.huawei;

import android.content.Context;
import android.content.ServiceConnection;

import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.android.device.ErrorReporter;

import java.util.concurrent.CountDownLatch;

public final class HuaweiServiceHolder {
    HuaweiDeviceIdService client;
    CountDownLatch connectLatch;
    ServiceConnection connection;
    Context context;
    ConnectionListener listener;

    public HuaweiServiceHolder(Context context) {
        client = null;
        // The count is one, so a single connection event releases the client's wait.
        connectLatch = new CountDownLatch(1);
        this.bindTime = 0;
        connection = new HuaweiServiceConnection(this);
        this.context = context;
    }

    /**
     * Set by the client just before bindService; zero until then.
     */
    long bindTime;

    // 结果回调到上层
    final void notifyResult(boolean succ) {
        try {
            if (succ) {
                // listener must already be set; a null listener throws NullPointerException, which
                // is only reported.
                listener.onBinderReady(client);
            } else {
                listener.onFailure();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        }
    }
}
