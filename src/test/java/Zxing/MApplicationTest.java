/*
 * Checks that the application Robolectric starts is MApplication, and that its start gives
 * ZXingLibrary the same DisplayMetrics object the app's resources use. It checks object identity,
 * not equal values.
 */
package Zxing;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import esri.com.lenglian.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MApplicationTest extends AppTestBase {

    @Test
    public void appStartHandsTheScreenToZxing() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MApplication);
        assertSame(app.getResources().getDisplayMetrics(), ZXingLibrary.displayMetrics);
    }
}
