/*
 * Drives the register screen through Robolectric against the shared fake `server` of AppTestBase,
 * opening it the way the login screen's register button does. The first test clicks register after
 * each field is filled and checks the toast for the next missing field. It then picks an agent
 * from the company dialog and registers. The second test registers with markup-like characters and
 * reads the stored row back. It then logs in with that account and follows the dialog to
 * WanShanXinXiActivity.
 */
package ixveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhuCeActivityTest extends AppTestBase {

    @Test
    public void formChecksEachFieldAndSendsThePickedAgent() throws Exception {
        ZhuCeActivity zc = open();
        String name = unique("zc");
        // Step i types its value into fields[i] and then expects its toast on the next click, so
        // each toast names the field still empty. For example, step 2 types A01 into
        // ZhuCe_GongHao, which leaves ZhuCe_UserName empty. fields[0] is 0, so step 0 clicks on a
        // blank form. Step 4 fills ZhuCe_Pwd while ZhuCe_Pwd1 stays empty, which gives the
        // mismatch toast.
        String[][] steps = {{"", "姓名不能为空"}, {"张三", "工号不能为空"}, {"A01", "账号不能为空"}, {name, "密码不能为空"},
                {"123456", "两次输入的密码不一致"}};
        int[] fields = {0, R.id.ZhuCe_Name, R.id.ZhuCe_GongHao, R.id.ZhuCe_UserName, R.id.ZhuCe_Pwd};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) {
                ((EditText) zc.findViewById(fields[i])).setText(steps[i][0]);
            }
            zc.findViewById(R.id.ZhuCe_Btn).performClick();
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // None of the five rejected clicks may have stored the user.
        assertNull(server.find("user", "LoginName", name));

        zc.findViewById(R.id.ZhuCe_CompanyName).performClick();
        // The company list arrives asynchronously, so poll until a showing dialog has its list
        // view.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getListView() != null;
            }
        });
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The dialog lists one item per agent row, and item 1 must be agent 1002's name, which the
        // final assertion relies on.
        assertEquals(server.rows("agent").size(), items.length);
        assertEquals(server.find("agent", "ID", "1002").get("DLSMingChen"), items[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(items[1].toString(), ((TextView) zc.findViewById(R.id.ZhuCe_CompanyName)).getText().toString());
        ((EditText) zc.findViewById(R.id.ZhuCe_Pwd1)).setText("123456");
        zc.findViewById(R.id.ZhuCe_Btn).performClick();
        waitForToast("注册成功");
        assertEquals("1002", server.find("user", "LoginName", name).get("DLSID"));
    }

    @Test
    public void registeredAccountIsAskedToCompleteEnterpriseInfo() throws Exception {
        ZhuCeActivity zc = open();
        String name = unique("reg");
        int[] fields = {R.id.ZhuCe_Name, R.id.ZhuCe_GongHao, R.id.ZhuCe_UserName, R.id.ZhuCe_Pwd, R.id.ZhuCe_Pwd1};
        // The <, >, & and $ characters check that the values reach the server row unchanged.
        String[] values = {"李四", "A<02>", name, "ab&c$1", "ab&c$1"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) zc.findViewById(fields[i])).setText(values[i]);
        }
        zc.findViewById(R.id.ZhuCe_Btn).performClick();
        waitForToast("注册成功");
        assertTrue(zc.isFinishing());
        Map<String, String> user = server.find("user", "LoginName", name);
        // Joining with | checks five columns in one assertion: the password, QuanXianDaiMa 1, an
        // empty QiYeID, the name and the work number.
        assertEquals("ab&c$1|1||李四|A<02>", user.get("LoginPwd") + "|" + user.get("QuanXianDaiMa") + "|" + user.get("QiYeID")
                + "|" + user.get("Name") + "|" + user.get("GongHao"));

        final LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.Login_UserName)).setText(name);
        ((EditText) login.findViewById(R.id.Login_PWD)).setText("ab&c$1");
        login.findViewById(R.id.Login_DLBtn).performClick();
        // The new account has an empty QiYeID, so login answers with this dialog instead of
        // entering the app.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "请先完善企业信息，完善成功后即可登陆".equals(shadowOf(d).getMessage().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Run the work the button click posted before reading the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WanShanXinXiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.get("ID"), next.getStringExtra("personID"));
        assertEquals("完善", next.getStringExtra("xx"));
    }

    /** The register screen as the login screen's 注册 button opens it. */
    private static ZhuCeActivity open() {
        // Robolectric only records the intent fired by the register button. open() replays that
        // intent with start, so the screen gets the same extras as in the app.
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.Login_ZCBtn).performClick();
        return start(ZhuCeActivity.class, shadowOf(login).getNextStartedActivity());
    }
}
