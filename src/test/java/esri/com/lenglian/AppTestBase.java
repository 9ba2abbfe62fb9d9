package esri.com.lenglian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import ixveTix.LoginActivity;

import lenglianserver.LengLianServer;

import mimelin.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the screen tests: one web-service stand-in on a loopback port for the whole run,
 * with mimelin.Path pointed at it, and a wait that runs the main looper until a condition holds.
 */
public abstract class AppTestBase {
    protected static final LengLianServer server;
    static {
        try {
            server = LengLianServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("lenglian.service", "http://127.0.0.1:" + server.port() + "/Services.asmx");
        System.setProperty("lenglian.update", "http://127.0.0.1:" + server.port() + "/update.xml");
    }

    private static int seq;

    /** A name no other test uses (the stand-in keeps its data for the whole run). */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime() % 1000000 + (seq++);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** An enabled enterprise admin with its enterprise, made in the stand-in; password 123456. */
    protected static Map<String, String> newAdmin() {
        Map<String, String> qy = server.add("enterprise", "QYMingCheng=" + unique("企业"), "QYDiZhi=广东省-广州市-天河区",
                "QYDiZhi1=体育西路1号", "QYLianXiRen=张三", "QYTel=13800000000", "IsEnable=1", "DLSID=1001");
        return server.add("user", "LoginName=" + unique("admin"), "LoginPwd=123456", "IsEnable=1",
                "QuanXianDaiMa=1", "QiYeID=" + qy.get("QYID"), "Name=管理员");
    }

    protected static Map<String, String> newShop(Map<String, String> admin) {
        return server.add("shop", "DianPuMingCheng=" + unique("店铺"), "DianPuDiZhi=天河路2号", "DianPuLianXiRen=李四",
                "DianPuTel=13900000000", "IsEnable=1", "QiYeID=" + admin.get("QiYeID"));
    }

    /** Logs in on LoginActivity as a user does and returns the intent of the screen it opens. */
    protected static Intent login(String name, String pwd) throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.Login_UserName)).setText(name);
        ((EditText) login.findViewById(R.id.Login_PWD)).setText(pwd);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens an earlier step of the test opened
        }
        login.findViewById(R.id.Login_DLBtn).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Presses and releases a hardware key on the screen, as the device sends it. */
    protected static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Points mimelin.Path's service address (read once, when Path loads) at url, or at a closed
     * port, as when the network is down, for null; returns the address it had.
     */
    protected static String service(String url) throws Exception {
        if (url == null) {
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/Services.asmx";
        }
        Field field = Path.class.getDeclaredField("LengLianPath");
        field.setAccessible(true);
        String was = (String) field.get(null);
        field.set(null, url);
        return was;
    }

    /** Taps the item with this title in the popup menu that is showing. */
    protected static void clickMenu(String title) {
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }
}
