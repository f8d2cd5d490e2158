package com.dorvalio.sdk.server;

import android.content.Context;

public interface OnPkgInstalledListener {
    void onPkgInstalled(Context context, String pkg);
}
