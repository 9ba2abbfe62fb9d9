package dev;

import static dev.DevDetailsTest.device;
import static dev.DevDetailsTest.next;
import static dev.DevDetailsTest.row;
import static dev.DevDetailsTest.rows;
import static dev.DevDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.MainActivity;
import esri.com.lenglian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class YCSBActivityTest extends AppTestBase {
    private YCSBActivity screen;
    private ListView list;

    /** Taps MainActivity's abnormal panel once the shops are in, and opens YCSBActivity with its n rows. */
    private void open(Map<String, String> admin, int n) throws Exception {
        MainActivity main = start(MainActivity.class, login(admin.get("LoginName"), "123456"));
        // The main list must hold the admin's one shop before the abnormal panel's state text is
        // read.
        rows(main.findViewById(R.id.ZY_mListView), 1);
        assertEquals("异常", text(main, R.id.Main_YCState));
        main.findViewById(R.id.Main_YC).performClick();
        screen = start(YCSBActivity.class, next(main, YCSBActivity.class));
        assertEquals("异常设备", text(screen, R.id.tv_Maintitle));
        list = rows(screen.findViewById(R.id.YC_mListView), n);
    }

    /**
     * The gesture goes down at y 10, moves to y 600 and lifts there, with event times of 0, 10 and
     * 20 ms. That is a 590 px drag down from the top, which the list takes as a pull to refresh.
     */
    private void pullDown() {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void abnormalPanelOpensTheListWhichRefreshesAndOpensDetails() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        Map<String, String> dev = device(shop, "compressor=2");
        open(admin, 1);
        device(shop, "fan=2");
        pullDown();
        // After the refresh the list shows two rows. Position 1 is expected to be the compressor
        // device added before open, and its DevID must reach DevDetails as devID.
        rows(list, 2).performItemClick(null, 1, 0);
        assertEquals(dev.get("DevID"), next(screen, DevDetails.class).getStringExtra("devID"));
        press(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void failedReloadSaysSoAndEndsTheStreamOnce() throws Exception {
        Map<String, String> admin = newAdmin();
        device(newShop(admin), "fan=2");
        open(admin, 1);
        List<Throwable> stray = new ArrayList<>();
        // Errors that reach RxJavaHooks' global handler are collected here instead of being
        // thrown. If the reload stream reports an error past its own subscriber, for example a
        // second time, it lands in stray and fails the last assert.
        RxJavaHooks.setOnError(stray::add);
        String was = service(null);
        try {
            pullDown();
            waitForToast("获取信息失败");
            // The short sleep after the toast gives a late second error time to reach the hook
            // before the hooks are reset.
            Thread.sleep(100);
        } finally {
            service(was);
            RxJavaHooks.reset();
        }
        assertEquals(new ArrayList<Throwable>(), stray);
    }

    @Test
    public void rowStateFollowsTheAbnormalRule() throws Exception {
        Map<String, String> admin = newAdmin(), shop = newShop(admin);
        // Each pair holds the device fields to set and the state text expected for that device.
        // The last case shows that light=2 together with SBZXZT=4 gives 设备异常, not the lower-limit
        // alarm. switchStatus=2 and SBZXZT=0 show the plain temperature 4℃.
        String[][] cases = {{"defrost=2", "设备异常"}, {"compressor=2", "设备异常"}, {"light=2", "设备异常"},
                {"fan=2", "设备异常"}, {"SBZXZT=3", "温度上限报警"}, {"SBZXZT=4", "温度下限报警"},
                {"switchStatus=2", "4℃"}, {"SBZXZT=0", "4℃"}, {"SBZXZT=4,light=2", "设备异常"}};
        for (String[] c : cases) {
            String[] fields = c[0].split(",");
            // A device gets the first and last field of its case, which is the same field for
            // single-field cases. Its name is the case string, so rows are matched by name and row
            // order does not matter.
            device(shop, fields[0], fields[fields.length - 1], "JiQiBieMing=" + c[0]);
        }
        device(shop, "JiQiBieMing=");
        open(admin, cases.length + 1);
        Map<String, String> shown = new HashMap<>();
        // Nine cases plus the unnamed device make ten rows, read by position 0 to 9 into a
        // name-to-state map.
        for (int i = 0; i < cases.length + 1; i++) {
            shown.put(row(list, i, R.id.DPAdapter_Name), row(list, i, R.id.DPAdapter_State));
        }
        for (String[] c : cases) {
            assertEquals(c[0], c[1], shown.get(c[0]));
        }
        assertEquals("4℃", shown.get("未知名称"));
        // Only one row's color is checked: the state text at adapter position 1 must use the red
        // color resource.
        TextView state = list.getAdapter().getView(1, null, list).findViewById(R.id.DPAdapter_State);
        assertEquals(screen.getResources().getColor(R.color.red), state.getCurrentTextColor());
    }
}
