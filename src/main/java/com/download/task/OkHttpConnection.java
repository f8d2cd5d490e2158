/*
 * Adapts an OkHttp call to the connection interface the download library expects. Headers go into
 * a Request.Builder; the request is built on first use, executed by d(), and its response is read
 * through code, header and stream accessors until f() discards it. Content-Disposition lookups are
 * answered with a synthetic attachment header when the server's header yields no file name. The
 * nested factory lazily builds one OkHttpClient and shares it across every connection it creates.
 */
package com.download.task;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.download.task.interceptor.NetworkInterceptor;
import com.kwai.filedownloader.a.b;
import com.kwai.filedownloader.f.c;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public final class OkHttpConnection implements b {

    /**
     * Keeps every header added through a(name, value); once request is built, later headers reach
     * the server only after f() clears request and d() builds it again.
     */
    private final Request.Builder requestBuilder;
    private final OkHttpClient client;

    private Request request;
    private Response response;

    private OkHttpConnection(String url, OkHttpClient client) {
        this(new Request.Builder().url(url), client);
    }

    private OkHttpConnection(Request.Builder requestBuilder, OkHttpClient client) {
        this.requestBuilder = requestBuilder;
        this.client = client;
    }

    @Override
    public void a(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    /**
     * Always returns false for any method and offset.
     */
    @Override
    public boolean a(String method, long offset) {
        return false;
    }

    @Override
    public Map<String, List<String>> b() {
        // Builds the request lazily and caches it, so this returns the headers as they stood at
        // first build.
        if (request == null)
            request = requestBuilder.build();
        return request.headers().toMultimap();
    }

    @Override
    public void d() {
        if (request == null)
            request = requestBuilder.build();
        // Blocking call; an IOException from OkHttp propagates to the library caller, and response
        // stays null in that case.
        response = client.newCall(request).execute();
    }

    @Override
    public int e() {
        // Response accessors need d() to have run first; this one throws rather than return a
        // default code.
        if (response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        } else {
            return response.code();
        }
    }

    @Override
    public Map<String, List<String>> c() {
        // Returns null, not an empty map, before d() has run or after f().
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String a(String name) {
        // Uses the server header only when the library helper g extracts a non-empty value from
        // it; otherwise a name is built from the last URL path segment.
        if ("Content-Disposition".equals(name)) {
            String fileName = "";
            try {
                // With no response this throws, the catch keeps fileName as "", and Content-Type
                // below is null, so the result is a timestamp name ending in ".apk".
                if (!TextUtils.isEmpty(com.kwai.filedownloader.f.f.g(response.header(name)))) {
                    return response.header(name);
                }
                List<String> segments = response.request().url().pathSegments();
                fileName = segments.get(segments.size() - 1);
            } catch (Exception ignored) {
            }
            // Result has the form attachment; filename="setup.zip" for a URL whose last path
            // segment is setup.zip.
            StringBuilder result = new StringBuilder("attachment; filename=\"");
            // Recursive call takes the plain header branch, so it is null when there is no
            // response.
            String contentType = a("Content-Type");
            String suffix = "";
            if (!TextUtils.isEmpty(fileName)) {
                int index = fileName.lastIndexOf('.');
                if (index >= 0) {
                    suffix = fileName.substring(index + 1);
                }
            }
            // A type with no suffix in the name replaces the whole name with the current time in
            // milliseconds plus the extension MimeTypeMap gives, or ".apk" when it gives none; a
            // name that already has a suffix is kept as is.
            if (!TextUtils.isEmpty(contentType) && TextUtils.isEmpty(suffix)) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                fileName = "" + System.currentTimeMillis() + (TextUtils.isEmpty(extension) ? ".apk" : ("." + extension));
            } else if (TextUtils.isEmpty(fileName)) {
                fileName = "" + System.currentTimeMillis() + ".apk";
            }
            return result.append(fileName).append("\"").toString();
        } else {
            return response == null ? null : response.header(name);
        }
    }

    @Override
    public InputStream a() {
        if (response != null) {
            // The body stream is passed through the wrapper in com.kwad.sdk.core.k.b before being
            // returned.
            InputStream stream = response.body().byteStream();
            com.kwad.sdk.core.k.b.a();
            return com.kwad.sdk.core.k.b.a(stream);
        } else {
            throw new IllegalStateException("Please invoke #execute first!");
        }
    }

    @Override
    public void f() {
        // Clears both request and response so the next d() rebuilds the request from the builder;
        // the body is closed first so its connection is released.
        request = null;
        if (response != null && response.body() != null) {
            response.body().close();
        }
        response = null;
    }

    /**
     * Connection factory.
     */
    public static class OkHttpConnectionFactory implements c.b {

        /**
         * Built once from clientBuilder and then shared by every connection from this factory.
         */
        private OkHttpClient client;
        private OkHttpClient.Builder clientBuilder;

        /**
         * Create instance by default okhttp client.
         */
        public OkHttpConnectionFactory() {
        }

        /**
         * @param httpOnly whether the client uses HTTP/1.1 only.
         */
        public OkHttpConnectionFactory(boolean httpOnly) {
            // Both branches set a 10 s connect timeout, no read timeout (0), a pool of 6 idle
            // connections kept for 60 s, retry on connection failure and the NetworkInterceptor;
            // only this branch also limits protocols to HTTP/1.1.
            if (httpOnly) {
                clientBuilder = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .addInterceptor(new NetworkInterceptor())
                        .protocols(Util.immutableList(Protocol.HTTP_1_1))
                        .readTimeout(0, TimeUnit.MILLISECONDS)
                        .connectionPool(new ConnectionPool(6, 60 * 1000, TimeUnit.MILLISECONDS))
                        .retryOnConnectionFailure(true);
            } else {
                clientBuilder = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .addInterceptor(new NetworkInterceptor())
                        .readTimeout(0, TimeUnit.MILLISECONDS)
                        .connectionPool(new ConnectionPool(6, 60 * 1000, TimeUnit.MILLISECONDS))
                        .retryOnConnectionFailure(true);
            }
        }

        @Override
        public b a(final String url) {
            // Double-checked creation locked on the factory class, so concurrent first calls build
            // a single client.
            if (client == null) {
                synchronized(OkHttpConnectionFactory.class) {
                    if (client == null) {
                        // The no-argument constructor leaves clientBuilder null, which falls back
                        // to a default OkHttpClient; the builder is then dropped because it is no
                        // longer needed.
                        client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        clientBuilder = null;
                    }
                }
            }
            return new OkHttpConnection(url, client);
        }
    }

}
