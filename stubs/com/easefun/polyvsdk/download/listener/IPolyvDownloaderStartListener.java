/*
 * Replacement for the Polyv video SDK's download start callback, called on the main thread.
 */
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderStartListener {
    void onStart();
}
