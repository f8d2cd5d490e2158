/* Stand-in for the QQ open SDK's log (com.tencent.open.a.OpenSdkLog): info(tag, message) writes
 * an info line. */
package com.tencent.open.a;

import android.util.Log;

public class OpenSdkLog {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
