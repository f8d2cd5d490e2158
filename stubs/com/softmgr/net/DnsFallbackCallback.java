/* Stand-in for the HTTP client library's request callback: extra headers and cookies a request
 * sends, and whether requests share one connection pool. */
package com.softmgr.net;

import com.a.b.AjaxCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class DnsFallbackCallback<T> extends AjaxCallback<T> {
    static boolean reuseHttpClient;

    final Map<String, String> headers = new LinkedHashMap<>();
    Map<String, String> cookies;

    public static void setReuseHttpClient(boolean reuse) {
        reuseHttpClient = reuse;
    }

    public void header(String name, String value) {
        headers.put(name, value);
    }

    public void cookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }
}
