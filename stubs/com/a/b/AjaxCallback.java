/* Stand-in for the HTTP client library's callback base (com.a.b.AjaxCallback): the client hands each
 * answer to callback(url, result, status) on the main thread; the base does nothing with it. */
package com.a.b;

public class AjaxCallback<T> {

    public void callback(String url, T object, AjaxStatus status) {
    }
}
