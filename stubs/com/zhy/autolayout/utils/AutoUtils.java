/*
 * Replacement for AutoLayout's AutoUtils (not served): scales the fixed pixel sizes of a view's
 * layout params from the design width that the manifest declares (meta-data design_width) to the
 * screen's width.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    /**
     * This stub scales only the layout params' width and height, both by screen width;
     * AutoLayout's auto also scales padding, margins and text size.
     */
    public static void auto(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        float scale = view.getResources().getDisplayMetrics().widthPixels / (float) designWidth(view.getContext());
        if (params.width > 0) {
            params.width = Math.round(params.width * scale);
        }
        if (params.height > 0) {
            params.height = Math.round(params.height * scale);
        }
        view.setLayoutParams(params);
    }

    private static int designWidth(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("design_width");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
