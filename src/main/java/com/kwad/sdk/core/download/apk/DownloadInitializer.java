/*
 * Sets up the download stack and returns the ad download proxy. It fills the static DownloadEnv
 * fields and the task dispatcher's listener, builds the file-downloader configuration with an
 * OkHttp connection factory when one can be created, and passes it to q.a. It then sets the task
 * manager's status listener and the installer.
 */
package com.kwad.sdk.core.download.apk;

import android.content.Context;

import com.download.task.ApkInstaller;
import com.download.task.DownloadEnv;
import com.download.task.OkHttpConnection;
import com.download.task.TaskDispatcher;
import com.download.task.TaskManager;
import com.kwad.sdk.core.download.DownloadStatusListener;
import com.kwad.sdk.core.download.listener.DownloadTaskListener;
import com.kwad.sdk.core.download.proxy.AdDownloadProxyImpl;
import com.kwad.sdk.proxy.download.AdDownloadProxy;
import com.kwai.filedownloader.q;

import java.io.File;

public final class DownloadInitializer {
    public static AdDownloadProxy initDownloader(final Context context, final File dir, final ApkInstaller installer, final boolean direct) {
        DownloadTaskListener listener = new DownloadTaskListener();
        DownloadEnv.context = context.getApplicationContext();
        DownloadEnv.dir = dir;
        TaskDispatcher.SingletonHolder.getInstance().taskListener = listener;
        com.kwai.filedownloader.services.c.a_2 builder = new com.kwai.filedownloader.services.c.a_2().a(Integer.MAX_VALUE);
        com.kwai.filedownloader.f.c.b connectionCreator = null;
        // If the factory constructor throws, connectionCreator stays null and the builder gets no
        // factory; if only the a("") call throws, the factory is still passed on.
        try {
            connectionCreator = new OkHttpConnection.OkHttpConnectionFactory(false);
            connectionCreator.a("");
        } catch (Throwable throwable) {
            // failures of the connection probe are ignored
        }

        if (connectionCreator != null) {
            builder.a(connectionCreator);
        }
        q.a(context, builder);
        TaskManager.SingletonHolder.getInstance().statusListener = new DownloadStatusListener();
        DownloadEnv.installer = installer;
        return new AdDownloadProxyImpl(direct);
    }
}
