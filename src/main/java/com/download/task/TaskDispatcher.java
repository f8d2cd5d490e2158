/*
 * Routes task lifecycle events to an optional TaskScheduler through one shared instance. Every
 * method is synchronized on that instance, so scheduler calls never overlap. Enqueue, update and
 * pause turn a released task into stop(id) instead of forwarding it; with no scheduler set, every
 * call does nothing.
 */
package com.download.task;

public final class TaskDispatcher {

    /**
     * Assigned from outside; until it is set, the dispatcher ignores all events.
     */
    public TaskScheduler scheduler;

    public static final class SingletonHolder {

        private static final TaskDispatcher INSTANCE = new TaskDispatcher();

        public static TaskDispatcher getInstance() {
            return INSTANCE;
        }
    }

    // 停止任务
    public final synchronized void stop(int id) {
        if (scheduler != null) {
            scheduler.stop(id);
        }
    }

    // 任务入队
    public final synchronized void enqueue(DownloadTask task) {
        // released is set by DownloadTask.release, so late callbacks from a released task only
        // stop it in the scheduler.
        if (task.released) {
            stop(task.getId());
            return;
        }
        if (scheduler != null) {
            scheduler.enqueue(task);
        }
    }

    /**
     * 更新任务状态
     *
     * @param task 任务
     * @param paused 是否暂停
     */
    public final synchronized void update(DownloadTask task, boolean paused) {
        if (task.released) {
            stop(task.getId());
            return;
        }
        if (scheduler != null) {
            scheduler.update(task, paused);
        }
    }

    /**
     * 暂停任务
     * @param task 任务
     */
    public final synchronized void pause(DownloadTask task) {
        if (task.released) {
            stop(task.getId());
            return;
        }
        if (scheduler != null) {
            scheduler.pause(task);
        }
    }

    // 完成任务
    public final synchronized void finish(DownloadTask task) {
        // Unlike the other calls, finish forwards even a released task.
        if (scheduler != null) {
            scheduler.finish(task);
        }
        task.getTag();
    }
}
