/*
 * Tests the admin's shop list screen and supplies static helpers that the shop and staff tests
 * import. Those helpers open screens, count and build list rows past the header, read text and
 * menu titles, simulate a pull, confirm dialogs, and seed devices and staff. Each test seeds its
 * own admin and shops on the server before opening the screen. It then waits for the asynchronous
 * loads instead of assuming they are done. The tests cover the abnormal-device count, the empty
 * state, the exit confirmation, pull-to-refresh, the settings menu, and the checks that run, in
 * order, before a shop is deleted.
 */
package esri.com.lenglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ixveTix.LoginActivity;
import ixveTix.WanShanXinXiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The admin's shop list; its static helpers serve the other shop and staff tests too. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** Logs the admin in and waits until the shop list (or its empty state) has loaded. */
    static MainActivity openMain(Map<String, String> admin) throws Exception {
        final MainActivity main = start(MainActivity.class, login(admin.get("LoginName"), "123456"));
        // Loading counts as done when a data row exists or when the empty state's add button is
        // showing. Waiting only for rows would never end for an admin with no shops.
        waitFor(() -> rows(main, R.id.ZY_mListView) > 0 || main.findViewById(R.id.Add_DP).isShown());
        return main;
    }

    /** Taps row i of the shop list and opens the shop screen it starts, its device tab loaded. */
    static DianPuActivity openShop(MainActivity main, int i) throws Exception {
        ListView list = main.findViewById(R.id.ZY_mListView);
        // Item clicks use position i + 1 because position 0 is the header row that rows() leaves
        // out.
        list.performItemClick(row(list, i), i + 1, 0);
        // Robolectric only records the launch, so the shop screen is started by hand from the
        // recorded intent. The device-count text turning non-empty marks that its load has
        // arrived.
        final DianPuActivity shop = start(DianPuActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> text(shop, R.id.DianPu_SBNum).length() > 0);
        return shop;
    }

    /** Data rows of a list with XListView's header row. */
    static int rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // A list with no adapter yet counts as zero, so waitFor polls can run before the first
        // load. An adapter count of 3 gives 2 data rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    static View row(ListView list, int i) {
        // Asks the adapter for a fresh view at i + 1 rather than an on-screen child, so a row can
        // be read even when it is not laid out. Each call builds a new view.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the window's whole decor view, so any id inside the activity's layout is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The titles of the popup menu that is showing. */
    static List<String> menuTitles() {
        // Takes the latest popup window the application has shown and reads each direct child of
        // its content view, in order, as a TextView title.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** A finger pulls the list down from its top. */
    static void pull(View list) {
        // The finger goes down at y=10, moves to y=300 and lifts at y=300. This 290-pixel downward
        // drag is what pullToRefreshReloadsShops relies on to trigger a reload.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    /** Taps 确定 on the confirm dialog just shown. */
    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is checked before the tap, so a dialog other than the expected one fails
        // here instead of being confirmed.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A normal device bound to the shop, then the given fields set. */
    static Map<String, String> device(Map<String, String> shop, String... fields) {
        // The defaults describe a device with no abnormal flag, and each caller overrides only
        // what it needs. The DevID is unique per call.
        Map<String, String> d = server.add("device", "DevID=" + unique("9"), "QiYeID=" + shop.get("QiYeID"),
                "QiYeDianPuID=" + shop.get("ID"), "JiQiIsEnable=2", "switchStatus=1", "SBZXZT=2", "temperature=3.5");
        for (String f : fields) {
            // Each field is split at its first '=', so a value may itself contain '='. A field
            // such as "switchStatus=" stores an empty string.
            d.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        }
        return d;
    }

    static Map<String, String> staff(Map<String, String> shop, String code) {
        // Adds an enabled user with the given permission code, tied to the shop and its
        // enterprise. Its password, 654321, differs from the admin's 123456.
        return server.add("user", "LoginName=" + unique("dy"), "LoginPwd=654321", "IsEnable=1", "QuanXianDaiMa=" + code,
                "QiYeID=" + shop.get("QiYeID"), "QiYeDianPuID=" + shop.get("ID"), "Name=" + unique("店员"), "GongHao=G1");
    }

    @Test
    public void devicesLoadBeforeShopsAndAbnormalRuleCountsThem() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> shop = newShop(admin), calm = newShop(admin);
        // Each of these eight flags alone must mark a device as abnormal. With the SBZXZT=1 device
        // added next, 8 of the shop's 9 devices are abnormal.
        for (String flag : new String[] {"switchStatus=2", "defrost=2", "compressor=2", "light=2", "fan=2", "SBZXZT=0",
                "SBZXZT=3", "SBZXZT=4"}) {
            device(shop, flag);
        }
        device(shop, "SBZXZT=1");
        device(calm);
        device(calm, "switchStatus=", "SBZXZT="); // empty values count as normal
        MainActivity main = openMain(admin);
        // Main_YCDEV counts abnormal devices across all the admin's shops: 8 from the first shop
        // and none from calm's 2.
        assertEquals("8", text(main, R.id.Main_YCDEV));
        assertEquals("异常", text(main, R.id.Main_YCState));
        ListView list = main.findViewById(R.id.ZY_mListView);
        assertEquals(shop.get("DianPuMingCheng"), text(row(list, 0), R.id.Main_DianPuName));
        // The first-created shop is expected in row 0 with its 9 devices, and calm in row 1 with
        // 2.
        assertEquals("拥有设备:  9", text(row(list, 0), R.id.Main_DianPuDevNum));
        assertEquals("拥有设备:  2", text(row(list, 1), R.id.Main_DianPuDevNum));

        // A fresh admin whose only device is normal checks the zero case, which must read 无异常.
        Map<String, String> quiet = newAdmin();
        device(newShop(quiet));
        main = openMain(quiet);
        assertEquals("0", text(main, R.id.Main_YCDEV));
        assertEquals("无异常", text(main, R.id.Main_YCState));
    }

    @Test
    public void noShopsShowsEmptyStateAndResultOneReloads() throws Exception {
        Map<String, String> admin = newAdmin();
        final MainActivity main = openMain(admin);
        // With no shops the screen toasts 暂无数据, shows the placeholder image and hides the list.
        waitForToast("暂无数据");
        assertTrue(main.findViewById(R.id.Mian_iv).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.ZY_mListView).getVisibility());
        main.findViewById(R.id.Add_DP).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDianPuActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("添加", add.getStringExtra("xx"));

        newShop(admin);
        // Result code 1 from the add-shop screen triggers a reload, which now finds the shop
        // seeded just before it.
        shadowOf(main).receiveResult(add, 1, null);
        waitFor(() -> rows(main, R.id.ZY_mListView) == 1);
        assertTrue(main.findViewById(R.id.ZY_mListView).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.Mian_iv).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = openMain(newAdmin());
        // Back only opens the exit dialog. The activity starts finishing only after 确定 is tapped.
        press(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        confirm("是否退出应用");
        waitFor(main::isFinishing);
    }

    @Test
    public void pullToRefreshReloadsShops() throws Exception {
        Map<String, String> admin = newAdmin();
        newShop(admin);
        final MainActivity main = openMain(admin);
        // The second shop is added after the first load, so only the pull's refresh can bring the
        // count to 2.
        newShop(admin);
        pull(main.findViewById(R.id.ZY_mListView));
        waitFor(() -> rows(main, R.id.ZY_mListView) == 2);
    }

    @Test
    public void settingsMenuOffersItsFourItems() throws Exception {
        MainActivity main = openMain(newAdmin());
        main.findViewById(R.id.btn_add_HuaXiao).performClick();
        List<String> titles = menuTitles();
        assertEquals(Arrays.asList("添加店铺", "修改企业信息", "修改密码", "退出登录"), titles);
        Class<?>[] opens = {AddDianPuActivity.class, WanShanXinXiActivity.class, XiuGaiMiMa.class, LoginActivity.class};
        // The menu closes after each pick, so the button is tapped again before every item. After
        // all four picks the screen must be finishing; logoutFromMainMenuOpensLogin shows that
        // 退出登录 does this.
        for (int i = 0; i < titles.size(); i++) {
            main.findViewById(R.id.btn_add_HuaXiao).performClick();
            clickMenu(titles.get(i));
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteFromListChecksStaffThenDevicesThenDeletes() throws Exception {
        Map<String, String> admin = newAdmin();
        // Three shops: one with a clerk, one with a device and one empty. They are expected in
        // rows 0, 1 and 2.
        Map<String, String> staffed = newShop(admin), equipped = newShop(admin), empty = newShop(admin);
        staff(staffed, "3");
        device(equipped);
        final MainActivity main = openMain(admin);
        ListView list = main.findViewById(R.id.ZY_mListView);
        waitFor(() -> rows(main, R.id.ZY_mListView) == 3);
        // With service set to null, the first delete check cannot reach the service. The previous
        // value that service returns is restored in finally, so the checks below reach the server.
        String was = service(null);
        try {
            // a check that could not reach the service is no "nothing left in the shop"
            row(list, 2).findViewById(R.id.MainAdapter_remove).performClick();
            confirm("确定删除么?");
            waitForToast("获取信息失败");
        } finally {
            service(was);
        }
        // Each shop stops at a different check: the shop with a clerk at the staff check, the shop
        // with a device at the device check. Only the empty shop is deleted, leaving two rows.
        String[] toasts = {"此商铺尚有人员，无法删除", "此商铺尚有设备，无法删除", "删除成功"};
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(R.id.MainAdapter_remove).performClick();
            confirm("确定删除么?");
            waitForToast(toasts[i]);
        }
        waitFor(() -> rows(main, R.id.ZY_mListView) == 2);
        assertEquals(staffed.get("DianPuMingCheng"), text(row(list, 0), R.id.Main_DianPuName));
        assertEquals(equipped.get("DianPuMingCheng"), text(row(list, 1), R.id.Main_DianPuName));
        assertNull(server.find("shop", "ID", empty.get("ID")));
    }
}
