/*
 * Lets a download report its outcome back to the code that started it.
 */
package app.download;

/**
 * Result of a DownloadThread: success once the whole body is saved, failure on an error status or
 * an exception.
 */
public interface DownloadCallback {
    void onSuccess();

    void onFailure();
}
