/* Stand-in for the QQ open SDK's log (com.tencent.open.a.f): c(tag, message) writes an info line. */
package com.tencent.open.a;

import android.util.Log;

public class f {

    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
