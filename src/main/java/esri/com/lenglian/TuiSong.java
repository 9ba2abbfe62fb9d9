/*
 * Receives push notification broadcasts. When a notification arrives, it tries to parse the extras
 * as JSON, then asks any live MainActivity and DianPuActivity, found through ActivityCollector, to
 * reload. When a notification is opened, it sends the user to LoginActivity if no MainActivity is
 * alive. If one is alive but the app is not in the foreground, it brings the existing task forward
 * with a launcher-style intent. The badge helpers keep an unread count in shared preferences and
 * pass it to the launcher through a content provider call.
 */
package esri.com.lenglian;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ixveTix.LoginActivity;

import dev.DevDetails;

import mimelin.PublicBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiSong extends BroadcastReceiver {
    /**
     * Copied from the live MainActivity when a notification is opened; it stays null until then,
     * and Jpush forwards it.
     */
    private PublicBean person;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
            Log.e("warn", "cn.jpush.android.intent.NOTIFICATION_RECEIVED");
            // The parsed JSON is discarded; a parse failure is only printed, and the refresh still
            // runs.
            String extras = intent.getExtras().getString("cn.jpush.android.EXTRA");
            try {
                new JSONObject(extras);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            ShuaXin();
        }
        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            String extras = intent.getExtras().getString("cn.jpush.android.EXTRA");
            try {
                // Here a parse failure, like any other exception in this branch, skips the rest of
                // the branch with no action.
                new JSONObject(extras);
                MainActivity mainActivity = (MainActivity) ActivityCollector.getActivity(MainActivity.class);
                if (mainActivity == null) {
                    TZ(context);
                } else {
                    person=mainActivity.person;
                    if (!isAppOnForeground(mainActivity)) {
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent1.setAction(Intent.ACTION_MAIN);
                        // NEW_TASK is required when starting from a receiver's context; together
                        // with RESET_TASK_IF_NEEDED and the launcher action and category, this
                        // resumes the existing task rather than stacking a new MainActivity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent1);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Negative counts are clamped to 0. The count, the package and the launcher activity class go
     * to the launcher's change_badge call; launchers without that provider throw, and the
     * exception is caught and printed.
     */
    public void setBadgeNumber(Context context, int count) {
        if (count < 0) {
            count = 0;
        }
        try {
            Log.e("warn", count + "number");
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName()); // 包名
            String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            bundle.putString("class", launcherClassName); // 启动页
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings" + "/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only if a running process named after this package has IMPORTANCE_FOREGROUND; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens login with tuisong="true" in a new task, since a receiver context has no activity task
     * of its own.
     */
    private void TZ(Context context) {
        Intent intent1 = new Intent(context, LoginActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("tuisong", "true");
        context.startActivity(intent1);
    }

    /**
     * Opens DevDetails for TargetID with the stored person.
     */
    private void Jpush(String myValue, Context context,String TargetID) {
        Intent intent1 = new Intent(context, DevDetails.class);
        intent1.putExtra("person", person);
        intent1.putExtra("tuisong", "true");
        intent1.putExtra("devID", TargetID);
        context.startActivity(intent1);
    }
    /**
     * Each screen is refreshed only if ActivityCollector still holds an instance of it.
     */
    private void ShuaXin() {
        MainActivity mainActivity = (MainActivity) ActivityCollector.getActivity(MainActivity.class);
        DianPuActivity dp = (DianPuActivity) ActivityCollector.getActivity(DianPuActivity.class);
        if (mainActivity != null) {
            mainActivity.ShuaXin();
        }
        if (dp != null) {
            dp.ShuaXin();
        }
    }
    /**
     * A stored count of -1 means no counter exists; the badge is then left alone and -1 is written
     * back. Otherwise an arrival while the app is in the background increments the count, for
     * example from 2 to 3, and one in the foreground resets it to 0; the new value is shown and
     * saved.
     */
    private void JB(Context context) {
        SharedPreferences sp = context.getSharedPreferences("JB", Context.MODE_PRIVATE);
        int num = sp.getInt("HWnum", -1);
        if (num != -1) {
            if (!isAppOnForeground(context)) {
                num = num + 1;
                setBadgeNumber(context,num);
            } else {
                num = 0;
                setBadgeNumber(context,num);
            }
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("HWnum", num);
        edit.commit();
    }
}
