/*
 * Replacement for the Polyv video SDK's download progress callbacks, called on the main thread.
 */
package com.easefun.polyvsdk.download.listener;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public interface IPolyvDownloaderProgressListener {
    /** Bytes received so far, of total. */
    void onDownload(long current, long total);

    void onDownloadSuccess();

    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);
}
