/* Stand-in for the QQ open SDK's entry object (com.tencent.tauth.c): holds the app's QQ auth in its
 * field a. */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.b.e;

public class c {
    public final e a;

    public c(String appId, Context context) {
        a = new e(appId, context);
    }
}
