// Stand-in for uuzuche's camera CaptureActivity: this machine has no camera, so it reports a failed scan at once.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = new Bundle();
        extras.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
        extras.putString(CodeUtils.RESULT_STRING, "");
        Intent result = new Intent();
        result.putExtras(extras);
        setResult(RESULT_OK, result);
        finish();
    }
}
