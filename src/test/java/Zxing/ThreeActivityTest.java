/*
 * Drives ThreeActivity's two buttons. It checks that an empty field is refused with a toast. It
 * also checks that typed text becomes a 400×400 bitmap which zxing decodes back to the same text.
 */
package Zxing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import esri.com.lenglian.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThreeActivityTest extends AppTestBase {

    /** The text zxing reads back from the bitmap's pixels. */
    private static String decode(Bitmap b) throws Exception {
        // Copies the pixels row by row, with the stride equal to the width, into the ARGB array
        // that RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void eachButtonMakesA400QrCodeOfTheTextAndEmptyInputIsRefused() throws Exception {
        ThreeActivity three = start(ThreeActivity.class, new Intent());
        three.button.performClick();
        assertEquals("您的输入为空!", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the second refusal must come from button1.
        ShadowToast.reset();
        three.button1.performClick();
        assertEquals("您的输入为空!", ShadowToast.getTextOfLatestToast());
        // Pass 0 uses button and pass 1 uses button1, each with a different text, so a stale
        // bitmap would fail the decode.
        for (int i = 0; i < 2; i++) {
            three.editText.setText("冷链-00001033-" + i);
            (i == 0 ? three.button : three.button1).performClick();
            // The field is emptied after each code is made.
            assertEquals("", three.editText.getText().toString());
            assertEquals(400, three.mBitmap.getWidth());
            assertEquals(400, three.mBitmap.getHeight());
            assertEquals("冷链-00001033-" + i, decode(three.mBitmap));
        }
    }
}
