package esri.com.lenglian;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Live screens by class, so that the push receiver can reach them.
 */
public class ActivityCollector {
    private static Map<Class<?>, Activity> activities = new HashMap<>();

    public static void addActivity(Activity activity, Class<?> clz) {
        activities.put(clz, activity);
    }

    public static void removeActivity(Activity activity) {
        activities.values().remove(activity);
    }

    /**
     * Finishes every registered screen that is still open and forgets them all.
     */
    public static void removeAllActivity() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Returns null when no screen of that class is registered.
     */
    public static Activity getActivity(Class<?> clz) {
        return activities.get(clz);
    }
}
