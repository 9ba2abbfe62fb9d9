package esri.com.lenglian;

import static esri.com.lenglian.MainActivityTest.confirm;
import static esri.com.lenglian.MainActivityTest.openMain;
import static esri.com.lenglian.MainActivityTest.openShop;
import static esri.com.lenglian.MainActivityTest.rows;
import static esri.com.lenglian.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDianPuActivityTest extends AppTestBase {

    /**
     * All four fields are set on each call, so a later call also empties any field an earlier call
     * filled.
     */
    private static void type(AddDianPuActivity form, String name, String contact, String tel, String address) {
        ((EditText) form.findViewById(R.id.AddDP_Name)).setText(name);
        ((EditText) form.findViewById(R.id.AddDP_LXR)).setText(contact);
        ((EditText) form.findViewById(R.id.AddDP_TEL)).setText(tel);
        ((EditText) form.findViewById(R.id.AddDP_Address)).setText(address);
    }

    /** Taps the form's button and returns the toast it shows. */
    private static String submit(AddDianPuActivity form) {
        // Without the reset, a tap that shows no toast would return the previous tap's text.
        ShadowToast.reset();
        form.findViewById(R.id.AddDP_Btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shopFormChecksEachFieldInTurnAndThePhoneFormats() throws Exception {
        MainActivity main = openMain(newAdmin());
        main.findViewById(R.id.Add_DP).performClick();
        AddDianPuActivity form = start(AddDianPuActivity.class, shadowOf(main).getNextStartedActivity());
        // With every field empty, the name is the first field checked.
        assertEquals("店铺名称不能为空", submit(form));
        type(form, "店", "", "", "");
        assertEquals("店铺联系人不能为空", submit(form));
        type(form, "店", "人", "", "");
        assertEquals("店铺联系人电话不能为空", submit(form));
        // The phone check rejects letters, six digits, and an 11-digit number starting with 12.
        // The 11-digit number 13800000000 passes.
        for (String bad : new String[] {"abc", "123456", "12345678901"}) {
            type(form, "店", "人", bad, "");
            assertEquals(bad, "请输入正确的联系方式", submit(form));
        }
        // Each of these forms passes the phone check and moves on to the address check: an
        // 11-digit mobile number, area code plus hyphen with 7 or 8 digits, 8 digits plus a
        // hyphenated extension, and a bare 7 digits.
        for (String good : new String[] {"13800000000", "021-1234567", "010-12345678", "12345678-123", "1234567"}) {
            type(form, "店", "人", good, "");
            assertEquals(good, "店铺地址不能为空", submit(form));
        }
        type(form, "店", "人", "13800000000", "路");
        // The enabled choice is checked last, and no failed check closes the form.
        assertEquals("请选择是否可用", submit(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void addFromMenuSavesShopAndListReloads() throws Exception {
        Map<String, String> admin = newAdmin();
        final MainActivity main = openMain(admin);
        main.findViewById(R.id.btn_add_HuaXiao).performClick();
        // On the main screen, adding a shop goes through the header button's popup menu.
        clickMenu("添加店铺");
        Intent in = shadowOf(main).getNextStartedActivity();
        final AddDianPuActivity form = start(AddDianPuActivity.class, in);
        String name = unique("新店");
        type(form, name, "王五", "13712345678", "中山路3号");
        ((RadioButton) form.findViewById(R.id.AddDP_yes)).setChecked(true);
        form.findViewById(R.id.AddDP_Btn).performClick();
        waitFor(form::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(form).getResultCode());
        Map<String, String> saved = server.find("shop", "DianPuMingCheng", name);
        assertEquals(admin.get("QiYeID"), saved.get("QiYeID"));
        assertEquals("1", saved.get("IsEnable"));

        // The add form's result code 1 is passed back by hand. The main list should then reload to
        // this fresh admin's one shop.
        shadowOf(main).receiveResult(in, 1, null);
        waitFor(() -> rows(main, R.id.ZY_mListView) == 1);
    }

    @Test
    public void editFromShopMenuLoadsSavesAndHeaderShowsIt() throws Exception {
        Map<String, String> admin = newAdmin();
        final Map<String, String> shop = newShop(admin);
        final DianPuActivity dp = openShop(openMain(admin), 0);
        dp.findViewById(R.id.DP_Add).performClick();
        clickMenu("修改店铺");
        Intent in = shadowOf(dp).getNextStartedActivity();
        final AddDianPuActivity form = start(AddDianPuActivity.class, in);
        // The edit form fills its fields after opening, so the test waits for the name field
        // before reading the others.
        waitFor(() -> text(form, R.id.AddDP_Name).equals(shop.get("DianPuMingCheng")));
        assertEquals("李四", text(form, R.id.AddDP_LXR));
        assertTrue(((RadioButton) form.findViewById(R.id.AddDP_yes)).isChecked());
        final String name = unique("改名");
        type(form, name, "李四", "021-7654321", "天河路2号");
        form.findViewById(R.id.AddDP_Btn).performClick();
        // Unlike adding, saving an edit asks for confirmation first.
        confirm("确定修改么?");
        waitFor(form::isFinishing);
        assertEquals(10, shadowOf(form).getResultCode());
        assertEquals(name, shop.get("DianPuMingCheng"));

        shadowOf(dp).receiveResult(in, 10, null);
        waitFor(() -> text(dp, R.id.DP_Title).equals(name));
        // The shop header shows the new phone number behind its label once it has reloaded.
        assertEquals("联系电话: 021-7654321", text(dp, R.id.DianPu_DZTel));
    }
}
