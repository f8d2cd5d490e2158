/* Stand-in for the WeChat open SDK's request base: a login or share request sent through IWXAPI. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
