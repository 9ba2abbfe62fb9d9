// Stand-in for uuzuche's ZXingLibrary: records the display metrics at application start.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ZXingLibrary {

    /** The screen's metrics as found at start; null until initDisplayOpinion runs. */
    public static DisplayMetrics displayMetrics;

    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
