/*
 * Abstract callback set that a DownloadTask invokes on each attached listener as its underlying
 * download changes state. The id field is filled by TaskManager.addListeners with the owning task
 * id before the listener is attached.
 */
package com.download.task;

/**
 * 下载监听器
 */
public abstract class DownloadListener2 {

    /**
     * 任务初始化完成
     */
    public abstract void onPrepared(DownloadTask task);

    /**
     * 任务释放
     */
    public abstract void onWarn(DownloadTask task);

    /**
     * 任务开始
     */
    public abstract void onStarted(DownloadTask task);

    /**
     * 任务暂停
     */
    public abstract void onPaused(DownloadTask task);

    /**
     * 任务进度
     */
    public abstract void onProgress(DownloadTask task, int soFarBytes, int totalBytes);

    /**
     * 任务完成
     */
    public abstract void onCompleted(DownloadTask task);

    /**
     * 任务错误
     */
    public abstract void onError(DownloadTask task, Throwable throwable);

    /**
     * 任务终止
     */
    public abstract void onTerminated(DownloadTask task);

    /**
     * Holds the task id given through setId, so one listener object can tell which task called it.
     */
    protected int id;

    public final void setId(int id) {
        this.id = id;
    }
}
