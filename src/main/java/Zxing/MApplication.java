/*
 * Runs ZXingLibrary.initDisplayOpinion with this Application when the process creates it, after
 * super.onCreate.
 */
package Zxing;

import android.app.Application;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

/**
 * 把ZxingLibrary初始化。
 */

public class MApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZXingLibrary.initDisplayOpinion(this);
    }
}
