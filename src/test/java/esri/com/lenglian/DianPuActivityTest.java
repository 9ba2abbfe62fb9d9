package esri.com.lenglian;

import static esri.com.lenglian.MainActivityTest.confirm;
import static esri.com.lenglian.MainActivityTest.device;
import static esri.com.lenglian.MainActivityTest.menuTitles;
import static esri.com.lenglian.MainActivityTest.openMain;
import static esri.com.lenglian.MainActivityTest.openShop;
import static esri.com.lenglian.MainActivityTest.pull;
import static esri.com.lenglian.MainActivityTest.row;
import static esri.com.lenglian.MainActivityTest.rows;
import static esri.com.lenglian.MainActivityTest.staff;
import static esri.com.lenglian.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaLia.get_DevLBForDianPuID;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DianPuActivityTest extends AppTestBase {

    /**
     * The total, abnormal and online counts are compared as a single list, so a failure message
     * shows all three values at once.
     */
    private static void assertCounts(DianPuActivity dp, String total, String abnormal, String online) {
        assertEquals(Arrays.asList(total, abnormal, online), Arrays.asList(text(dp, R.id.DianPu_SBNum),
                text(dp, R.id.DianPu_YCNum), text(dp, R.id.DianPu_ZXNum)));
    }

    @Test
    public void adminOpensShopFromRowWithHeaderDeviceAndStaffTabs() throws Exception {
        Map<String, String> admin = newAdmin();
        final Map<String, String> shop = newShop(admin);
        device(shop);
        // Two devices, one with fan=2, give 2 in total and 1 abnormal.
        device(shop, "fan=2");
        Map<String, String> manager = staff(shop, "2");
        final DianPuActivity dp = openShop(openMain(admin), 0);
        assertEquals("管理员", dp.getIntent().getStringExtra("power"));
        assertEquals(shop.get("DianPuMingCheng"), text(dp, R.id.DP_Title));
        assertEquals("联系人: 李四", text(dp, R.id.DianPu_DZName));
        assertEquals("联系电话: 13900000000", text(dp, R.id.DianPu_DZTel));
        assertEquals("服务地址: 天河路2号", text(dp, R.id.DianPu_DZAdress));
        assertCounts(dp, "2", "1", "1");
        final ListView list = dp.findViewById(R.id.DP_mListView);
        assertEquals("3.5℃", text(row(list, 0), R.id.DPAdapter_State));
        assertEquals("设备异常", text(row(list, 1), R.id.DPAdapter_State));

        // Adding a device with SBZXZT=4 should raise the total to 3 and the abnormal count to 2
        // after the pull, while the online count stays at 1.
        device(shop, "SBZXZT=4");
        pull(list);
        waitFor(() -> rows(dp, R.id.DP_mListView) == 3);
        assertCounts(dp, "3", "2", "1");

        // The staff tab replaces the device rows in the same list view. The manager added above is
        // its only row until a code 3 member is added and the list is pulled again.
        dp.findViewById(R.id.DianPu_YGBtn).performClick();
        waitFor(() -> rows(dp, R.id.DP_mListView) == 1);
        assertEquals(manager.get("Name"), text(row(list, 0), R.id.DPAdapter_Name));
        staff(shop, "3");
        pull(list);
        waitFor(() -> rows(dp, R.id.DP_mListView) == 2);

        // A volume key must not close the screen. The admin's header menu then offers four items,
        // including deleting the shop.
        press(dp, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(dp.isFinishing());
        dp.findViewById(R.id.DP_Add).performClick();
        assertEquals(Arrays.asList("添加店长", "添加设备", "修改店铺", "删除店铺"), menuTitles());
    }

    @Test
    public void managerAndClerkLogInToTheirOwnShop() throws Exception {
        final Map<String, String> shop = newShop(newAdmin());
        device(shop);
        device(shop, "SBZXZT=0");
        // Staff codes 2 and 3 both log in with power 店员. Each lands on the shop screen for this
        // shop, with two device rows.
        for (String code : new String[] {"2", "3"}) {
            Intent in = login(staff(shop, code).get("LoginName"), "654321");
            assertEquals("店员", in.getStringExtra("power"));
            final DianPuActivity dp = start(DianPuActivity.class, in);
            waitFor(() -> rows(dp, R.id.DP_mListView) == 2);
            assertEquals(shop.get("DianPuMingCheng"), text(dp, R.id.DP_Title));
            assertCounts(dp, "2", "1", "1");
            // Staff get no back arrow, and their menu has 修改密码 and 退出登录 where the admin's has 添加店长
            // and 删除店铺.
            assertEquals(View.INVISIBLE, dp.findViewById(R.id.DP_Back).getVisibility());
            dp.findViewById(R.id.DP_Add).performClick();
            assertEquals(Arrays.asList("添加设备", "修改店铺", "修改密码", "退出登录"), menuTitles());
            // For staff, the back key does not close the screen at once. It asks whether to leave,
            // and only confirming finishes the screen.
            press(dp, KeyEvent.KEYCODE_BACK);
            assertFalse(dp.isFinishing());
            confirm("是否退出应用");
            waitFor(dp::isFinishing);
        }
    }

    @Test
    public void shopLookupReturnsTheAnswerOnceItIsIn() throws Exception {
        Map<String, String> shop = newShop(newAdmin());
        DianPuActivity dp = start(DianPuActivity.class, login(staff(shop, "2").get("LoginName"), "654321"));
        // get_DevLb is called on the test thread and its return value is compared directly. It is
        // expected to return "1" for this shop's ID and "0" for the ID "0".
        assertEquals("1", new get_DevLBForDianPuID(dp, shop.get("ID")).get_DevLb());
        assertEquals("0", new get_DevLBForDianPuID(dp, "0").get_DevLb());
    }

    @Test
    public void adminDeletesShopFromMenuAndListReloads() throws Exception {
        Map<String, String> admin = newAdmin();
        // Two shops are created so the list still has a row after the delete. Row 0 is expected to
        // be the shop that gets deleted.
        Map<String, String> shop = newShop(admin), kept = newShop(admin);
        final MainActivity main = openMain(admin);
        DianPuActivity dp = openShop(main, 0);
        dp.findViewById(R.id.DP_Add).performClick();
        clickMenu("删除店铺");
        confirm("确定删除么?");
        waitForToast("删除成功");
        assertTrue(dp.isFinishing());
        assertEquals(1, shadowOf(dp).getResultCode());
        assertNull(server.find("shop", "ID", shop.get("ID")));

        // Handing code 1 back to the main screen makes it reload, and only the kept shop is left.
        shadowOf(main).receiveResult(dp.getIntent(), 1, null);
        waitFor(() -> rows(main, R.id.ZY_mListView) == 1);
        assertEquals(kept.get("DianPuMingCheng"), text(row((ListView) main.findViewById(R.id.ZY_mListView), 0),
                R.id.Main_DianPuName));
    }
}
