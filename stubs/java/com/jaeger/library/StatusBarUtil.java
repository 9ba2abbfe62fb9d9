// Stand-in for jaeger's StatusBarUtil: colours the window's status bar.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Paints the status bar opaque in color, darkened by statusBarAlpha (0 = the colour as given,
     * 255 = black): statusBarAlpha is the opacity of a black veil laid over the colour.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        float keep = 1f - Math.max(0, Math.min(255, statusBarAlpha)) / 255f;
        int shaded = Color.rgb(Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep),
                Math.round(Color.blue(color) * keep));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(shaded);
    }
}
