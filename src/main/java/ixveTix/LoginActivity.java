/*
 * Logs a user in through a SOAP UserLogin call and routes them by the account fields returned.
 * Saved credentials from the "user_lenglian" preferences are filled into the form on start. If the
 * starting intent carries a "tuisong" extra, login runs at once with those values. An account with
 * no QiYeID and permission code "1" is sent to finish its company details. Otherwise an enabled
 * account opens MainActivity for code "1" or DianPuActivity for any other code, the credentials
 * are saved, and this screen closes.
 */
package ixveTix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;

import esri.com.lenglian.DianPuActivity;
import esri.com.lenglian.MainActivity;
import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity {

    private EditText Login_UserName;
    private EditText Login_PWD;
    private ImageView Login_PWDVisable;
    private boolean isVisible = false; //显示密码
    private MyProgressDialog progressDialog;
    private int mAlpha;
    private int mColor;
    /**
     * Kept so onDestroy can unsubscribe, which stops results from reaching a destroyed activity.
     */
    private Subscription loginSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginactivity_layout);
        //设置状态栏颜色
        mAlpha = 0;
        // The colour is white, and with alpha 0 the status bar is given no tint over it.
        mColor = 0xFFFFFF;
        StatusBarUtil.setColor(this, mColor, mAlpha);
        init();
    }

    private void init() {
        Login_UserName = findViewById(R.id.Login_UserName);
        Login_PWD = findViewById(R.id.Login_PWD);
        Button Login_DLBtn = findViewById(R.id.Login_DLBtn);
        Button Login_ZCBtn = findViewById(R.id.Login_ZCBtn);

        Login_DLBtn.setOnClickListener(new ClickListener());
        Login_ZCBtn.setOnClickListener(new ClickListener());

        Login_PWDVisable = findViewById(R.id.Login_PWDVisable);
        Login_PWDVisable.setOnClickListener(new ClickListener());

        // The saved credentials must be filled in before the automatic login below, because LOGIN_
        // reads the text fields.
        SaveUser();

        if(getIntent().getStringExtra("tuisong")!=null) {
            LOGIN_();
        }
    }

    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.Login_PWDVisable://显示密码
                    // Each click flips between showing the password as plain text and masking it,
                    // and the eye icon is switched to match.
                    isVisible = !isVisible;
                    if (isVisible) {
                        Login_PWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Login_PWDVisable.setImageResource(R.mipmap.kandejian);
                    } else {
                        Login_PWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Login_PWDVisable.setImageResource(R.mipmap.kanbujian);
                    }
                    break;
                case R.id.Login_DLBtn://登陆
                    LOGIN_();
                    break;
                case R.id.Login_ZCBtn://注册
                    Intent intent =  new Intent(LoginActivity.this,ZhuCeActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    //关闭弹出框
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //登陆
    private void LOGIN_() {
        progressDialog = new MyProgressDialog(this, false,"");
        // Both fields are read here on the main thread, before the request moves to the IO thread.
        final String use = Login_UserName.getText().toString(), pwd = Login_PWD.getText().toString();
        loginSubscription = Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "UserLogin";
                    String soapAction = "http://tempuri.org/UserLogin";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element et = new Element().createElement(nameSpace, "UserId");
                    et.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, et);
                    Element et2 = new Element().createElement(nameSpace, "UserPW");
                    et2.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, et2);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("userLoginName", use);
                    rpc.addProperty("userLoginPwd", pwd);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // The request times out after 10000 ms; a timeout lands in the catch below as
                    // a generic error.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);  //!!!!此处硬编码了
                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {

                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if(envelope.getResponse()!=null){
                        if(envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {
                            // Unlike the address list requests, the response object itself is
                            // passed on, so onNext reads the account fields straight from it.
                            subscriber.onNext((SoapObject) envelope.getResponse());
                            subscriber.onCompleted();
                        }
                    }else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {

                    subscriber.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelPD();
                // Every failure, including a reply of "anyType{}", shows the same "login failed"
                // toast.
                Toast.makeText(LoginActivity.this,"登陆失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject soapProvince1) {
                cancelPD();
                PublicBean pb = new PublicBean();
                // Each field goes through getDataOne, so an empty SOAP value becomes "" instead of
                // the text "anyType{}".
                pb.setID(getDataOne(soapProvince1.getProperty("ID").toString()));
                pb.setLoginName(getDataOne(soapProvince1.getProperty("LoginName").toString()));
                pb.setLoginPwd(getDataOne(soapProvince1.getProperty("LoginPwd").toString()));
                pb.setSortX(getDataOne(soapProvince1.getProperty("SortX").toString()));
                pb.setLastTime(getDataOne(soapProvince1.getProperty("LastTime").toString()));
                pb.setIsEnable(getDataOne(soapProvince1.getProperty("IsEnable").toString()));
                pb.setQiYeID(getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                pb.setQiYeDianPuID(getDataOne(soapProvince1.getProperty("QiYeDianPuID").toString()));
                pb.setQuanXianDaiMa(getDataOne(soapProvince1.getProperty("QuanXianDaiMa").toString()));
                pb.setName(getDataOne(soapProvince1.getProperty("Name").toString()));
                pb.setGongHao(getDataOne(soapProvince1.getProperty("GongHao").toString()));
                // This check comes before the IsEnable check, so an administrator with no company
                // is prompted to finish their details even if the account is not enabled.
                if(pb.getQiYeID().equals("") && pb.getQuanXianDaiMa().equals("1")) {
                    //完善企业信息
                    isWanShanXinXi(pb.getID());
                }
                else {
                    //跳转后台主页
                    if(pb.getIsEnable().equals("1")) {   //账号是否经过审核
                        Intent intent;
                        if(pb.getQuanXianDaiMa().equals("1")) {   //管理员权限
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                        }
                        else {
                            intent = new Intent(LoginActivity.this, DianPuActivity.class);
                            intent.putExtra("power","店员");
                        }
                        // The "tuisong" extra is forwarded so the next screen can react to the
                        // same push that started the login.
                        if(getIntent().getStringExtra("tuisong")!=null) {
                            intent.putExtra("tuisong",getIntent().getStringExtra("tuisong"));
                        }

                        intent.putExtra("person", pb);
                        intent.putExtra("use", Login_UserName.getText().toString());
                        startActivity(intent);


                        SharedPreferences sp = getSharedPreferences("user_lenglian", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("use", Login_UserName.getText().toString());
                        edit.putString("pwd", Login_PWD.getText().toString());
                        // commit writes synchronously, so the credentials are stored before
                        // finish() closes this screen.
                        edit.commit();
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        // Closing the login screen means Back from the main screen does not return
                        // here.
                        finish();
                    }
                    else {
                        Toast.makeText(LoginActivity.this,"该账号未经审核，无法登陆",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login started from onCreate or a click may still be running; unsubscribing stops
        // onNext from starting activities after destruction.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    private void SaveUser() {
        SharedPreferences sp = getSharedPreferences("user_lenglian", Context.MODE_PRIVATE);
        // "0" is the marker for a missing value, so a stored username or password of exactly "0"
        // is also treated as absent and leaves the fields empty.
        String user = sp.getString("use", "0");
        String pwd = sp.getString("pwd", "0");
        if(user.equals("0") || pwd.equals("0")) {

        }
        else {
            Login_PWD.setText(pwd);
            Login_UserName.setText(user);
        }
    }

    private String getDataOne(String str) {
        String ss = "";
        // The empty-value marker "anyType{}" maps to ""; any other string is returned unchanged,
        // for example "12" gives "12".
        if(str.equals("anyType{}")) {

        }
        else {
            ss = str;
        }
        return ss;
    }

    /**
     * Asks the user to complete their company information. Confirming opens WanShanXinXiActivity
     * with the account ID and the "完善" mode. This login screen stays open underneath, so the user
     * can log in again afterwards.
     */
    private void isWanShanXinXi(final String personID) {
        Log.e("warn","11111111");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请先完善企业信息，完善成功后即可登陆");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(LoginActivity.this,WanShanXinXiActivity.class);
                intent.putExtra("personID",personID);
                intent.putExtra("xx","完善");
                startActivity(intent);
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
}
