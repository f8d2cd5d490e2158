/*
 * Keeps the tasks kept on this device in concurrent maps and applies removal, reconfiguration and
 * listener attachment by task id. Removal releases the task before dropping it from both maps, so
 * listeners get their final callback while the task is still registered.
 */
package com.download.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务管理器
 */
public final class TaskManager {
    // 本机上保留的任务
    public final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Maps a download URL to its task id; remove clears it by the task's current url.
     */
    public final Map<String, Integer> taskIds = new ConcurrentHashMap<>();
    public DownloadListener2 listener;

    public static final class SingletonHolder {
        private static final TaskManager INSTANCE = new TaskManager();

        /**
         * 单例模式
         * 管理全局的任务信息
         *
         * @return 返回任务管理器
         */
        public static TaskManager getInstance() {
            return INSTANCE;
        }
    }

    public boolean enabled = false;

    /**
     * 释放并移除任务
     */
    public final void remove(int id) {
        // Unknown ids are ignored by every method here.
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.release();
            // Removes by the id read back from the task, which release does not change because it
            // comes from the library task.
            tasks.remove(task.getId());
            taskIds.remove(task.url);
        }
    }

    /**
     * 重新配置
     *
     * @param id     任务id
     * @param config 新配置
     */
    public final void reconfigure(int id, DownloadTask.TaskConfig config) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            // restartWith may return early without applying the config when no network is
            // available.
            task.restartWith(config);
        }
    }

    /**
     * 为任务添加监听，只取前两个监听对象
     *
     * @param id        任务id
     * @param listeners 下载监听
     */
    public final void addListeners(int id, DownloadListener2... listeners) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            // Takes at most the first two entries: given three listeners, the third is ignored;
            // null entries are skipped but still count toward the two.
            for (int index = 0; index < 2 && index < listeners.length; index++) {
                DownloadListener2 listener = listeners[index];
                if (listener != null) {
                    // The id is set even if this listener is already attached, and contains uses
                    // equals, so duplicates are not added twice.
                    listener.setId(id);
                    if (listener != null) {
                        if (!task.listeners.contains(listener)) {
                            task.listeners.add(listener);
                        }
                    }
                }
            }
        }
    }
}
