/*
 * Holds string keys that name video playback settings: video id, full-screen and auto-start flags,
 * marquee, student id and play parameters.
 */
package com.galbelia.edu.polyv;

public class PolyvRNConstants {

    public static final String RN_VID = "vid";

    /**
     * 是否全屏
     */
    public static final String RN_FULLSCREEN = "full_screen";

    /**
     * 是否自动播放
     */
    public static final String RN_IS_AUTO_START = "is_auto_start";

    /**
     * 跑马灯
     */
    public static final String RN_MARQUEE = "marquee";

    /**
     * 学生ID
     */
    public static final String RN_STUDENT_VID = "studentId";
    public static final String RN_PLAY_PARAMETERS = "play_parameters";
}
