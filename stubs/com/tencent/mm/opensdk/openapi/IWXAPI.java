/* Stand-in for the WeChat open SDK's API object: sends a login or share request; the answer goes to
 * the given handler (none when it is null), posted to the main thread. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req, IWXAPIEventHandler handler);
}
