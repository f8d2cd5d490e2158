/*
 * Fetches identifiers from a vendor ID service through ZuiServiceHolder, whose constructor does
 * the bind, the wait and the callback. bindAndFetch therefore blocks until onBinderReady or
 * onFailure has run. onBinderReady gates everything on the service's tracking-limit answer, reads
 * four identifiers through the holder, reports, and always releases in finally.
 */
package com.velbeno.kuaishou.addfp.client.zui;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import com.velbeno.kuaishou.addfp.deviceid.callback.IdCallback;
import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.deviceid.client.DeviceIdClient;
import com.velbeno.kuaishou.addfp.android.device.ErrorReporter;

public final class ZuiDeviceIdClient implements DeviceIdClient, ConnectionListener {

    private String oaid = "";
    private String aaid = "";
    private String vaid = "";
    private String udid = "";
    private boolean availible = false;
    private IdCallback callback;
    /**
     * Package-private so the holder can assign itself here before it binds.
     */
    ZuiServiceHolder serviceHolder;
    private Context context;

    public ZuiDeviceIdClient(Context context, IdCallback callback) {
        this.callback = callback;
        this.context = context;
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
        // Null until bindAndFetch runs; after release the holder's service is null, so this
        // returns false.
        if (serviceHolder != null) {
            return serviceHolder.isTrackingLimited();
        } else {
            // 初始化失败，直接按照正常流程返回
            return false;
        }
    }

    @Override
    public void bindAndFetch(IdCallback callback) {
        // The holder stores itself in serviceHolder inside its constructor, before any callback,
        // so onBinderReady can use it even though this assignment has not happened yet.
        serviceHolder = new ZuiServiceHolder(context, this);
    }

    @Override
    public void release() {
        if(serviceHolder != null){
            ZuiServiceHolder holder = serviceHolder;
            try {
                // unbindService throws when nothing is bound; that is caught and reported so
                // service is still cleared.
                holder.context.unbindService(holder.connection);
            } catch (Throwable th) {
                ErrorReporter.report(th);
            }
            // Later holder getters then return null, and isTrackingLimited returns false.
            holder.service = null;
        }
    }

    @Override
    public void onBinderReady(IInterface iInterface) {
        try {
            // Only a true answer lets the code read identifiers; false, an unavailable service or
            // a remote error all lead to a failure callback with a null client.
            availible = isTrackingLimited();

            if (availible) {
                // Holder getters return null on error, and this turns null into an empty string,
                // so getOaid never returns null.
                oaid = serviceHolder.getOaid();
                if(TextUtils.isEmpty(oaid)){
                    oaid = "";
                }
                udid = serviceHolder.getAppVaid();
                if(TextUtils.isEmpty(udid)){
                    udid = "";
                }
                vaid = serviceHolder.getAppOaid();
                if(TextUtils.isEmpty(vaid)){
                    vaid = "";
                }
                aaid = serviceHolder.getVaid();
                if(TextUtils.isEmpty(aaid)){
                    aaid = "";
                }
                //zui系统可用
                if (!oaid.isEmpty()) {
                    callback.onResult(true, this);
                } else {
                    callback.onResult(false, null);
                }
            } else {
                callback.onResult(false, null);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th);
        } finally {
            // 业务处理完成释放
            release();
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onResult(false, this);
        }
    }
}
