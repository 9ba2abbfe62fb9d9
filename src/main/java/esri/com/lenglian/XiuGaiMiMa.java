/*
 * Lets a user set a new password by typing it twice. Once both entries match and are non-empty, a
 * confirmation dialog follows. Then a background thread fills an XML asset template with fields
 * from the passed-in user record and the new password, and sends it through QueryXml.postSoap. The
 * reply string goes to handler1_ on the main thread. That handler closes the progress dialog and,
 * on "200", returns result code 10 to the caller and finishes.
 */
package esri.com.lenglian;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mimelin.MyProgressDialog;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;

public class XiuGaiMiMa extends AppCompatActivity {

	EditText X_PASSWORD;
	EditText Sure_PASSWORD;
	private MyProgressDialog progressDialog;
	/**
	 * Read from the "person" intent extra in init. readSoap_XG dereferences it, so whatever starts
	 * this activity must supply that extra.
	 */
	private PublicBean person;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xiugaimima_layout);
		init();
	}

	private void init() {
		Button iv_title_back=findViewById(R.id.iv_title_back);
		iv_title_back.setOnClickListener(new ClickListener());
		TextView tvMainTitle=findViewById(R.id.tv_Maintitle);
		Button btn_add_HuaXiao=findViewById(R.id.btn_add_HuaXiao);
		X_PASSWORD=findViewById(R.id.X_PASSWORD);
		Sure_PASSWORD=findViewById(R.id.Sure_PASSWORD);
		btn_add_HuaXiao.setVisibility(View.INVISIBLE);
		Button XG_BTN=findViewById(R.id.XG_BTN);
		XG_BTN.setOnClickListener(new ClickListener());
		tvMainTitle.setText("修改密码");
		person=(PublicBean) getIntent().getSerializableExtra("person");

	}


	/**
	 * One listener class serves both the back button and the change button, branching on the
	 * clicked view's id.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_title_back:
				finish();
				break;
			case R.id.XG_BTN:
				if(isPass()){
					sureXiuGai("确定修改么?");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Mismatch is tested before emptiness, so "ab" against "" reports a mismatch, and the
	 * empty-password toast only appears when both fields are empty. Text is not trimmed, so a lone
	 * space counts as a valid password.
	 */
	private boolean isPass() {
		boolean bo=false;
		if(!X_PASSWORD.getText().toString().equals(Sure_PASSWORD.getText().toString())){
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}else if(X_PASSWORD.getText().toString().equals("")||Sure_PASSWORD.getText().toString().equals("")){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			bo=true;
		}
		return bo;
	}

	private void sureXiuGai(String message) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				XiuGai_();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}
	private void XiuGai_() {
		progressDialog = new MyProgressDialog(this, false, "");
		// Android forbids network I/O on the main thread, so the request runs here. The reply goes
		// back to the main thread as a Message to handler1_.
		new Thread(){
			public void run() {
				super.run();
				String soap=readSoap_XG();
				String resultCode= QueryXml.postSoap(soap,XiuGaiMiMa.this,"用户修改");
				Log.e("warn",resultCode);
				Message msg=Message.obtain();
				msg.obj=resultCode;
				handler1_.sendMessage(msg);
			};
		}.start();
	}

	private String readSoap_XG(){
		//读取一个文件，并将其转化为String类
		byte[] data = null;
		try {
			InputStream in = getApplicationContext().getResources().getAssets().open("xiugaiyonghu.xml");
			data = StreamTool.read(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the asset cannot be opened or read, the catch above only prints the exception and
		// data stays null, so this line throws. Bytes are decoded with the platform default
		// charset, which is UTF-8 on Android.
		String reSoap= new String(data);
		// The escaped dollar makes each pattern match the literal token $string1 through $string9
		// in the template. In the replacement text, replaceAll treats $ and \ specially, and a
		// null value throws.
		reSoap = reSoap.replaceAll("\\$string1",person.getID());
		reSoap = reSoap.replaceAll("\\$string2",AddDianZhanOrDianYuan.xmlValue(person.getLoginName()));
		reSoap = reSoap.replaceAll("\\$string3",AddDianZhanOrDianYuan.xmlValue(X_PASSWORD.getText().toString()));
		reSoap = reSoap.replaceAll("\\$string4",person.getIsEnable());
		reSoap = reSoap.replaceAll("\\$string5",person.getQiYeID());
		reSoap = reSoap.replaceAll("\\$string6",person.getQiYeDianPuID());
		reSoap = reSoap.replaceAll("\\$string7",person.getQuanXianDaiMa());
		reSoap = reSoap.replaceAll("\\$string8",AddDianZhanOrDianYuan.xmlValue(person.getName()));
		reSoap = reSoap.replaceAll("\\$string9",AddDianZhanOrDianYuan.xmlValue(person.getGongHao()));
		return reSoap;
	}
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may show
	 * toasts and finish the activity.
	 */
	private Handler handler1_=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String result=(String)msg.obj;
			// Runs before the outcome branch, so the dialog closes on success and failure alike.
			cancelPD();
			Log.e("warn",result+"result");
			if(result.equals("200")){
				Toast.makeText(XiuGaiMiMa.this, "操作成功",Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				// Result code 10 with an empty Intent tells the launching activity that the change
				// succeeded.
				setResult(10,intent);
				finish();
			}else{
				Toast.makeText(XiuGaiMiMa.this, "操作失败:"+result,Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * The null check plus reset make any later call do nothing.
	 */
	private void cancelPD() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
