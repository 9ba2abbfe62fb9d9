/*
 * Sends the broadcasts a push service would send and checks how the app reacts. Open lists reload
 * when a notification is received. Opening a notification either logs in from scratch or, only
 * when the process looks backgrounded, brings the main screen forward. Each screen registers its
 * push alias once per user. Every test starts with the activity collector empty, and helpers seed
 * devices and clerks, read SharedPreferences and count the log lines for successful alias
 * registrations.
 */
package esri.com.lenglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import ixveTix.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** JPush's part is played by sending the broadcasts its service would send to the manifest's TuiSong. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    @Before
    public void noScreensOpen() {
        // ActivityCollector's list is static, so it is cleared before each test to keep screens
        // from an earlier test from counting as open.
        ActivityCollector.removeAllActivity();
    }

    private static void push(String action) {
        // The action suffix picks the broadcast, NOTIFICATION_RECEIVED or NOTIFICATION_OPENED.
        // Both carry the same fixed JSON payload with a devID.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent." + action)
                .putExtra("cn.jpush.android.EXTRA", "{\"devID\":\"00001033\"}"));
        // Idling the main looper delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(Activity screen, int list) {
        ListView lv = screen.findViewById(list);
        // Unlike MainActivityTest.rows, this subtracts the list's actual header count, so it fits
        // both the main list and the shop screen's device list.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static Map<String, String> newDevice(Map<String, String> shop) {
        return server.add("device", "DevID=" + unique("9"), "QiYeID=" + shop.get("QiYeID"),
                "QiYeDianPuID=" + shop.get("ID"), "JiQiIsEnable=2", "SBZXZT=1");
    }

    private static Map<String, String> newClerk(Map<String, String> shop) {
        return server.add("user", "LoginName=" + unique("clerk"), "LoginPwd=123456", "IsEnable=1", "QuanXianDaiMa=3",
                "QiYeID=" + shop.get("QiYeID"), "QiYeDianPuID=" + shop.get("ID"), "Name=店员");
    }

    private static String pref(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Counts warn-tagged log lines that read exactly 别名设置成功, one for each successful alias
     * registration.
     */
    private static int aliasCalls() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("warn")) {
            if (item.msg.equals("别名设置成功")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void receivedReloadsTheOpenLists() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> shop = newShop(admin);
        newDevice(shop);
        final MainActivity main = start(MainActivity.class, login(admin.get("LoginName"), "123456"));
        // Both screens stay open at once: the admin's shop list and a clerk's shop screen.
        final DianPuActivity dianPu = start(DianPuActivity.class, login(newClerk(shop).get("LoginName"), "123456"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(main, R.id.ZY_mListView) == 1 && rows(dianPu, R.id.DP_mListView) == 1;
            }
        });
        // One shop and one device are added without touching either screen, so only the push can
        // bring both lists to two rows.
        newShop(admin);
        newDevice(shop);
        push("NOTIFICATION_RECEIVED");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(main, R.id.ZY_mListView) == 2 && rows(dianPu, R.id.DP_mListView) == 2;
            }
        });
    }

    @Test
    public void openedWithoutMainLogsInByItself() throws Exception {
        String name = newAdmin().get("LoginName");
        // Logging in once stores the credentials that LoginActivity later reuses. No main screen
        // is started, so the opened notification has none to bring forward.
        login(name, "123456");
        push("NOTIFICATION_OPENED");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        // tuisong travels as the string "true". LoginActivity passes it on to MainActivity
        // together with the login name under use.
        assertEquals("true", open.getStringExtra("tuisong"));
        final LoginActivity login = start(LoginActivity.class, open);
        // A one-element array lets the anonymous Callable hand the started intent back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("true", next[0].getStringExtra("tuisong"));
        assertEquals(name, next[0].getStringExtra("use"));
    }

    @Test
    public void openedBringsMainForwardOnlyFromTheBackground() throws Exception {
        start(MainActivity.class, login(newAdmin().get("LoginName"), "123456"));
        push("NOTIFICATION_OPENED");
        // The main screen is open and no background process is reported, so opening the
        // notification must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        // Reporting this package's process as IMPORTANCE_CACHED makes the app look backgrounded to
        // the receiver.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        push("NOTIFICATION_OPENED");
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, front.getAction());
        assertTrue(front.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Masking with the two flags checks that both are set and ignores any other flags on the
        // intent.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        assertEquals(flags, front.getFlags() & flags);
    }

    @Test
    public void mainSetsTheAliasOncePerUser() throws Exception {
        final String first = newAdmin().get("LoginName");
        Intent toMain = login(first, "123456");
        start(MainActivity.class, toMain);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Main's alias state lives in the alias1 preferences. user1 holds the login name,
                // and key1 becomes "1" after success.
                return first.equals(pref("alias1", "user1"));
            }
        });
        assertEquals("1", pref("alias1", "key1"));
        // Starting the main screen again for the same user must not register again, so the success
        // count stays 1.
        start(MainActivity.class, toMain);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, aliasCalls());

        final String second = newAdmin().get("LoginName");
        start(MainActivity.class, login(second, "123456"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.equals(pref("alias1", "user1"));
            }
        });
        // A different user triggers a second registration.
        assertEquals(2, aliasCalls());
    }

    @Test
    public void dianPuSetsTheAliasOnlyWithTheLoginName() throws Exception {
        final String clerk = newClerk(newShop(newAdmin())).get("LoginName");
        Intent toDianPu = login(clerk, "123456");
        Intent withoutUse = new Intent(toDianPu);
        // Without the use extra the shop screen has no login name. It toasts 别名设置失败 and writes
        // nothing to alias2.
        withoutUse.removeExtra("use");
        start(DianPuActivity.class, withoutUse);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("别名设置失败"));
        assertNull(pref("alias2", "user"));

        start(DianPuActivity.class, toDianPu);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clerk.equals(pref("alias2", "user"));
            }
        });
        assertEquals("1", pref("alias2", "key"));
    }
}
