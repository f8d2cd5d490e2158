/*
 * Wraps one download from the underlying download library, passes its state changes to
 * DownloadListener2 objects, and reports them to the TaskDispatcher singleton. The constructor
 * copies a TaskConfig into fields, builds the library task with an anonymous callback, then
 * applies the tag, network setting and headers. Bits in flags decide which dispatcher calls
 * happen: value 1 turns on update and pause reporting, and value 2 turns on enqueue and finish.
 * TaskManager owns instances and drives restartWith and release. Queries such as getId and getPath
 * read the library task live, so they reflect its current state.
 */
package com.download.task;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.download.task.util.NetworkUtil;
import com.download.task.util.StorageUtil;
import com.kwad.sdk.core.g.d_2;
import com.kwai.filedownloader.a_2;
import com.kwai.filedownloader.i;
import com.kwai.filedownloader.q;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements Serializable {
    private boolean autoInstall;

    /**
     * 下载地址
     */
    public String url;
    /**
     * Transient, like task below: after Java deserialization both are null, because field
     * initializers are not run for a Serializable class, so only a constructed instance can be
     * used.
     */
    transient List<DownloadListener2> listeners = new ArrayList<>();
    private Map<String, String> headers;
    /**
     * Compared with 2 in configureTask; TaskConfig sets 3 when the active network is mobile and 2
     * otherwise.
     */
    private int networkType;

    /**
     * 保存路径
     */
    private String saveDir;

    /**
     * 文件名，如果为空则采用后缀名自动补全
     */
    private String fileName;

    /**
     * 配置
     */
    private int flags;

    /**
     * 任务标签
     */
    private Serializable tag;

    /**
     * 任务是否被释放
     */
    boolean released = false;

    /**
     * 重启中
     */
    private boolean restarting;

    /**
     * 底层任务
     */
    protected transient a_2 task;

    public DownloadTask(TaskConfig config) {
        applyConfig(config);
        // Target path: with fileName "a.apk" and saveDir "/x/dl" this passes "/x/dl/a.apk" and
        // false; with an empty fileName it passes only saveDir and true.
        task = q.a()
                .a(url)
                .a(true)
                .a(3)
                .a(TextUtils.isEmpty(fileName) ? saveDir : new File(saveDir, fileName).getPath(), TextUtils.isEmpty(fileName))
                .a(new i() {
                    @Override
                    protected final void a(final a_2 task) {
                        // Each callback wraps its listener loop in try/catch, so a throwing
                        // listener skips the listeners after it in that loop but never escapes
                        // into the library's callback thread.
                        try {
                            for (DownloadListener2 listener : listeners) {
                                listener.onStarted(DownloadTask.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void a(final a_2 task, final int soFarBytes, final int totalBytes) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                            }
                            // With flags bit 2 set (for example flags 2 or 3), the task is handed
                            // to the dispatcher queue at this point.
                            if ((flags & 2) != 0) {
                                TaskDispatcher.SingletonHolder.getInstance().enqueue(DownloadTask.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void a(final a_2 task, String etag, boolean fromBreakpoint, int soFarBytes, int totalBytes) {
                        // Defaults to totalBytes so that, if the free-space query throws, the
                        // check below passes and the download continues.
                        long availableSize = totalBytes;
                        try {
                            // Measures free space on saveDir when it exists, otherwise on the
                            // external storage root.
                            availableSize = new File(saveDir).exists() ? StorageUtil.getAvailableSize(saveDir) : StorageUtil.getAvailableSize(Environment.getExternalStorageDirectory().getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Not enough room: sends a broadcast carrying the task id in the
                        // "download.intent.action.EXTRA_TASK_ID" extra, then tells listeners
                        // onTerminated instead of reporting an update.
                        if (availableSize < totalBytes) {
                            Intent intent = new Intent(d_2.n);
                            intent.putExtra("download.intent.action.EXTRA_TASK_ID", task.h());
                            DownloadEnv.context.sendBroadcast(intent);
                            notifyTerminated();
                        } else {
                            try {
                                for (DownloadListener2 listener : listeners) {
                                }
                                dispatch(task, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected final void b(final a_2 task) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void b(final a_2 task, final int soFarBytes, final int totalBytes) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                                // Progress values are ints from the library; dispatch below then
                                // reports an unpaused update when its conditions hold.
                                listener.onProgress(DownloadTask.this, soFarBytes, totalBytes);
                            }
                            dispatch(DownloadTask.this.task, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void c(final a_2 task) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                                listener.onCompleted(DownloadTask.this);
                            }
                            // Flags bit 2 pairs this finish with the enqueue done in the other
                            // callback with the same bit.
                            if ((flags & 2) != 0) {
                                TaskDispatcher.SingletonHolder.getInstance().finish(DownloadTask.this);
                            }
                            if (autoInstall) {
                                // Reads the local path from the wrapped task; the same value
                                // getPath returns.
                                String path = DownloadTask.this.task.o();
                                DownloadEnv.installer.install(DownloadEnv.context, path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void c(final a_2 task, int soFarBytes, int totalBytes) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                                listener.onPaused(DownloadTask.this);
                            }
                            // Reported as paused, so the dispatcher receives paused=true after
                            // onPaused has reached the listeners.
                            dispatch(task, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void d(final a_2 task) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected final void a(a_2 task, Throwable throwable) {
                        try {
                            for (DownloadListener2 listener : listeners) {
                                listener.onError(DownloadTask.this, throwable);
                            }
                            // With flags bit 1 set, an error is also reported to the dispatcher as
                            // a pause.
                            if ((flags & 1) != 0) {
                                TaskDispatcher.SingletonHolder.getInstance().pause(DownloadTask.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Must run after the builder chain, because it calls methods on the task that chain
        // creates.
        configureTask();
    }

    /**
     * Overwrites every configured field, including with nulls from the config; restartWith reuses
     * this, so a new config fully replaces the old one.
     */
    private void applyConfig(TaskConfig config) {
        this.autoInstall = config.autoInstall;
        this.url = config.url;
        this.networkType = config.networkType;
        this.flags = config.flags;
        this.saveDir = config.saveDir;
        this.fileName = config.fileName;
        this.headers = config.headers;
        this.tag = config.tag;
    }

    /**
     * 配置任务
     */
    private void configureTask() {
        // Stores the tag on the library task, which is where getTag reads it back from.
        task.a(tag);
        // XOR with 2 is zero only when networkType is exactly 2: 2^2=0 gives true, 3^2=1 gives
        // false.
        task.b((networkType ^ 2) == 0);
        // headers comes from TaskConfig, which always creates an empty HashMap, so a config with
        // no headers simply skips this loop; iteration order is not defined.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            task.b(entry.getKey());
            task.a(entry.getKey(), entry.getValue());
        }
    }

    private void notifyTerminated() {
        try {
            for (DownloadListener2 listener : listeners) {
                listener.onTerminated(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 派发任务
     *
     * @param paused 是否暂停
     */
    private void dispatch(a_2 task, boolean paused) {
        // Reports only when the task has a nonzero total or nonzero progress, a non-empty value
        // from n(), and flags bit 1 set; for example, flags 2 alone never reaches update.
        if ((task.s() != 0 || task.q() != 0) && !TextUtils.isEmpty(task.n()) && (flags & 1) != 0) {
            TaskDispatcher.SingletonHolder.getInstance().update(this, paused);
        }
    }

    /**
     * 使用新配置重启任务
     *
     * @param config 配置
     */
    final void restartWith(TaskConfig config) {
        // Without a network the method returns before applying the new config, so the old settings
        // stay in place.
        if (!NetworkUtil.isNetworkAvailable(DownloadEnv.context)) {
            return;
        }
        if (config != null) {
            applyConfig(config);
            configureTask();
        }
        restarting = false;
        // If c() is true nothing more is done; pause() also skips its call in that case.
        if (task.c()) {
            return;
        }
        try {
            if (com.kwai.filedownloader.d.d.a(this.task.v())) {
                this.task.b();
            }
            // After the optional reset above, the task is paused and listeners get onPrepared,
            // then the dispatcher is told the task is paused.
            pause();
            a_2 task = this.task;
            final int soFarBytes = this.task.q();
            final int totalBytes = this.task.s();
            try {
                for (DownloadListener2 listener : listeners) {
                    listener.onPrepared(DownloadTask.this);
                }
                dispatch(task, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void release() {
        try {
            a_2 task = this.task;
            try {
                // Set before listeners run, so any dispatcher call made during or after release
                // becomes stop(id) instead of being forwarded.
                released = true;
                for (DownloadListener2 listener : listeners) {
                    listener.onWarn(DownloadTask.this);
                }
                task.g();
                // The id is read from the library task, which is still attached at this point; the
                // order matters because the callback is detached and listeners cleared only
                // afterwards.
                TaskDispatcher.SingletonHolder.getInstance().stop(this.getId());
                q.a().a(getId(), this.task.o());
                // Detaching the callback means later library events no longer reach this object.
                this.task.a((i) null);
                clearListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停任务
     */
    public final void pause() {
        try {
            // Calls e() only when c() is false; any Throwable is printed instead of thrown.
            if (!task.c()) {
                task.e();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 重启任务
     */
    public final void restart() {
        // The restarting flag is set here and cleared again by restartWith.
        restarting = true;
        task.f();
        dispatch(task, true);
    }

    /**
     * 是否处于无效状态
     *
     * @return 返回是否无效
     */
    public final boolean isInvalid() {
        // True only when the library status code is exactly -3.
        return task.v() == -3;
    }

    /**
     * @return 返回任务id
     */
    public final int getId() {
        return task.h();
    }

    /**
     * @return 返回任务标签
     */
    public final Object getTag() {
        return task.z();
    }

    /**
     * @return 返回本地路径
     */
    public final String getPath() {
        return task.o();
    }

    /**
     * @return 返回任务进度
     */
    public final int getSoFar() {
        return task.q();
    }

    /**
     * @return 返回任务状态
     */
    public final int getStatus() {
        return task.v();
    }

    /**
     * @return 返回任务大小
     */
    public final long getSize() {
        // Returns a long from w(), while getTotal returns the int from s().
        return task.w();
    }

    /**
     * @return 返回任务大小
     */
    public final int getTotal() {
        return task.s();
    }

    public final void clearListeners() {
        listeners.clear();
    }

    /**
     * Built with a URL and then adjusted through its fields before being passed to the
     * DownloadTask constructor or to TaskManager.reconfigure.
     */
    public static final class TaskConfig implements Serializable {
        /**
         * Always non-null and starts empty, so configureTask can iterate it without checks.
         */
        final Map<String, String> headers = new HashMap<>();
        /**
         * 下载地址
         */
        public String url;

        /**
         * 保存路径
         */
        String saveDir;

        public String fileName;

        /**
         * 自动安装
         */
        boolean autoInstall = true;

        @Deprecated
        private boolean legacyMode = false;

        /**
         * 任务标签
         */
        public Serializable tag;

        /**
         * 网络类型
         */
        int networkType = 3;

        /**
         * 配置
         */
        public int flags = 0;

        /**
         * 创建任务
         *
         * @param url 下载地址
         */
        public TaskConfig(String url) {
            // Creates the shared download directory on first use; the result of mkdirs is not
            // checked.
            if (!DownloadEnv.dir.exists()) {
                DownloadEnv.dir.mkdirs();
            }
            this.saveDir = DownloadEnv.dir.getPath();
            this.url = url;
            NetworkInfo info = NetworkUtil.getNetworkInfo(DownloadEnv.context);
            // No network info, or any non-mobile type, falls to 2, which configureTask turns into
            // true.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                this.networkType = 3;
            } else {
                this.networkType = 2;
            }
        }
    }
}
