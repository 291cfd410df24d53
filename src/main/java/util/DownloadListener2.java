package util;

/**
 * The course of an ApkDownloader download, on the main thread.
 */
public interface DownloadListener2 {
    /**
     * A percent from 0 to 100; ApkDownloader sends each value once.
     */
    void onProgress(int currentProgress);

    void onCanceled();

    void onPaused();

    void onSuccess();

    void onFailed();
}
