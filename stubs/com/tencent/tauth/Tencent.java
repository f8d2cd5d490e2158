/* Stand-in for the QQ open SDK's entry object (com.tencent.tauth.Tencent): holds the app's QQ
 * auth. */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.b.QQAuth;

public class Tencent {
    public final QQAuth qqAuth;

    public Tencent(String appId, Context context) {
        qqAuth = new QQAuth(appId, context);
    }
}
