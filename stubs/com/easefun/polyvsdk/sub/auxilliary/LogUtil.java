/*
 * Replacement for the Polyv video SDK's log helper: writes to android.util.Log.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("PolyvSDK", String.valueOf(msg));
    }
}
