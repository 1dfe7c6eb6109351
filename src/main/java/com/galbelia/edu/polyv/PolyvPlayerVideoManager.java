/*
 * Declares a React Native view manager for a Polyv video view, identified to JavaScript by the
 * name PolyvPlayerVideo that getName returns.
 */
package com.galbelia.edu.polyv;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galbelia.edu.polyv.activity.PlayVideoActivity;

public class PolyvPlayerVideoManager extends SimpleViewManager<PolyvVideoView> {

    public static final String REACT_CLASS = "PolyvPlayerVideo";
    private PolyvVideoView polyvVideoView;
    private PlayVideoActivity polyvPlayerActivity;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PolyvVideoView createViewInstance(ThemedReactContext reactContext) {
        return null;
    }
}
