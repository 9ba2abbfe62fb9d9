/*
 * Tests where each login leads. An admin reaches the main screen with its person bean and login
 * name, and managers and clerks reach their shop. Unapproved accounts and wrong passwords stay on
 * LoginActivity. Logout from either screen's menu returns to LoginActivity. tryLogin drives the
 * real form and waits for its toast. assertLoggedOut checks which screen started and that the old
 * one is finishing.
 */
package ixveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.DianPuActivity;
import esri.com.lenglian.MainActivity;
import esri.com.lenglian.R;

import java.util.Map;

import mimelin.PublicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestBase {

    @Test
    public void adminLandsOnMainAndIsRememberedOnNextStart() throws Exception {
        Map<String, String> admin = newAdmin();
        Intent main = login(admin.get("LoginName"), "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The person extra is a serialized PublicBean whose ID and enterprise ID must match the
        // admin's server row.
        PublicBean person = (PublicBean) main.getSerializableExtra("person");
        assertEquals(admin.get("ID"), person.getID());
        assertEquals(admin.get("QiYeID"), person.getQiYeID());
        assertEquals(admin.get("LoginName"), main.getStringExtra("use"));

        // A fresh LoginActivity prefills the name and password of the last successful login.
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals(admin.get("LoginName"), ((EditText) again.findViewById(R.id.Login_UserName)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.Login_PWD)).getText().toString());
    }

    @Test
    public void managerAndClerkLandOnTheirShop() throws Exception {
        Map<String, String> shop = newShop(newAdmin());
        for (String code : new String[] {"2", "3"}) {
            Map<String, String> staff = staff(shop, code);
            Intent next = login(staff.get("LoginName"), "123456");
            assertEquals(DianPuActivity.class.getName(), next.getComponent().getClassName());
            // Codes 2 and 3 both get 店员 as the power extra.
            assertEquals("店员", next.getStringExtra("power"));
            assertEquals(shop.get("ID"), ((PublicBean) next.getSerializableExtra("person")).getQiYeDianPuID());
        }
    }

    @Test
    public void unapprovedAccountAndWrongPasswordStayOnLogin() throws Exception {
        // Both failures keep LoginActivity open and start no screen, so tryLogin returns null.
        assertNull(tryLogin("daishenhe", "123456", "该账号未经审核，无法登陆"));
        assertNull(tryLogin(newAdmin().get("LoginName"), "654321", "登陆失败"));
    }

    @Test
    public void logoutFromMainMenuOpensLogin() throws Exception {
        MainActivity main = start(MainActivity.class, login(newAdmin().get("LoginName"), "123456"));
        main.findViewById(R.id.btn_add_HuaXiao).performClick();
        clickMenu("退出登录");
        assertLoggedOut(main);
    }

    @Test
    public void logoutFromShopMenuOpensLogin() throws Exception {
        Map<String, String> clerk = staff(newShop(newAdmin()), "3");
        DianPuActivity shop = start(DianPuActivity.class, login(clerk.get("LoginName"), "123456"));
        shop.findViewById(R.id.DP_Add).performClick();
        clickMenu("退出登录");
        assertLoggedOut(shop);
    }

    private static Map<String, String> staff(Map<String, String> shop, String code) {
        // Unlike MainActivityTest.staff, the password here is 123456, the one login() uses below.
        return server.add("user", "LoginName=" + unique("staff"), "LoginPwd=123456", "IsEnable=1", "QuanXianDaiMa=" + code,
                "QiYeID=" + shop.get("QiYeID"), "QiYeDianPuID=" + shop.get("ID"), "Name=店员", "GongHao=B1");
    }

    /** Taps 登陆, waits for the toast and returns the screen it opened, if any. */
    private static Intent tryLogin(String name, String pwd, String toast) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.Login_UserName)).setText(name);
        ((EditText) login.findViewById(R.id.Login_PWD)).setText(pwd);
        login.findViewById(R.id.Login_DLBtn).performClick();
        waitForToast(toast);
        assertFalse(login.isFinishing());
        // Returns null when the tap started no screen.
        return shadowOf(login).getNextStartedActivity();
    }

    private static void assertLoggedOut(Activity from) {
        // Logout must both start LoginActivity and finish the screen it came from.
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
