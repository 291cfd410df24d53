package cn.norlelia.wz.adn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The adapters' threads: a worker pool for ad SDK calls, and the main thread for views.
 */
public class ThreadUtils {
    /**
     * Idle threads are reused and a new one starts when none is free, so tasks never wait behind
     * each other.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnThreadPool(Runnable task) {
        POOL.execute(task);
    }

    public static <T> Future<T> runOnThreadPool(Callable<T> task) {
        return POOL.submit(task);
    }

    /** Runs on the main thread, handed over from the pool. */
    public static void runOnUIThreadByThreadPool(Runnable task) {
        // Via a pool thread the task is always posted, never run inline, even when called on the
        // main thread.
        POOL.execute(() -> runOnUIThread(task));
    }

    public static void runOnUIThread(Runnable task) {
        // Already on the main thread the task runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
