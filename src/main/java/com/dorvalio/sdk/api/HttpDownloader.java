/*
 * Downloads a URL to a file with a plain GET, on a new thread for each call. It reports through
 * AjaxCallback on that worker thread, not the caller's thread. The callback receives the file
 * after an HTTP 200, and null after any other status or an exception. The status argument is
 * always null.
 */
package com.dorvalio.sdk.api;

import com.a.b.AjaxStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.caltano.stats.Logger;

public class HttpDownloader {
  private static final String TAG = "HttpDownloader";

  public static void downLoad(final String url, final File outFile, final AjaxCallback callback) {
    new Thread(new Runnable() {
      public final void run() {
        try {
          URL mUrl = null;
          mUrl = new URL(url);
          HttpURLConnection urlConn = (HttpURLConnection) mUrl.openConnection();
          // Read and connect timeouts are both 5 seconds.
          urlConn.setReadTimeout(5 * 1000);
          urlConn.setConnectTimeout(5000);
          urlConn.setRequestProperty("Charset", "UTF-8");
          urlConn.setRequestMethod("GET");
          if (urlConn.getResponseCode() == 200) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            //得到输入流
            inputStream = urlConn.getInputStream();
            if (inputStream != null) {
              byte[] temByte = new byte[1024];
              outputStream = new FileOutputStream(outFile);
              int len;
              // Copies in 1024-byte chunks until read returns -1 at end of stream.
              while ((len = inputStream.read(temByte)) != -1) {
                //处理下载的资源
                outputStream.write(temByte, 0, len);
              }
            }
            if (outputStream != null) {
              outputStream.flush();
              outputStream.close();
            }
            inputStream.close();
            callback.callback(url, outFile, null);
          } else {
            callback.callback(url, null, null);
          }
        } catch (Exception e) {
          // A failure midway can leave a partial outFile; the next install call finds it and, if
          // it is not a valid archive, deletes it.
          callback.callback(url, null, null);
          Logger.logException(e);
        }
      }
    }).start();
  }

  /**
   * The default callback does nothing, so callers subclass it to receive the result.
   */
  public static abstract class AjaxCallback {
    protected void callback(String url, File file, AjaxStatus status) {
    }

  }
}
