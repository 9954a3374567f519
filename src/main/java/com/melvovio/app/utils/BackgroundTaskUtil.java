/*
 * Runs named tasks on a shared thread pool and posts each outcome back to the main thread. Every
 * start-style method forwards to startWithProgress. It skips a name that is still running, shows a
 * dialog for Fragment tasks, calls onTaskStarted on the caller's thread and submits
 * doInBackground. The running map ties each name to its latest future. When the work ends, the
 * main-thread callback checks the map to pick between the result or failure callback and
 * onTaskCancelled.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a screen's named work off the main thread: doInBackground on a worker, onTaskStarted and
 * onTaskResult on the main thread. One task of a name runs at a time.
 */
public class BackgroundTaskUtil {

    /**
     * Each default forwards to a second name: onTaskStarted to onPreExecute, onTaskResult to
     * onPostExecute and doInBackground to runBackgroundTask. An implementer may override either
     * name.
     */
    public interface IBackgroundTask {
        /** The work; by default {@link #runBackgroundTask}, the name the chat manager gives it. */
        default Object doInBackground(String taskName, Object param) {
            return runBackgroundTask(taskName, param);
        }

        /** The task was cancelled before its result came. */
        default void onTaskCancelled(String taskName) {
        }

        default Object runBackgroundTask(String taskName, Object param) {
            return null;
        }

        default void onTaskStarted(String taskName) {
            onPreExecute(taskName);
        }

        default void onPreExecute(String taskName) {
        }

        default void onTaskProgress(String taskName, Object param) {
            onProgressUpdate(taskName, param);
        }

        default void onProgressUpdate(String taskName, Object param) {
        }

        default void onTaskResult(String taskName, Object result) {
            onPostExecute(taskName, result);
        }

        default void onPostExecute(String taskName, Object result) {
        }

        default void onTaskError(String taskName) {
        }

        default void onTaskFailed(String taskName, Object result) {
        }

        default Context getContext() {
            return null;
        }

        /** The context a task that is not a screen works in (forms' tasks name theirs). */
        default Context getTaskContext() {
            return null;
        }

        /** Called on the main thread instead of onTaskResult when doInBackground threw. */
        default void onBackgroundTaskFailed(String taskName, Object error) {
        }
    }

    /**
     * Cached pool: tasks with different names run in parallel on threads made as needed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by the class lock. The static synchronized methods and the callbacks' synchronized
     * blocks use the same monitor.
     */
    private static final HashMap<String, Future<?>> running = new HashMap<String, Future<?>>();

    public static synchronized boolean isRunning(String taskName) {
        Future<?> future = running.get(taskName);
        // A finished future stays in the map until its main-thread callback removes it. It already
        // counts as not running, so a restart can replace it, and the old callback then reports
        // cancelled.
        return future != null && !future.isDone();
    }

    public static boolean isTaskRunning(String taskName) {
        return isRunning(taskName);
    }

    public static synchronized void cancelTask(String taskName) {
        Future<?> future = running.remove(taskName);
        // Interrupts the worker if it is running. A doInBackground that still returns finds no
        // entry and gets onTaskCancelled. A task cancelled before it starts gets no callback.
        if (future != null) future.cancel(true);
    }

    public static void start(final IBackgroundTask task, final String taskName, final Object param) {
        startWithProgress(task, taskName, param, null);
    }

    /** Shows a progress dialog with the message while the task runs (when the task is a screen). */
    public static synchronized void startWithProgress(final IBackgroundTask task, final String taskName, final Object param, String message) {
        // A second start with a busy name is dropped with no callbacks at all.
        if (isRunning(taskName)) return;
        Context context = task instanceof Fragment ? ((Fragment) task).getActivity() : null;
        // The dialog appears only when a message is given and the Fragment has an activity.
        final ProgressDialog progress = message == null || context == null ? null : ProgressDialog.show(context, "", message, true);
        task.onTaskStarted(taskName);
        // A one-element array, so the inner runnables can refer to the future that submit is about
        // to return.
        final Future<?>[] self = new Future<?>[1];
        self[0] = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = task.doInBackground(taskName, param);
                } catch (final RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean cancelled;
                            synchronized (BackgroundTaskUtil.class) {
                                // A missing or different entry means the task was cancelled or
                                // replaced.
                                cancelled = running.get(taskName) != self[0];
                                if (!cancelled) running.remove(taskName);
                            }
                            if (progress != null && progress.isShowing()) progress.dismiss();
                            if (cancelled) task.onTaskCancelled(taskName);
                            else task.onBackgroundTaskFailed(taskName, e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean cancelled;
                        synchronized (BackgroundTaskUtil.class) {
                            cancelled = running.get(taskName) != self[0];
                            if (!cancelled) running.remove(taskName);
                        }
                        if (progress != null && progress.isShowing()) progress.dismiss();
                        if (cancelled) task.onTaskCancelled(taskName);
                        else task.onTaskResult(taskName, result);
                    }
                });
            }
        });
        // Stored while the class lock is still held, so a fast callback's synchronized check waits
        // until this entry exists.
        running.put(taskName, self[0]);
    }

    public static void startTask(IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }

    public static void run(IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }

    public static void runTask(IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }

    /** @param owner the screen the task belongs to */
    public static void runTask(Object owner, IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }

    public static void execute(IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }

    public static void execute(Object owner, IBackgroundTask task, String taskName, Object param) {
        start(task, taskName, param);
    }
}
