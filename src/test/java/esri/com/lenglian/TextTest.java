package esri.com.lenglian;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import mimelin.MyProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextTest extends AppTestBase {

    @Test
    public void opensAndClosesItsProgressDialogWhenDeviceStatusAnswers() throws Exception {
        start(Text.class, new Intent());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MyProgressDialog);
        waitFor(() -> !progress.isShowing());
        // Text reads nothing from the answer but logs it: the stand-in's record of the device it asked for.
        assertTrue(ShadowLog.getLogsForTag("warn").stream().anyMatch(l -> l.msg.contains("DevID=00001033")));
    }
}
