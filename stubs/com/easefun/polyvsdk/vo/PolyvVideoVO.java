/*
 * Replacement for the Polyv video SDK's video info, read from a videojson file such as
 * {"vid":"v1","duration":"12.5","df_num":3,"filesize":[1000,2000,3000]} (sizes in bytes per bitrate).
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyvVideoVO {
    private final String vid;
    private final String duration;
    private final int dfNum;
    private final long[] fileSizes;

    public PolyvVideoVO(JSONObject json) throws JSONException {
        vid = json.getString("vid");
        duration = json.getString("duration");
        dfNum = json.getInt("df_num");
        JSONArray sizes = json.getJSONArray("filesize");
        fileSizes = new long[sizes.length()];
        for (int i = 0; i < fileSizes.length; i++) {
            fileSizes[i] = sizes.getLong(i);
        }
    }

    public String getVid() {
        return vid;
    }

    /** Seconds, as text. */
    public String getDuration() {
        return duration;
    }

    /** How many bitrates the video has. */
    public int getDfNum() {
        return dfNum;
    }

    /** Bytes of the file at this bitrate (1-based). */
    public long getFileSize(int bitrate) {
        return fileSizes[bitrate - 1];
    }

    /** The server keeps one file type, so this is the file size at the bitrate. */
    public long getFileSizeMatchVideoType(int bitrate) {
        return getFileSize(bitrate);
    }
}
