/*
 * Checks the password change screen as a clerk reaches it from the shop screen's menu. Mismatched
 * and empty input are rejected with a toast. A matching password is confirmed and saved, and
 * afterwards only the new password logs in. The new password contains <, & and $, so the login
 * check also shows that such characters are stored and matched as typed.
 */
package esri.com.lenglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import ixveTix.LoginActivity;

import java.util.Map;

import mimelin.PublicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiuGaiMiMaTest extends AppTestBase {

    @Test
    public void clerkChangesPasswordAndOnlyTheNewOneLogsIn() throws Exception {
        Map<String, String> shop = newShop(newAdmin());
        Map<String, String> clerk = server.add("user", "LoginName=" + unique("clerk"), "LoginPwd=123456", "IsEnable=1",
                "QuanXianDaiMa=3", "QiYeID=" + shop.get("QiYeID"), "QiYeDianPuID=" + shop.get("ID"), "Name=店员", "GongHao=B2");
        DianPuActivity dp = start(DianPuActivity.class, login(clerk.get("LoginName"), "123456"));
        dp.findViewById(R.id.DP_Add).performClick();
        clickMenu("修改密码");
        XiuGaiMiMa xg = start(XiuGaiMiMa.class, shadowOf(dp).getNextStartedActivity());
        // Each try is {password, repeat, expected toast}. The empty pair is equal, so the empty
        // check, not the match check, is what must reject it.
        String[][] tries = {{"654321", "654320", "两次输入密码不一致"}, {"", "", "密码不能为空"}};
        for (String[] t : tries) {
            type(xg, t[0], t[1]);
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        // Saving waits for a 确定修改么? dialog. After 确定 and 操作成功 the screen finishes.
        type(xg, "x<y&z$1", "x<y&z$1");
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定修改么?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        assertTrue(xg.isFinishing());

        // the clerk keeps its shop and code: the new password lands on the shop screen again
        Intent next = login(clerk.get("LoginName"), "x<y&z$1");
        assertEquals(DianPuActivity.class.getName(), next.getComponent().getClassName());
        // The clerk's shop ID is unchanged, so the clerk still lands on the same shop screen.
        assertEquals(shop.get("ID"), ((PublicBean) next.getSerializableExtra("person")).getQiYeDianPuID());
        // The old password goes through the real login form. It must toast 登陆失败 and open no
        // screen.
        LoginActivity old = start(LoginActivity.class, new Intent());
        ((EditText) old.findViewById(R.id.Login_UserName)).setText(clerk.get("LoginName"));
        ((EditText) old.findViewById(R.id.Login_PWD)).setText("123456");
        old.findViewById(R.id.Login_DLBtn).performClick();
        waitForToast("登陆失败");
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    private static void type(XiuGaiMiMa xg, String pwd, String again) {
        ((EditText) xg.findViewById(R.id.X_PASSWORD)).setText(pwd);
        ((EditText) xg.findViewById(R.id.Sure_PASSWORD)).setText(again);
        xg.findViewById(R.id.XG_BTN).performClick();
    }
}
