/*
 * Exercises the add-device screen, opened from a new admin's shop menu, against the server data
 * that AppTestBase provides. It covers binding by a typed number and the form's refusals. It also
 * covers the two scan routes: the camera capture screen and an image picked from the gallery.
 * Results are handed back by hand with receiveResult, the way Android would return them.
 */
package dev;

import static dev.DevDetailsTest.device;
import static dev.DevDetailsTest.next;
import static dev.DevDetailsTest.row;
import static dev.DevDetailsTest.rows;
import static dev.DevDetailsTest.shopScreen;
import static dev.DevDetailsTest.text;
import static dev.DevDetailsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.DianPuActivity;
import esri.com.lenglian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddorEditDevTest extends AppTestBase {
    private Map<String, String> shop;
    private DianPuActivity dp;
    private Intent addIntent;
    private AddorEditDev add;

    /** AddorEditDev 添加 from the + menu of a fresh admin's shop screen. */
    private void open() throws Exception {
        Map<String, String> admin = newAdmin();
        shop = newShop(admin);
        dp = shopScreen(admin);
        dp.findViewById(R.id.DP_Add).performClick();
        clickMenu("添加设备");
        // Checks that the menu started AddorEditDev, and keeps the intent so a later result can be
        // sent back against it.
        addIntent = next(dp, AddorEditDev.class);
        add = start(AddorEditDev.class, addIntent);
    }

    private void submit(String number, String alias) {
        type(add, R.id.AddDev_ID, number);
        type(add, R.id.AddDev_Name, alias);
        add.findViewById(R.id.AddDev_Btn).performClick();
    }

    /** Taps the scan icon and the SelectDialog's item (0 直接扫码, 1 本地相册二维码). */
    private void scanWith(int item, boolean granted) {
        if (granted) {
            // Without this grant, no permissions are granted, which is the case the camera-refusal
            // check relies on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        add.findViewById(R.id.AddDev_SaoMa).performClick();
        // The scan icon opens a SelectDialog, and its list gives the two choices.
        ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.SelectDialog_list);
        names.performItemClick(null, item, 0);
    }

    /** Delivers the image as a picked file, as the gallery does. */
    private void pick(Intent pickIntent, Bitmap image) throws Exception {
        // A unique name keeps the two picks in one test from sharing a file.
        File png = new File(add.getFilesDir(), unique("qr") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's Uri as the picked data, through the screen's own result handling.
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void typedNumberBindsTheDeviceToTheShopAndTheDeviceTabReloads() throws Exception {
        open();
        // A device that exists but belongs to no shop, so it can be bound.
        Map<String, String> dev = server.add("device", "DevID=" + unique("9"), "SheBeiLeiXing=A", "JiQiIsEnable=0");
        submit(dev.get("DevID"), "三号柜");
        // The bind reply arrives later, so the test waits for the screen to close.
        waitFor(add::isFinishing);
        assertEquals(1, shadowOf(add).getResultCode());
        // The map is the server's row, so the new shop id shows up in it.
        assertEquals(shop.get("ID"), dev.get("QiYeDianPuID"));
        // The shop screen gets the add screen's result by hand and reloads its device list.
        shadowOf(dp).receiveResult(addIntent, 1, shadowOf(add).getResultIntent());
        assertEquals("三号柜", row(rows(dp.findViewById(R.id.DP_mListView), 1), 0, R.id.DPAdapter_Name));
    }

    @Test
    public void missingFieldsUnknownAndBoundNumbersAreRefused() throws Exception {
        open();
        // The number is checked before the name, so each of these two submits trips one check.
        submit("", "柜");
        assertEquals("请输入设备编号", ShadowToast.getTextOfLatestToast());
        submit("123", "");
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        // A fresh unique number matches no device.
        submit(unique("8"), "柜");
        waitForToast("操作失败:该设备不存在");
        // A device already bound to another admin's shop.
        submit(device(newShop(newAdmin())).get("DevID"), "柜");
        waitForToast("操作失败:该设备已被绑定");
    }

    @Test
    public void cameraScanFailsWithoutCameraAndAScanResultFillsTheNumber() throws Exception {
        open();
        scanWith(0, false);
        assertEquals("权限被拒绝，无法进行扫码", ShadowToast.getTextOfLatestToast());
        // After refusal, no capture screen is started.
        assertNull(shadowOf(add).getNextStartedActivity());
        scanWith(0, true);
        Intent captureIntent = next(add, CaptureActivity.class);
        // The real capture screen runs, and its own result is forwarded. That result does not
        // parse, which gives the failure toast.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        shadowOf(add).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // A result shaped like a successful scan fills the number field with the scanned text.
        Intent scanned = new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                .putExtra(CodeUtils.RESULT_STRING, "00001033");
        shadowOf(add).receiveResult(captureIntent, Activity.RESULT_OK, scanned);
        assertEquals("00001033", text(add, R.id.AddDev_ID));
    }

    @Test
    public void galleryImageWithACodeFillsTheNumberAndOneWithoutFails() throws Exception {
        open();
        scanWith(1, true);
        Intent pickIntent = shadowOf(add).getNextStartedActivity();
        assertEquals("image/*", pickIntent.getType());
        // A blank bitmap holds no code.
        pick(pickIntent, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // CodeUtils draws a QR code of the number, so the decode fills the field.
        pick(pickIntent, CodeUtils.createImage("00001034", 400, 400, null));
        assertEquals("00001034", text(add, R.id.AddDev_ID));
    }
}
