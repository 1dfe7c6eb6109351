/*
 * Replacement for the Polyv video SDK's video-info lookup: fetches {polyv.server}/videojson/{vid}.json.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvSDKUtil {

    /**
     * @throws IOException on a connection or HTTP error; org.json's JSONException on bad JSON.
     */
    public static PolyvVideoVO loadVideoJSON2Video(String vid) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PolyvSDKClient.getServer() + "/videojson/" + vid + ".json").openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for video " + vid);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new PolyvVideoVO(new JSONObject(body.toString("UTF-8")));
        } finally {
            connection.disconnect();
        }
    }
}
