/*
 * Replacement for the Polyv video SDK's client (the real SDK only talks to the Polyv cloud over fixed
 * hosts with account keys). Holds the download dir and the address of the server that stands in for
 * that cloud: the system property polyv.server, read at each call.
 */
package com.easefun.polyvsdk;

import java.io.File;

public class PolyvSDKClient {
    private static final PolyvSDKClient instance = new PolyvSDKClient();
    private File downloadDir;

    public static PolyvSDKClient getInstance() {
        return instance;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /** The server that serves videojson/{vid}.json and video/{vid}_{bitrate}.mp4. */
    public static String getServer() {
        return System.getProperty("polyv.server", "http://localhost:8000");
    }

    /** The server's file of this vid and bitrate. */
    public static String getVideoUrl(String vid, int bitrate) {
        return getServer() + "/video/" + vid + "_" + bitrate + ".mp4";
    }

    /** Where a finished download of this vid and bitrate lies. */
    public File getVideoFile(String vid, int bitrate) {
        return new File(getDownloadDir(), vid + "_" + bitrate + ".mp4");
    }
}
