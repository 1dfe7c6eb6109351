/*
 * Stand-in for the Polyv video SDK's video view, a native renderer that can't be had here: it hands
 * on to Android's VideoView.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

public class PolyvVideoView extends VideoView {
    public PolyvVideoView(Context context) {
        super(context);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the downloaded file of the vid at the bitrate, or, unless mustFromLocal, the server's. */
    public void setVid(String vid, int bitrate, boolean mustFromLocal) {
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, bitrate);
        if (file.exists()) {
            setVideoPath(file.getPath());
        } else if (!mustFromLocal) {
            setVideoURI(Uri.parse(PolyvSDKClient.getVideoUrl(vid, bitrate)));
        } else {
            return;
        }
        start();
    }
}
