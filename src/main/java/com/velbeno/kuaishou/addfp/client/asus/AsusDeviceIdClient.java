/*
 * Fetches device identifiers from a vendor ID service over a bound Android service. bindAndFetch
 * binds through the holder and blocks up to two seconds on its latch. The holder then calls back
 * onBinderReady or onFailure on this class. onBinderReady reads each identifier in its own try
 * block, so one failing remote call leaves the others and that field's earlier value intact; it
 * then unbinds and reports to the callback given at construction. Success is reported only if the
 * holder's service field has been filled by its connection before the wait ends.
 */
package com.velbeno.kuaishou.addfp.client.asus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import com.velbeno.kuaishou.addfp.deviceid.callback.IdCallback;
import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.deviceid.client.DeviceIdClient;

import java.util.concurrent.TimeUnit;

public final class AsusDeviceIdClient implements DeviceIdClient, ConnectionListener {
    private AsusServiceHolder serviceHolder;
    private IdCallback callback;
    /**
     * Identifier fields start empty and are reset to empty when the service returns null, so the
     * getters never return null.
     */
    private String vaid = "";
    private String oaid = "";
    private String aaid = "";
    private String udid = "";
    private boolean trackingLimited = false;

    public AsusDeviceIdClient(Context context, IdCallback callback) {
        super();
        this.callback = callback;
        this.serviceHolder = new AsusServiceHolder(context);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    @Override
    public boolean hasTrackingLimit() {
        return false;
    }

    @Override
    public boolean isTrackingLimited() {
        return trackingLimited;
    }

    @Override
    public void bindAndFetch(IdCallback callback) {
        AsusServiceHolder holder = this.serviceHolder;
        try {
            holder.listener = this;
            Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
            ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
            // The copy of the action intent gets an explicit component, so the bind can only reach
            // that one service class.
            Intent intent2 = new Intent(intent);
            intent2.setComponent(componentName);
            // A false return means no connection will ever arrive, so failure is reported at once.
            if (!holder.context.bindService(intent2, holder.connection, Context.BIND_AUTO_CREATE)) {
                holder.notifyResult(false);
            } else {
                // 等待服务连接，最多 2 秒
                holder.connectLatch.await(2000L, TimeUnit.MILLISECONDS);
                if (holder.service != null) {
                    holder.notifyResult(true);
                } else {
                    holder.notifyResult(false);
                }
            }
        } catch (Throwable e) {
            // Any throwable, such as a SecurityException from bindService or an
            // InterruptedException from the wait, becomes a failure callback.
            holder.notifyResult(false);
        }
    }

    @Override
    public void release() {
        if (serviceHolder != null) {
            serviceHolder.unbind();
        }
    }

    @Override
    public void onBinderReady(IInterface iInterface) {
        // This cast sits outside any try; a different IInterface throws ClassCastException, which
        // the holder's notifyResult catches and reports, and then no callback is made.
        AsusDeviceIdService iAsusDeviceIdService = (AsusDeviceIdService) iInterface;
        try {
            vaid = iAsusDeviceIdService.getVaid();
            if (vaid == null) vaid = "";
        } catch (Throwable e) {
            // ignore
        }

        try {
            oaid = iAsusDeviceIdService.getOaid();
            if (oaid == null) oaid = "";
        } catch (Throwable e) {
            // ignore
        }

        try {
            aaid = iAsusDeviceIdService.getAaid();
            if (aaid == null) aaid = "";
        } catch (Throwable e) {
            // ignore
        }

        try {
            udid = iAsusDeviceIdService.getUdid();
            if (udid == null) udid = "";
        } catch (Throwable e) {
            // ignore
        }

        try {
            // On failure trackingLimited keeps its previous value, which is false on a fresh
            // client.
            trackingLimited = iAsusDeviceIdService.isTrackingLimited();
        } catch (Throwable e) {
            // ignore
        }
        // 业务处理完成释放
        if (serviceHolder != null) {
            // After unbinding, the callback can read only the cached fields; the service cannot be
            // queried again through this binding.
            serviceHolder.unbind();
        }
        if(callback != null){
            // The flag passed is the service's tracking-limit value, so a successful fetch can
            // also pass false, the same value onFailure sends.
            callback.onResult(trackingLimited, this);
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            // On a fresh client the identifier fields keep their empty defaults, so getOaid
            // returns an empty string after this.
            callback.onResult(false, this);
        }
    }
}
