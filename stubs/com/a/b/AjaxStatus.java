/* Stand-in for the HTTP client library's request status (com.a.b.AjaxStatus): the HTTP code (-1 when
 * no answer came), a message, and the cookies the answer set. */
package com.a.b;

import java.net.HttpCookie;
import java.util.List;

public class AjaxStatus {
    private final int code;
    private final String message;
    private final List<HttpCookie> cookies;

    public AjaxStatus(int code, String message, List<HttpCookie> cookies) {
        this.code = code;
        this.message = message;
        this.cookies = cookies;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<HttpCookie> getCookies() {
        return cookies;
    }
}
