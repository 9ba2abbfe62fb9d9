/*
 * Tests AddDianZhanOrDianYuan, the screen that adds, edits and deletes a shop's staff, opened from
 * the staff tab of an admin's DianPuActivity. staffTab opens that tab and waits for either rows or
 * a toast, since an empty staff list ends with the 暂无数据 toast instead of rows. finishInto checks
 * that a save or delete ended with the success toast and result code 11. It then delivers that
 * code to the shop screen, which is expected to reload. The first test walks through the add
 * form's required fields and then logs in as the new manager. The second edits a clerk, checks the
 * password was kept, and then deletes the clerk.
 */
package esri.com.lenglian;

import static esri.com.lenglian.MainActivityTest.confirm;
import static esri.com.lenglian.MainActivityTest.openMain;
import static esri.com.lenglian.MainActivityTest.openShop;
import static esri.com.lenglian.MainActivityTest.row;
import static esri.com.lenglian.MainActivityTest.rows;
import static esri.com.lenglian.MainActivityTest.staff;
import static esri.com.lenglian.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import mimelin.PublicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDianZhanOrDianYuanTest extends AppTestBase {

    /** The admin's shop screen with its staff tab loaded. */
    private static DianPuActivity staffTab(Map<String, String> admin) throws Exception {
        final DianPuActivity dp = openShop(openMain(admin), 0);
        ShadowToast.reset();
        dp.findViewById(R.id.DianPu_YGBtn).performClick();
        // The first test's shop has no staff yet, so waiting for rows alone would time out; the
        // toast also ends the wait.
        waitFor(() -> rows(dp, R.id.DP_mListView) > 0 || ShadowToast.getTextOfLatestToast() != null);
        return dp;
    }

    /** Saves or deletes on the staff screen and hands its result 11 back to the shop screen. */
    private static void finishInto(DianPuActivity dp, Intent in, AddDianZhanOrDianYuan screen) throws Exception {
        // The staff screen closes after its server call returns, so the test waits for finishing
        // before reading the toast and the result code.
        waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(screen).getResultCode());
        // Robolectric does not deliver the result by itself, so code 11 is handed to the shop
        // screen here.
        shadowOf(dp).receiveResult(in, 11, null);
    }

    @Test
    public void addManagerChecksFormRegistersAndManagerLogsInToTheShop() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> shop = newShop(admin);
        final DianPuActivity dp = staffTab(admin);
        dp.findViewById(R.id.DP_Add).performClick();
        clickMenu("添加店长");
        Intent in = shadowOf(dp).getNextStartedActivity();
        AddDianZhanOrDianYuan add = start(AddDianZhanOrDianYuan.class, in);
        assertEquals("添加店长", text(add, R.id.tv_Maintitle));
        String login = unique("dz");
        int[] fields = {R.id.AddUser_Name, R.id.AddUser_GongHao, R.id.AddUser_UserName, R.id.AddUser_Pwd};
        String[] values = {"赵店长", "D01", login, "abc123"};
        String[] toasts = {"姓名不能为空", "工号不能为空", "账号不能为空", "密码不能为空"};
        // Each pass taps with field i still empty and expects toast i, then fills that field. So
        // the fields are checked in the order name, staff number, account, password.
        for (int i = 0; i < fields.length; i++) {
            add.findViewById(R.id.AddUser_Btn).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        // With all four fields filled, the fifth tap saves.
        add.findViewById(R.id.AddUser_Btn).performClick();
        finishInto(dp, in, add);
        waitFor(() -> rows(dp, R.id.DP_mListView) == 1);
        assertEquals("赵店长", text(row((ListView) dp.findViewById(R.id.DP_mListView), 0), R.id.DPAdapter_Name));

        Intent home = login(login, "abc123");
        // Signing in as the new manager gives power 店员 and QuanXianDaiMa "2". The login opens
        // DianPuActivity directly, showing the manager's own shop.
        assertEquals("店员", home.getStringExtra("power"));
        assertEquals("2", ((PublicBean) home.getSerializableExtra("person")).getQuanXianDaiMa());
        final DianPuActivity own = start(DianPuActivity.class, home);
        waitFor(() -> text(own, R.id.DP_Title).equals(shop.get("DianPuMingCheng")));
    }

    @Test
    public void staffDetailEditsKeepingPasswordThenDeletes() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> clerk = staff(newShop(admin), "2");
        final DianPuActivity dp = staffTab(admin);
        ListView list = dp.findViewById(R.id.DP_mListView);
        // Clicking a row opens the same screen as a read-only detail view. Its title is the
        // person's name, and the save button stays hidden.
        list.performItemClick(row(list, 0), 1, 0);
        Intent in = shadowOf(dp).getNextStartedActivity();
        AddDianZhanOrDianYuan detail = start(AddDianZhanOrDianYuan.class, in);
        assertEquals(clerk.get("Name"), text(detail, R.id.tv_Maintitle));
        assertEquals(View.GONE, detail.findViewById(R.id.AddUser_Btn).getVisibility());
        // The first header tap enters edit mode and relabels the button 保存. The second tap saves
        // after a confirmation.
        detail.findViewById(R.id.btn_add_HuaXiao).performClick();
        assertEquals("保存", text(detail, R.id.btn_add_HuaXiao));
        ((EditText) detail.findViewById(R.id.AddUser_Name)).setText("钱店长");
        detail.findViewById(R.id.btn_add_HuaXiao).performClick();
        confirm("确定修改么");
        finishInto(dp, in, detail);
        assertEquals("钱店长", clerk.get("Name"));
        // Only the name was changed, so the clerk's password must still be 654321.
        assertEquals("654321", clerk.get("LoginPwd"));
        waitFor(() -> rows(dp, R.id.DP_mListView) == 1 && text(row(list, 0), R.id.DPAdapter_Name).equals("钱店长"));

        list.performItemClick(row(list, 0), 1, 0);
        in = shadowOf(dp).getNextStartedActivity();
        detail = start(AddDianZhanOrDianYuan.class, in);
        // Edit mode is entered again so that AddUser_Btn can be used; here it asks to delete the
        // person.
        detail.findViewById(R.id.btn_add_HuaXiao).performClick();
        detail.findViewById(R.id.AddUser_Btn).performClick();
        confirm("确定删除么?");
        finishInto(dp, in, detail);
        assertNull(server.find("user", "ID", clerk.get("ID")));
        // With the only staff member gone, the reloaded tab shows the 暂无数据 toast and no rows.
        waitForToast("暂无数据");
        assertEquals(0, rows(dp, R.id.DP_mListView));
    }
}
