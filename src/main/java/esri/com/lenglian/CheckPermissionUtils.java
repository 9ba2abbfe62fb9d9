/*
 * Tells which of the given runtime permissions the app lacks, so callers can request only those.
 */
package esri.com.lenglian;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionUtils {
    /**
     * Returns the permissions not granted yet; empty when all are granted or below API 23.
     */
    public static String[] checkPermission(Context context, String[] permissions) {
        List<String> data = new ArrayList<>();
        // checkSelfPermission exists from API 23 on. On older systems the list stays empty, so
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    data.add(permission);
                }
            }
        }
        return data.toArray(new String[data.size()]);
    }
}
