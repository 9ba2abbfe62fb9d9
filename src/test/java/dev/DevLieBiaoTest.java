package dev;

import static dev.DevDetailsTest.confirm;
import static dev.DevDetailsTest.device;
import static dev.DevDetailsTest.next;
import static dev.DevDetailsTest.row;
import static dev.DevDetailsTest.rows;
import static dev.DevDetailsTest.shopScreen;
import static dev.DevDetailsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevLieBiaoTest extends AppTestBase {
    private Map<String, String> shop;
    private DevLieBiao screen;
    private ListView list;

    /** DevLieBiao for a fresh shop with one device, with the person and DianPu extras of the shop screen. */
    private void open() throws Exception {
        Map<String, String> admin = newAdmin();
        shop = newShop(admin);
        device(shop, "JiQiBieMing=一号柜");
        // The intent is copied because start calls setClass on it; the copy keeps the shop
        // screen's extras without changing that screen's own intent.
        screen = start(DevLieBiao.class, new Intent(shopScreen(admin).getIntent()));
        list = rows(screen.findViewById(R.id.DY_mListView), 1);
        assertEquals("一号柜", row(list, 0, R.id.DianYuanLBAdapter_Name));
    }

    @Test
    public void listsTheShopsDevicesAndAnAddedDeviceShowsAfterResult1() throws Exception {
        open();
        screen.findViewById(R.id.btn_add_HuaXiao).performClick();
        Intent addIntent = next(screen, AddorEditDev.class);
        AddorEditDev add = start(AddorEditDev.class, addIntent);
        Map<String, String> dev = server.add("device", "DevID=" + unique("9"), "JiQiIsEnable=0", "JiQiBianMa=LL-N");
        type(add, R.id.AddDev_ID, dev.get("DevID"));
        type(add, R.id.AddDev_Name, "二号柜");
        add.findViewById(R.id.AddDev_Btn).performClick();
        waitFor(add::isFinishing);
        // Robolectric does not return the form's result by itself. receiveResult passes the form's
        // code and intent to the list screen, and the assert below expects that to add the second
        // row.
        shadowOf(screen).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("二号柜", row(rows(list, 2), 1, R.id.DianYuanLBAdapter_Name));
        // A volume key must leave the screen open. Only the title back button closes it, and that
        // leaves result code 1.
        press(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_title_back).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void removeAfterConfirmUnbindsAndReloads() throws Exception {
        open();
        Map<String, String> dev = server.find("device", "QiYeDianPuID", shop.get("ID"));
        // A second device is added before the remove, so "留下" can only appear in the first row
        // after a reload.
        device(shop, "JiQiBieMing=留下");
        list.getAdapter().getView(1, null, list).findViewById(R.id.DianYuanLBAdapter_remove).performClick();
        confirm();
        waitFor(() -> dev.get("QiYeDianPuID").isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0, R.id.DianYuanLBAdapter_Name).equals("留下"));
    }
}
