/*
 * Exercises the device control screen, reached from the details menu of a new type A device. Each
 * setting is set by tapping its row, typing or picking in the dialog, and confirming the alert.
 * The test then waits for the reloaded status to show the value and reads the server's row. It
 * also checks that the upper and lower limits are compared locally before anything is sent.
 */
package dev;

import static dev.DevDetailsTest.confirm;
import static dev.DevDetailsTest.details;
import static dev.DevDetailsTest.device;
import static dev.DevDetailsTest.menu;
import static dev.DevDetailsTest.next;
import static dev.DevDetailsTest.shopScreen;
import static dev.DevDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllDevActivityTest extends AppTestBase {
    private Map<String, String> dev;
    private ControllDevActivity control;

    /** The control screen of a fresh type A device, opened from its details' 设备设定. */
    private void open() throws Exception {
        Map<String, String> admin = newAdmin();
        dev = device(newShop(admin));
        // "冷柜" is the alias that device() gives by default.
        DevDetails details = details(shopScreen(admin), "冷柜");
        menu(details, "设备设定");
        control = start(ControllDevActivity.class, next(details, ControllDevActivity.class));
    }

    /** Taps the setting's row, types the value in its dialog and taps 确定. */
    private void type(int row, String value) {
        control.findViewById(row).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.DEV_CS)).setText(value);
        ShadowDialog.getLatestDialog().findViewById(R.id.Controll_sure).performClick();
    }

    /** Confirms and waits for the reloaded status to show the value. */
    private void confirmed(int shown, String value) throws Exception {
        // The value goes out only after the confirm alert's positive button.
        confirm();
        waitFor(() -> text(control, shown).equals(value));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    private void set(int row, int shown, String value) throws Exception {
        type(row, value);
        confirmed(shown, value);
    }

    /** Picks 开 or 关 in the row's on/off popup. */
    private void toggle(int row, String item, int shown, String value) throws Exception {
        control.findViewById(row).performClick();
        clickMenu(item);
        confirmed(shown, value);
    }

    @Test
    public void eachSettingGoesThroughDeviceControllerAndShowsTheReloadedValue() throws Exception {
        open();
        // The popup items are padded with spaces, and clickMenu needs the exact text.
        toggle(R.id.Ctroll_SBZBtn, "      关     ", R.id.Ctroll_SBZT, "关");
        // Turning the switch off is stored as "0".
        assertEquals("0", dev.get("switchStatus"));
        // The defrost switch's row is hidden for types A and B; its popup works the same way.
        toggle(R.id.Ctroll_HSZTBtn, "      开     ", R.id.Ctroll_HSZT_, "开");
        set(R.id.Ctroll_HSCXTimeBtn, R.id.Ctroll_HSCXTime, "25");
        set(R.id.Ctroll_HSJGTimeBtn, R.id.Ctroll_HSJGTime, "8");
        set(R.id.Ctroll_WDSXBtn, R.id.Ctroll_WDSX, "10");
        set(R.id.Ctroll_WDXXBtn, R.id.Ctroll_WDXX, "-2.5");
        set(R.id.Ctroll_WenDuBtn, R.id.Ctroll_WenDu, "5");
        assertEquals("5", dev.get("tempControl"));
        control.findViewById(R.id.iv_title_back).performClick();
        // Leaving through the back icon gives result code 1.
        assertEquals(1, shadowOf(control).getResultCode());
    }

    @Test
    public void limitsAreCheckedAgainstEachOtherBeforeSending() throws Exception {
        open();
        // An upper limit of 0 is not above the lower limit of 0 from device().
        type(R.id.Ctroll_WDSXBtn, "0");
        assertEquals("温度上限的数值要大于温度下限的数值", ShadowToast.getTextOfLatestToast());
        // A lower limit of 8 is not below the upper limit of 8.
        type(R.id.Ctroll_WDXXBtn, "8");
        assertEquals("温度下限数值要小于温度上限数值", ShadowToast.getTextOfLatestToast());
        type(R.id.Ctroll_WDXXBtn, "");
        assertEquals("数值不能为空", ShadowToast.getTextOfLatestToast());
        // The three refused inputs left the server's limits unchanged.
        assertEquals("8", dev.get("temUpLimit"));
        assertEquals("0", dev.get("temLowLimit"));
        set(R.id.Ctroll_WDSXBtn, R.id.Ctroll_WDSX, "0.5");
        set(R.id.Ctroll_WDXXBtn, R.id.Ctroll_WDXX, "0.4");
        // A lone minus sign is refused as not a number.
        type(R.id.Ctroll_WDSXBtn, "-");
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        // an unset upper limit, as the next reload brings it, bounds nothing
        dev.put("temUpLimit", "");
        set(R.id.Ctroll_WenDuBtn, R.id.Ctroll_WenDu, "5");
        set(R.id.Ctroll_WDXXBtn, R.id.Ctroll_WDXX, "3");
    }

    @Test
    public void typeCIsRefusedByTheStandIn() throws Exception {
        // The type is changed on the server after the screen opened, so the screen accepts the
        // value and the server's reply refuses it.
        open();
        dev.put("SheBeiLeiXing", "C");
        type(R.id.Ctroll_WenDuBtn, "6");
        confirm();
        waitForToast("控制C类设备参数不可设置");
        // 4 is device()'s default tempControl, so nothing was written.
        assertEquals("4", dev.get("tempControl"));
    }
}
