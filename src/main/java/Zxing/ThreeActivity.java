/*
 * Turns text typed into edit_content into a 400 by 400 QR code bitmap from CodeUtils.createImage
 * and shows it in image_content. button_content passes the app's launcher icon as the logo and
 * button1_content passes none. Both reject empty input with a toast and clear the field after
 * reading it.
 */
package Zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import esri.com.lenglian.R;

public class ThreeActivity extends BaseActivity {
    public EditText editText = null;
    public Button button = null;
    public Button button1 = null;
    public ImageView imageView = null;
    /**
     * Holds the latest generated code; each successful click replaces it.
     */
    public Bitmap mBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three);
        initView();
    }


    /**
     * 初始化控件id
     */
    private void initView() {
        editText = findViewById(R.id.edit_content);
        button = findViewById(R.id.button_content);
        button1 = findViewById(R.id.button1_content);
        imageView = findViewById(R.id.image_content);

        //生成二维码按钮
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textContent = editText.getText().toString();
                // TextUtils.isEmpty only checks for zero length, so whitespace-only text such as "
                // " passes and is encoded.
                if (TextUtils.isEmpty(textContent)) {
                    Toast.makeText(ThreeActivity.this, "您的输入为空!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Clearing happens after textContent has been read, so the typed text is still
                    // what gets encoded.
                    editText.setText("");
                }
                // The launcher icon is decoded from resources again on every click and passed as
                // the logo argument.
                mBitmap = CodeUtils.createImage(textContent, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                imageView.setImageBitmap(mBitmap);
            }
        });

        //生成二维码按钮，不带logo图标
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textContent = editText.getText().toString();
                if (TextUtils.isEmpty(textContent)) {
                    Toast.makeText(ThreeActivity.this, "您的输入为空!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    editText.setText("");
                }
                // A null logo gives a code with no icon.
                mBitmap = CodeUtils.createImage(textContent, 400, 400, null);
                imageView.setImageBitmap(mBitmap);
            }
        });
    }
}
