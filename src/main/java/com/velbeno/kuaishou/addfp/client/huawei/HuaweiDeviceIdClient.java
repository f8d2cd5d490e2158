/*
 * Fetches the OAID on a vendor device, first from a system setting and then from a bound ID
 * service. On API 24 and above, bindAndFetch reads the pps_oaid global setting and reports it at
 * once if it holds a value. It then binds in every case and waits up to two seconds, so the
 * callback can fire twice for one call. onBinderReady reports again only when the service's OAID
 * is empty or differs from the cached one. The holder supplies the latch, connection and client
 * field that are shared with the service connection.
 */
package com.velbeno.kuaishou.addfp.client.huawei;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.Settings;
import android.text.TextUtils;

import com.velbeno.kuaishou.addfp.deviceid.callback.IdCallback;
import com.velbeno.kuaishou.addfp.deviceid.client.ConnectionListener;
import com.velbeno.kuaishou.addfp.deviceid.client.DeviceIdClient;
import com.velbeno.kuaishou.addfp.android.device.ErrorReporter;

import java.util.concurrent.TimeUnit;

public final class HuaweiDeviceIdClient implements DeviceIdClient, ConnectionListener {
    /**
     * Kept for the Settings.Global reads in bindAndFetch.
     */
    private Context context;
    private IdCallback callback;
    private String oaid = "";
    private String aaid = "";
    private String udid = "";
    private boolean trackingLimited = false;
    private HuaweiServiceHolder serviceHolder;

    public HuaweiDeviceIdClient(Context context, IdCallback callback) {
        this.context = context;
        this.callback = callback;
        serviceHolder = new HuaweiServiceHolder(context);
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
    public void release() {
        if (this.serviceHolder != null) {
            HuaweiServiceHolder holder = this.serviceHolder;
            // unbindService still throws IllegalArgumentException if nothing is bound; no catch
            // here.
            if (holder.connection != null && holder.context != null) {
                holder.context.unbindService(holder.connection);
            }
        }
    }

    @Override
    public void bindAndFetch(IdCallback callback) {
        // 需要判断系统版本是否不低于Android 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // A missing key yields null, which TextUtils.isEmpty treats like an empty value,
                // so the code falls through to the service.
                String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
                String trackingLimited = Settings.Global.getString(context.getContentResolver(), "pps_track_limit");
                if (TextUtils.isEmpty(oaid)) {
                    // 走服务获取
                } else {
                    // 从数据库获取数据
                    this.oaid = oaid;
                    // trackingLimited becomes true whenever an OAID is found; onBinderReady uses
                    // the same rule.
                    this.trackingLimited = true;
                    if (this.callback != null) {
                        this.callback.onResult(this.trackingLimited, this);
                    }
                }
            } catch (Throwable th) {
                // 如果上面调用失败则忽略, 走服务获取
            }
        }
        HuaweiServiceHolder holder = this.serviceHolder;
        try {
            holder.listener = this;
            // 未安装该包时抛出异常
            holder.context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            // Records on the holder the moment the bind is requested; it stays zero until this
            // point.
            holder.bindTime = System.currentTimeMillis();
            // A false return means no connection will come.
            if (!holder.context.bindService(intent, holder.connection, Context.BIND_AUTO_CREATE)) {
                holder.notifyResult(false);
            } else {
                // Blocks the caller; success depends on the connection setting holder.client
                // before the two seconds end, so calling from the main thread always times out.
                holder.connectLatch.await(2000L, TimeUnit.MILLISECONDS);
                if (holder.client != null) {
                    holder.notifyResult(true);
                } else {
                    holder.notifyResult(false);
                }
            }
        } catch (Throwable th) {
            // Also catches NameNotFoundException from the package check, so a device without that
            // package goes straight to onFailure.
            ErrorReporter.report(th);
            holder.notifyResult(false);
        }
    }

    @Override
    public void onBinderReady(IInterface iInterface) {
        try {
            HuaweiDeviceIdService deviceIdService = (HuaweiDeviceIdService) iInterface;
            String serviceOaid = deviceIdService.getOaid();
            // Example: settings gave "x" and the service returns "x", so nothing is reported
            // again; if the service returns "y" or an empty value, this branch runs.
            if (TextUtils.isEmpty(serviceOaid) || !serviceOaid.equals(this.oaid)) {
                // The OAID is read a second time, and it overwrites any value cached from
                // settings, even with an empty or null result.
                this.oaid = deviceIdService.getOaid();
                if (!TextUtils.isEmpty(this.oaid)) {
                    this.trackingLimited = true;
                    if (callback != null) {
                        callback.onResult(this.trackingLimited, this);
                    }
                } else {
                    if (callback != null) {
                        // The empty case passes a null client, while onFailure passes this.
                        callback.onResult(false, null);
                    }
                }
            }
        } catch (Throwable th) {
            // A failing remote call or a bad cast ends here with no callback for this path.
            ErrorReporter.report(th);
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onResult(false, this);
        }
    }
}
