/*
 * The player screen registers itself in the static instance while it is open. It reads the vid,
 * bitrate, local-only flag and title from its intent and hands them to the Polyv video view in one
 * setVid call.
 */
package com.galbelia.edu.polyv.activity;

import android.content.Intent;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.galbelia.edu.BaseActivity;
import com.galbelia.edu.R;

/**
 * Plays the vid in the extra videoUrl at the extra bitrate, from the local download when
 * isMustFromLocal, under the title videoName.
 */
public class PlayVideoActivity extends BaseActivity {
    /** The open player, or null. */
    public static PlayVideoActivity instance;

    @Override
    protected int initContentView() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        instance = this;
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("videoName"));
        PolyvVideoView videoView = findViewById(R.id.videoView);
        // If the intent omits them, bitrate defaults to 1 and the local-only flag to false.
        videoView.setVid(intent.getStringExtra("videoUrl"), intent.getIntExtra("bitrate", 1), intent.getBooleanExtra("isMustFromLocal", false));
    }

    @Override
    public void addOnClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer player opened before this onDestroy keeps its entry.
        if (instance == this) {
            instance = null;
        }
    }
}
