/*
 * Checks that the package's launcher intent opens LoginActivity with its name field, login and
 * register buttons shown. It also checks that each tap on the eye button switches the password
 * field between masked and plain.
 */
package ixveTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import esri.com.lenglian.AppTestBase;
import esri.com.lenglian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndEyeUnmasksPassword() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("esri.com.lenglian");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() creates, starts and resumes the activity, so its views are shown before they are
        // checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText pwd = login.findViewById(R.id.Login_PWD);
        assertTrue(login.findViewById(R.id.Login_UserName).isShown());
        assertTrue(login.findViewById(R.id.Login_DLBtn).isShown());
        assertTrue(login.findViewById(R.id.Login_ZCBtn).isShown());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.Login_PWDVisable).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // A second tap must bring the masking back, so the button toggles rather than only
        // unmasking.
        login.findViewById(R.id.Login_PWDVisable).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
