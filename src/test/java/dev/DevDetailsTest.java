/*
 * Tests the device details screen and holds static helpers that the other device tests import. The
 * helpers create a server device and open screens along the app's own path: login, main list, shop
 * list, then details. They also read list rows under a header and press dialog buttons. The tests
 * cover the status display, renaming, deleting, the menu refusals based on type and lock state,
 * and the AES hex sent for a device id.
 */
package dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.DianPuActivity;
import esri.com.lenglian.MainActivity;
import esri.com.lenglian.R;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mimelin.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevDetailsTest extends AppTestBase {

    /** A normal type A device of the shop; later "Field=value" pairs win. */
    static Map<String, String> device(Map<String, String> shop, String... fields) {
        // Other tests rely on these defaults: alias 冷柜, type A, tempControl 4, and limits 8 and 0.
        List<String> f = new ArrayList<>(Arrays.asList("DevID=" + unique("9"), "QiYeID=" + shop.get("QiYeID"),
                "QiYeDianPuID=" + shop.get("ID"), "JiQiIsEnable=2", "SheBeiLeiXing=A", "SBZXZT=2", "switchStatus=1",
                "defrost=0", "compressor=1", "light=1", "fan=1", "temperature=3.5", "tempControl=4", "temUpLimit=8",
                "temLowLimit=0", "defrostDuration=20", "defrostInterval=6", "JiQiBianMa=LL-T", "JiQiBieMing=冷柜"));
        f.addAll(Arrays.asList(fields));
        // The returned map is the server's row, so tests read server-side changes from it.
        return server.add("device", f.toArray(new String[0]));
    }

    /** The admin's shop screen, opened from MainActivity's shop row. */
    static DianPuActivity shopScreen(Map<String, String> admin) throws Exception {
        MainActivity main = start(MainActivity.class, login(admin.get("LoginName"), "123456"));
        // Position 1 is the first row under the header.
        rows(main.findViewById(R.id.ZY_mListView), 1).performItemClick(null, 1, 0);
        return start(DianPuActivity.class, next(main, DianPuActivity.class));
    }

    /** Waits for the list to show n rows under its header. */
    static ListView rows(ListView list, int n) throws Exception {
        // The adapter counts the header row too, so n data rows give n + 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);
        return list;
    }

    /** The intent the activity started last, checked to open cls. */
    static Intent next(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the last started activity is not the expected class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** DevDetails from the shop's only device row, once deviceStatus has filled it. */
    static DevDetails details(DianPuActivity shop, String alias) throws Exception {
        rows(shop.findViewById(R.id.DP_mListView), 1).performItemClick(null, 1, 0);
        DevDetails details = start(DevDetails.class, next(shop, DevDetails.class));
        // The title is filled only after the status reply arrives.
        waitFor(() -> text(details, R.id.tv_Maintitle).equals(alias));
        return details;
    }

    static void menu(Activity screen, String item) {
        screen.findViewById(R.id.btn_add_HuaXiao).performClick();
        clickMenu(item);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** The text of view id in data row i (0-based) as the list draws it. */
    static String row(ListView list, int i, int id) {
        // The adapter's position is i + 1 to skip the header. A null convertView makes the adapter
        // build a fresh row.
        return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shopRowOpensDetailsFromDeviceStatus() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        device(shop, "JiQiBieMing=一号柜", "SheBeiLeiXing=B", "SBZXZT=3", "temperature=12.5");
        DevDetails details = details(shopScreen(admin), "一号柜");
        // The temperature is shown with ℃ appended.
        assertEquals("12.5℃", text(details, R.id.DEVDetails_GN));
        // SBZXZT=3 shows the upper-limit alarm text.
        assertEquals("设备温度上限报警", text(details, R.id.DEVDetails_SBZXZT));
        assertEquals("LL-T", text(details, R.id.DEVDetails_JQBM));
        assertEquals("B", text(details, R.id.DEVDetails_SBtype));
        // A key other than back leaves the screen open.
        press(details, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(details.isFinishing());
    }

    @Test
    public void renameSendsAliasAndDetailsShowItAfterResult1() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        Map<String, String> dev = device(shop);
        DevDetails details = details(shopScreen(admin), "冷柜");
        menu(details, "修改设备信息");
        Intent editIntent = next(details, AddorEditDev.class);
        AddorEditDev edit = start(AddorEditDev.class, editIntent);
        assertEquals("冷柜", text(edit, R.id.AddDev_Name));
        type(edit, R.id.AddDev_Name, "二号柜");
        edit.findViewById(R.id.AddDev_Btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals(1, shadowOf(edit).getResultCode());
        // The new alias reached the server before the screen closed.
        assertEquals("二号柜", dev.get("JiQiBieMing"));
        // Result 1 makes details reload and show the new alias.
        shadowOf(details).receiveResult(editIntent, 1, shadowOf(edit).getResultIntent());
        waitFor(() -> text(details, R.id.tv_Maintitle).equals("二号柜"));
    }

    @Test
    public void deleteAfterConfirmLeavesTheShopList() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        Map<String, String> dev = device(shop);
        DianPuActivity dp = shopScreen(admin);
        DevDetails details = details(dp, "冷柜");
        // A second device, so the reloaded shop list still has one row to check.
        device(shop, "JiQiBieMing=留下");
        menu(details, "删除设备");
        confirm();
        waitFor(details::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Deleting unbinds the device by emptying its shop id.
        assertEquals("", dev.get("QiYeDianPuID"));
        // Details' own result code is forwarded so the shop screen reloads.
        shadowOf(dp).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        assertEquals("留下", row(rows(dp.findViewById(R.id.DP_mListView), 1), 0, R.id.DPAdapter_Name));
    }

    @Test
    public void menuRefusesWhatTheDeviceDoesNotAllow() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        device(shop, "SheBeiLeiXing=C");
        DevDetails details = details(shopScreen(admin), "冷柜");
        // Type C is refused before any screen opens.
        menu(details, "设备设定");
        assertEquals("C类设备无法控制", ShadowToast.getTextOfLatestToast());
        menu(details, "修改设备信息");
        Intent edit = next(details, AddorEditDev.class);
        // Locks the device on the server. Result 1 then reloads details, which shows the lock.
        server.find("device", "QiYeDianPuID", shop.get("ID")).put("JiQiIsEnable", "1");
        shadowOf(details).receiveResult(edit, 1, null);
        waitFor(() -> text(details, R.id.DEVDetails_JQSD).equals("锁定"));
        menu(details, "设备设定");
        // Once locked, both menu items are refused.
        assertEquals("此设备不允许控制", ShadowToast.getTextOfLatestToast());
        menu(details, "修改设备信息");
        assertEquals("此设备信息不允许修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devIdGoesAsTheAesHexTheStandInDecryptsUnderTheJdksOwnCrypto() {
        // Robolectric registers BouncyCastle, which takes an AES key of any name; the JDK's own AES wants "AES".
        List<Provider> providers = Arrays.asList(Security.getProviders());
        // The provider list is taken before removal, so the old position of BC is still known.
        Provider bc = Security.getProvider("BC");
        Security.removeProvider("BC");
        try {
            // A fixed expected hex for a fixed id ties DevDetails' output to what the server
            // decrypts.
            assertEquals("4de19dd0258f68b6ca4ff256b1436764", DevDetails.encrypt(Path.get_AESKey(), "00001033"));
            // Both screens must produce the same ciphertext for the same text.
            assertEquals(DevDetails.encrypt(Path.get_AESKey(), "00001033,tempControl,5"),
                    ControllDevActivity.encrypt(Path.get_AESKey(), "00001033,tempControl,5"));
        } finally {
            if (bc != null) {
                // indexOf is 0-based and insertProviderAt takes a 1-based position, so + 1 puts BC
                // back where it was.
                Security.insertProviderAt(bc, providers.indexOf(bc) + 1);
            }
        }
    }
}
