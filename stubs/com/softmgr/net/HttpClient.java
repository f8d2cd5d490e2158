/* Stand-in for the HTTP client library's client: GET, form POST, file download and an image into a
 * View, each sent by okhttp on its own threads and answered on the main thread.
 * Requests go through the JVM's standard proxy settings (http.proxyHost/http.proxyPort, honoured by
 * okhttp's default ProxySelector). One setting of its own: with the system property
 * stub.http.plain=true, https:// addresses are sent as http://, so hard-coded https addresses reach
 * a local server through the same proxy. */
package com.softmgr.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.a.b.AjaxCallback;
import com.a.b.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class HttpClient {
    private static final String PLAIN_PROPERTY = "stub.http.plain";

    private static OkHttpClient sharedClient;

    private final Context context;
    private final View view;

    public HttpClient(Context context) {
        this.context = context;
        this.view = null;
    }

    public HttpClient(View view) {
        this.context = view.getContext();
        this.view = view;
    }

    public Context getContext() {
        return context;
    }

    public <T> void request(String url, Class<T> type, DnsFallbackCallback<T> callback) {
        Request.Builder request = newRequest(url, callback);
        if (request != null) {
            send(request.build(), url, type, callback);
        }
    }

    public <T> void request(String url, Map<String, ?> params, Class<T> type, DnsFallbackCallback<T> callback) {
        Request.Builder request = newRequest(url, callback);
        if (request != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, ?> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            send(request.post(form.build()).build(), url, type, callback);
        }
    }

    public void download(final String url, final File file, final AjaxCallback<File> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliver(callback, url, null, failed(e));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, url, null, failed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<HttpCookie> cookies = cookiesOf(response);
                File result = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        File dir = file.getParentFile();
                        if (dir != null) {
                            dir.mkdirs();
                        }
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(body.source());
                        }
                        result = file;
                    }
                } catch (IOException e) {
                    file.delete();
                    deliver(callback, url, null, new AjaxStatus(response.code(), e.toString(), cookies));
                    return;
                }
                deliver(callback, url, result, new AjaxStatus(response.code(), response.message(), cookies));
            }
        });
    }

    /**
     * Shows the image at url in this client's ImageView, scaled down to about width pixels when width
     * is positive; defaultResId (if not 0) when url is empty or the image cannot be had.
     */
    public void load(String url, final int width, final int defaultResId) {
        final ImageView imageView = (ImageView) view;
        Request request = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                request = null;
            }
        }
        if (request == null) {
            showDefault(imageView, defaultResId);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showBitmap(imageView, null, defaultResId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        bitmap = decode(body.bytes(), width);
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                showBitmap(imageView, bitmap, defaultResId);
            }
        });
    }

    private static Bitmap decode(byte[] bytes, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static void showBitmap(final ImageView imageView, final Bitmap bitmap, final int defaultResId) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    showDefault(imageView, defaultResId);
                }
            }
        });
    }

    private static void showDefault(ImageView imageView, int defaultResId) {
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
    }

    private static Request.Builder newRequest(String url, DnsFallbackCallback<?> callback) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            deliver(callback, url, null, failed(e));
            return null;
        }
        for (Map.Entry<String, String> header : callback.headers.entrySet()) {
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (callback.cookies != null && !callback.cookies.isEmpty()) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : callback.cookies.entrySet()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(entry.getKey()).append('=').append(entry.getValue());
            }
            request.header("Cookie", cookie.toString());
        }
        return request;
    }

    private static <T> void send(Request request, final String url, final Class<T> type,
                                 final AjaxCallback<T> callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, url, null, failed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<HttpCookie> cookies = cookiesOf(response);
                T result = null;
                String message = response.message();
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        String text = body.string();
                        result = type == JSONObject.class ? type.cast(new JSONObject(text)) : type.cast(text);
                    }
                } catch (IOException | JSONException e) {
                    message = e.toString();
                }
                deliver(callback, url, result, new AjaxStatus(response.code(), message, cookies));
            }
        });
    }

    private static List<HttpCookie> cookiesOf(Response response) {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String header : response.headers("Set-Cookie")) {
            try {
                cookies.addAll(HttpCookie.parse(header));
            } catch (IllegalArgumentException e) {
                // a malformed cookie is left out
            }
        }
        return cookies;
    }

    private static AjaxStatus failed(Exception e) {
        return new AjaxStatus(-1, e.toString(), Collections.<HttpCookie>emptyList());
    }

    private static <T> void deliver(final AjaxCallback<T> callback, final String url, final T result,
                                    final AjaxStatus status) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.callback(url, result, status);
            }
        });
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * One client for all requests while setReuseHttpClient(true) holds; otherwise each request gets a
     * fresh connection pool.
     */
    private static synchronized OkHttpClient client() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            if (request.isHttps() && Boolean.getBoolean(PLAIN_PROPERTY)) {
                                request = request.newBuilder()
                                        .url(request.url().newBuilder().scheme("http").build())
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        if (DnsFallbackCallback.reuseHttpClient) {
            return sharedClient;
        }
        return sharedClient.newBuilder().connectionPool(new ConnectionPool()).build();
    }
}
