/*
 * Replacement for the Polyv video SDK's downloader: fetches {polyv.server}/video/{vid}_{bitrate}.mp4
 * on a background thread into the download dir, going on from a partial file after a stop, and calls
 * its listeners back on the main thread. PolyvDownloaderManager decides when it runs.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class PolyvDownloader {
    private final String vid;
    private final int bitrate;
    private IPolyvDownloaderProgressListener progressListener;
    private IPolyvDownloaderStartListener startListener;
    /** The transfer thread of the latest run, and the flag that stops it. */
    private Thread thread;
    private AtomicBoolean cancelled = new AtomicBoolean();

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
        progressListener = listener;
    }

    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener) {
        startListener = listener;
    }

    /** Runs the download now, or queues it behind the one that runs. */
    public void start(Context context) {
        PolyvDownloaderManager.enqueue(this);
    }

    /** Pauses: the partial file stays, and a later start goes on from it. */
    public void stop() {
        cancelled.set(true);
        PolyvDownloaderManager.dequeue(this);
    }

    public boolean isDownloading() {
        return PolyvDownloaderManager.isRunning(this);
    }

    public boolean deleteVideo() {
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, bitrate);
        boolean partDeleted = new File(file.getPath() + ".part").delete();
        return file.delete() || partDeleted;
    }

    /** Called by the manager, on the main thread, when this download's turn comes. */
    void download() {
        final AtomicBoolean cancelled = this.cancelled = new AtomicBoolean();
        final Handler main = new Handler(Looper.getMainLooper());
        final Thread previous = thread;
        thread = new Thread(() -> {
            try {
                // A stopped run may still be closing the same partial file.
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            final ErrorType error = transfer(cancelled, main);
            main.post(() -> {
                if (cancelled.get()) {
                    return;
                }
                PolyvDownloaderManager.dequeue(this);
                if (progressListener == null) {
                    return;
                }
                if (error == null) {
                    progressListener.onDownloadSuccess();
                } else {
                    progressListener.onDownloadFail(new PolyvDownloaderErrorReason(error));
                }
            });
        });
        if (startListener != null) {
            startListener.onStart();
        }
        thread.start();
    }

    /** Runs on the transfer thread; returns null when the file is complete, or when stopped. */
    private ErrorType transfer(AtomicBoolean cancelled, Handler main) {
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, bitrate);
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(PolyvSDKClient.getVideoUrl(vid, bitrate)).openConnection();
            long done = part.length();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return ErrorType.HTTP_ERROR;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file, so the partial one starts over.
                done = 0;
            }
            final long total = done + connection.getContentLengthLong();
            OutputStream out;
            try {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(part, done > 0);
            } catch (IOException e) {
                return ErrorType.WRITE_FILE_ERROR;
            }
            try (InputStream in = connection.getInputStream(); OutputStream o = out) {
                byte[] buffer = new byte[8192];
                long shownPercent = -1;
                for (int n; !cancelled.get() && (n = in.read(buffer)) != -1; ) {
                    o.write(buffer, 0, n);
                    done += n;
                    // Reported each time another whole percent has arrived.
                    if (done * 100 / total != shownPercent) {
                        shownPercent = done * 100 / total;
                        final long current = done;
                        main.post(() -> {
                            if (!cancelled.get() && progressListener != null) {
                                progressListener.onDownload(current, total);
                            }
                        });
                    }
                }
            }
            if (!cancelled.get() && !part.renameTo(file)) {
                return ErrorType.WRITE_FILE_ERROR;
            }
            return null;
        } catch (IOException e) {
            return ErrorType.NETWORK_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
