// Stand-in for the support library's AppCompatActivity: the framework Activity already has everything the callers use.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
