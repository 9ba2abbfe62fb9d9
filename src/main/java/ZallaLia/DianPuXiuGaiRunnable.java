/*
 * Stores an Android context and a DianPuid string from its two-argument constructor; the empty
 * constructor leaves both null.
 */
package ZallaLia;

import android.content.Context;

import mimelin.PublicInterface;

public class DianPuXiuGaiRunnable {

    private Context context;

    private String DianPuid;

    private PublicInterface DataListener;

    public DianPuXiuGaiRunnable() {
    }

    public DianPuXiuGaiRunnable(Context context, String DianPuid) {
        this.context = context;
        this.DianPuid = DianPuid;
    }
}
