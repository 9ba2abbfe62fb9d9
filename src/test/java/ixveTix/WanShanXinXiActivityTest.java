/*
 * Tests the enterprise details screen in two modes: completing a new account's enterprise and
 * editing an existing one from the main menu. Completion walks the region tree screen, the agent
 * picker and the phone check before saving, after which the account can log in. Editing first
 * waits for the stored details and agent name to load. It then saves after a confirm dialog, and
 * the screen is reopened to read the values back. Helpers find the showing dialog, fill the four
 * text fields and read a field's text.
 */
package ixveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.MainActivity;
import esri.com.lenglian.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WanShanXinXiActivityTest extends AppTestBase {

    @Test
    public void completedEnterpriseLetsTheAccountLogIn() throws Exception {
        // a self-registered account, as UserReg leaves it: admin code, no enterprise, not enabled
        Map<String, String> user = server.add("user", "LoginName=" + unique("wsxx"), "LoginPwd=123456", "IsEnable=0",
                "QuanXianDaiMa=1", "Name=王五", "GongHao=C1");
        // opened with the extras the login dialog's 确定 puts (ZhuCeActivityTest follows that tap)
        WanShanXinXiActivity ws = start(WanShanXinXiActivity.class,
                new Intent().putExtra("personID", user.get("ID")).putExtra("xx", "完善"));
        // The address field starts CompanyAddressActivity for a result. That screen is then
        // started by hand from the recorded intent.
        ws.findViewById(R.id.WanShanXinXi_CompanyAddress).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ws).getNextStartedActivityForResult();
        CompanyAddressActivity caa = start(CompanyAddressActivity.class, pick.intent);
        // The tree grows as parents are tapped: 2 rows, then 4 once the first province opens, then
        // 6. Tapping the leaf finishes the screen.
        ListView tree = caa.findViewById(R.id.DQ_listView);
        tapWhenShown(tree, 2, 0);   // 广东省, 浙江省: the provinces
        tapWhenShown(tree, 4, 1);   // 广州市 under 广东省
        tapWhenShown(tree, 6, 2);   // 天河区 under 广州市
        assertTrue(caa.isFinishing());
        assertEquals(1, shadowOf(caa).getResultCode());
        assertEquals("广东省-广州市-天河区", shadowOf(caa).getResultIntent().getStringExtra("node_name"));
        // Feeding result code 1 and the tree's intent back to the screen fills the address field
        // with the joined path.
        shadowOf(ws).receiveResult(pick.intent, 1, shadowOf(caa).getResultIntent());
        assertEquals("广东省-广州市-天河区", text(ws, R.id.WanShanXinXi_CompanyAddress));

        // The agent picker is recognised as a showing dialog with a list view. It must have one
        // item for each agent row on the server.
        ws.findViewById(R.id.WanShanXinXi_DLS).performClick();
        final AlertDialog[] agents = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                agents[0] = shown(null);
                return agents[0] != null;
            }
        });
        assertEquals(server.rows("agent").size(), agents[0].getListView().getAdapter().getCount());
        shadowOf(agents[0]).clickOnItem(0);
        // Item 0 is expected to be agent 1001. Its name fills the field, and its ID is saved below
        // as DLSID.
        assertEquals(server.find("agent", "ID", "1001").get("DLSMingChen"), text(ws, R.id.WanShanXinXi_DLS));

        fill(ws, "完善冷链有限公司", "天河路1号", "王五", "12345");
        ws.findViewById(R.id.WanShanXinXi_Btn).performClick();
        // 12345 fails the phone check even with every other field filled.
        assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
        fill(ws, "完善冷链有限公司", "天河路1号", "王五", "13812345678");
        ws.findViewById(R.id.WanShanXinXi_Btn).performClick();
        waitForToast("完善成功");
        assertTrue(ws.isFinishing());
        Map<String, String> qy = server.find("enterprise", "QYID", user.get("QiYeID"));
        // The three saved values are joined with | so one assertion shows them all on failure.
        assertEquals("完善冷链有限公司|广东省-广州市-天河区|1001", qy.get("QYMingCheng") + "|" + qy.get("QYDiZhi") + "|" + qy.get("DLSID"));
        // Once the enterprise is complete, this account, seeded with IsEnable=0, must reach
        // MainActivity.
        assertEquals(MainActivity.class.getName(), login(user.get("LoginName"), "123456").getComponent().getClassName());
    }

    @Test
    public void phoneMustBeMobileLandlineOrExtension() throws Exception {
        WanShanXinXiActivity ws = start(WanShanXinXiActivity.class,
                new Intent().putExtra("personID", "1").putExtra("xx", "完善"));
        ws.findViewById(R.id.WanShanXinXi_CompanyAddress).performClick();
        // The address result is fed in directly, without the tree screen, so the agent check is
        // the next one a valid phone reaches.
        shadowOf(ws).receiveResult(shadowOf(ws).getNextStartedActivity(), 1,
                new Intent().putExtra("node_name", "广东省-广州市-天河区").putExtra("name_id", "440106"));
        // a number that passes the format check stops at the next check, the agent
        String[] good = {"13812345678", "0755-12345678", "010-12345678", "6234567", "12345678-123"};
        String[] bad = {"12345", "623456", "23812345678", "1381234567a", "0755-1234"};
        // Good numbers pass the format and stop at 代理商不能为空. Bad ones stop at 请输入正确的联系方式:
        // 23812345678 has 11 digits but starts with 2, and 623456 has only 6. The phone is the
        // assertion message, so a failure names it.
        for (String[] phones : new String[][] {good, bad}) {
            for (String phone : phones) {
                fill(ws, "企业", "天河路1号", "王五", phone);
                ws.findViewById(R.id.WanShanXinXi_Btn).performClick();
                assertEquals(phone, phones == good ? "代理商不能为空" : "请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void editFromMainMenuIsFilledSavedAndReadBack() throws Exception {
        Map<String, String> admin = newAdmin();
        MainActivity main = start(MainActivity.class, login(admin.get("LoginName"), "123456"));
        main.findViewById(R.id.btn_add_HuaXiao).performClick();
        clickMenu("修改企业信息");
        Intent edit = shadowOf(main).getNextStartedActivity();
        WanShanXinXiActivity ws = loaded(edit);
        Map<String, String> qy = server.find("enterprise", "QYID", admin.get("QiYeID"));
        // The edit screen must prefill the seeded enterprise's name, region, street, contact and
        // phone.
        assertEquals(qy.get("QYMingCheng") + "|广东省-广州市-天河区|体育西路1号|张三|13800000000",
                text(ws, R.id.WanShanXinXi_CompanyName) + "|" + text(ws, R.id.WanShanXinXi_CompanyAddress) + "|"
                        + text(ws, R.id.WanShanXinXi_CompanyAddress1) + "|" + text(ws, R.id.WanShanXinXi_LXR) + "|"
                        + text(ws, R.id.WanShanXinXi_Tel));

        fill(ws, qy.get("QYMingCheng"), "体育东路9号", "赵六", "0755-87654321");
        ws.findViewById(R.id.WanShanXinXi_Btn).performClick();
        // Editing asks 确认修改么 before it saves.
        shown("确认修改么").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("修改成功");
        assertTrue(ws.isFinishing());
        // The agent 1001 and IsEnable 1 are expected to come through the edit unchanged.
        assertEquals("体育东路9号|赵六|0755-87654321|1001|1",
                qy.get("QYDiZhi1") + "|" + qy.get("QYLianXiRen") + "|" + qy.get("QYTel") + "|" + qy.get("DLSID") + "|" + qy.get("IsEnable"));
        // Reopening with the same intent loads from the server again, so the new street and
        // contact must show.
        ws = loaded(edit);
        assertEquals("体育东路9号|赵六", text(ws, R.id.WanShanXinXi_CompanyAddress1) + "|" + text(ws, R.id.WanShanXinXi_LXR));
    }

    /** The edit screen once QiYeGetObject and the agent name have loaded. */
    private static WanShanXinXiActivity loaded(Intent edit) throws Exception {
        final WanShanXinXiActivity ws = start(WanShanXinXiActivity.class, edit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The load is taken as done when the agent field shows agent 1001's name.
                return text(ws, R.id.WanShanXinXi_DLS).equals(server.find("agent", "ID", "1001").get("DLSMingChen"));
            }
        });
        return ws;
    }

    /** Waits until the tree shows count rows, then taps the row at position. */
    private static void tapWhenShown(final ListView tree, final int count, int position) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null adapter means the tree's first load has not arrived yet.
                return tree.getAdapter() != null && tree.getAdapter().getCount() == count;
            }
        });
        // The position is also passed as the id. Idling afterwards lets the tap's effects run
        // before the next wait.
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing alert dialog with this message, or with a pick list when message is null. */
    private static AlertDialog shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A null message picks the first showing dialog that has a list view. Otherwise the
            // dialog's message must equal the given text exactly.
            if (d instanceof AlertDialog && d.isShowing() && (message == null ? ((AlertDialog) d).getListView() != null
                    : message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void fill(WanShanXinXiActivity ws, String name, String address1, String contact, String tel) {
        ((TextView) ws.findViewById(R.id.WanShanXinXi_CompanyName)).setText(name);
        ((TextView) ws.findViewById(R.id.WanShanXinXi_CompanyAddress1)).setText(address1);
        ((TextView) ws.findViewById(R.id.WanShanXinXi_LXR)).setText(contact);
        ((TextView) ws.findViewById(R.id.WanShanXinXi_Tel)).setText(tel);
    }

    private static String text(WanShanXinXiActivity ws, int id) {
        return ((TextView) ws.findViewById(id)).getText().toString();
    }
}
