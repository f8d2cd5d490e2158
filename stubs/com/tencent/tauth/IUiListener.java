/* Stand-in for the QQ open SDK's result listener: a login answers onComplete with a JSON object
 * (openid, access_token, expires_in) or onError. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);
}
