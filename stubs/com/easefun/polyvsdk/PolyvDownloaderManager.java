/*
 * Replacement for the Polyv video SDK's downloader registry: one downloader per vid and bitrate, kept.
 * One download runs at a time; later starts wait in turn and the next begins when the running one
 * ends or is stopped. Used from the main thread.
 */
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();
    private static final LinkedList<PolyvDownloader> waiting = new LinkedList<>();
    private static PolyvDownloader running;

    public static PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.get(key(vid, bitrate));
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate);
            downloaders.put(key(vid, bitrate), downloader);
        }
        return downloader;
    }

    public static boolean isWaitingDownload(String vid, int bitrate) {
        return waiting.contains(downloaders.get(key(vid, bitrate)));
    }

    /** Stops and forgets the downloader, and returns it so that its video can be deleted. */
    public static PolyvDownloader clearPolyvDownload(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.remove(key(vid, bitrate));
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate);
        }
        downloader.stop();
        return downloader;
    }

    private static String key(String vid, int bitrate) {
        return vid + "_" + bitrate;
    }

    static boolean isRunning(PolyvDownloader downloader) {
        return running == downloader;
    }

    static void enqueue(PolyvDownloader downloader) {
        if (running != downloader && !waiting.contains(downloader)) {
            waiting.add(downloader);
            startNext();
        }
    }

    /** Takes the downloader out of the queue, or out of the running slot, which the next one takes. */
    static void dequeue(PolyvDownloader downloader) {
        waiting.remove(downloader);
        if (running == downloader) {
            running = null;
            startNext();
        }
    }

    private static void startNext() {
        if (running == null && !waiting.isEmpty()) {
            running = waiting.removeFirst();
            running.download();
        }
    }
}
