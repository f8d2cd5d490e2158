/* Stand-in for the WeChat open SDK's answer base: the error code (ERR_OK on success), its message,
 * and the user's openid for the app. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;

    public int errCode;
    public String errStr;
    public String openId;
}
