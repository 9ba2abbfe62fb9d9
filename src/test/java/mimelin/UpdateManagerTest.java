/*
 * Checks the update check that MainActivity and DianPuActivity run at start, against the fake
 * server shared with the other tests. offerANewerVersion raises the offered version to 2, named
 * 1.1, above the installed 1, and restoreTheServer puts the saved values back. Each test grants or
 * withholds storage, phone-state and location permissions, starts a screen and looks for the offer
 * dialog with offer(). checkEnded joins the check threads and idles the main looper first, so a
 * null from offer() means no offer was made rather than one still pending.
 */
package mimelin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.DianPuActivity;
import esri.com.lenglian.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check that MainActivity and DianPuActivity run at start; the installed versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends AppTestBase {
    /**
     * The toast both screens show when the permissions are missing.
     */
    private static final String REFUSED = "权限被拒绝，有可能导致应用内部错误";
    /**
     * The server's values before the test, restored by restoreTheServer.
     */
    private int version;
    private String name;

    @Before
    public void offerANewerVersion() {
        version = server.updateVersion;
        name = server.updateName;
        server.updateVersion = 2;
        server.updateName = "1.1";
    }

    @After
    public void restoreTheServer() {
        server.updateVersion = version;
        server.updateName = name;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
                READ_PHONE_STATE, ACCESS_FINE_LOCATION);
    }

    private static MainActivity startMain() throws Exception {
        return start(MainActivity.class, login(newAdmin().get("LoginName"), "123456"));
    }

    /** The update offer on screen, or null. */
    private static AlertDialog offer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded explicitly. Only a
            // showing dialog whose message starts with the offer prefix counts.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("发现新版本")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void waitForOffer() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offer() != null;
            }
        });
    }

    /** Waits until the update checks started so far have ended, then runs what they posted. */
    private static void checkEnded() throws Exception {
        // Joins every live thread whose class is nested in UpdateManager, so a check started later
        // than this call is not awaited.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == UpdateManager.class) {
                t.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainAndDianPuCheckOnlyWithThePermissions() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> shop = newShop(admin);
        String clerk = unique("clerk");
        // A user with QuanXianDaiMa 3 tied to the shop, whose login intent leads to
        // DianPuActivity.
        server.add("user", "LoginName=" + clerk, "LoginPwd=123456", "IsEnable=1", "QuanXianDaiMa=3",
                "QiYeID=" + admin.get("QiYeID"), "QiYeDianPuID=" + shop.get("ID"));
        Intent toDianPu = login(clerk, "123456");
        Intent toMain = login(admin.get("LoginName"), "123456");
        // Cleared before each start so that showedToast sees only that screen's toast.
        ShadowToast.reset();
        start(MainActivity.class, toMain);
        assertTrue(ShadowToast.showedToast(REFUSED));
        ShadowToast.reset();
        start(DianPuActivity.class, toDianPu);
        assertTrue(ShadowToast.showedToast(REFUSED));
        checkEnded();
        assertNull(offer());

        grant();
        start(MainActivity.class, toMain);
        waitForOffer();
        // Declining closes the offer, and the DianPu start below must offer again, so declining
        // does not suppress later checks.
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offer());
        start(DianPuActivity.class, toDianPu);
        waitForOffer();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        grant();
        final MainActivity main = startMain();
        waitForOffer();
        assertEquals("发现新版本1.1，是否立即更新？", shadowOf(offer()).getMessage().toString());
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous Callable hand the intent back.
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(main).getNextStartedActivity();
                return install[0] != null;
            }
        });
        // The install is a VIEW intent with the APK MIME type on the downloaded lenglian.apk,
        // which must not be empty.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("lenglian.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionOrUnreachableServerIsSilent() throws Exception {
        grant();
        // With the same version as the one installed, no offer may appear.
        server.updateVersion = 1;
        startMain();
        checkEnded();
        assertNull(offer());

        // Path reads lenglian.update once, when it loads, and the server is shared: point it at a closed port.
        server.updateVersion = 2;
        Field url = Path.class.getDeclaredField("updateUrl");
        url.setAccessible(true);
        Object reachable = url.get(null);
        // Binding port 0 gets a free port, and closing it leaves a port that refuses connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        url.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/update.xml");
        try {
            startMain();
            checkEnded();
        } finally {
            // Restored in finally so later tests reach the server again even if this start throws.
            url.set(null, reachable);
        }
        assertNull(offer());
    }
}
