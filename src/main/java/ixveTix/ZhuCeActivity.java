/*
 * A sign-up screen that collects a name, employee number, account, password twice and a company.
 * It sends them to a SOAP service. A tap on the submit button runs isPass, then CZ_, which fills
 * an asset XML template in readSoap_ZC and posts it on a plain thread; the reply code comes back
 * to the main thread through handler_. A tap on the company field runs GetCompany_ the first time:
 * it calls DaiLiShangGetListAll on an RxJava io thread, fills the parallel arrays arr and arrID,
 * and shows DLSDialog, whose choice sets companyNameID for the template. Both requests share
 * progressDialog, which cancelPD closes.
 */
package ixveTix;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZhuCeActivity extends AppCompatActivity {
    private EditText ZhuCe_Name,ZhuCe_GongHao,ZhuCe_UserName,ZhuCe_Pwd,ZhuCe_Pwd1;
    private ImageView Pwd_iv,Pwd_iv1;
    /**
     * Each flag records whether the matching password field shows plain text; both start false to
     * match the masking set at the end of init.
     */
    private boolean isVisible=false,isVisible1=false;
    private int mColor, mAlpha;
    /**
     * Shared by the sign-up and company requests: each request creates a new dialog before it
     * starts, and cancelPD closes it when the result arrives.
     */
    private MyProgressDialog progressDialog;
    /**
     * Built while the activity is constructed, so it runs on the main thread; it receives the
     * reply code that the CZ_ thread posts and may show toasts and call finish there.
     */
    private Handler handler_ = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            // Only the exact string "200" counts as success and closes the screen; any other reply
            // is shown to the user after the failure prefix.
            if (result.equals("200")) {
                Toast.makeText(ZhuCeActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Toast.makeText(ZhuCeActivity.this, "注册失败:"+result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止横屏
        setContentView(R.layout.zhuceactivity_layout);
        init();
    }

    /**
     * Each clickable view gets its own ClickListener, but every instance runs the same switch on
     * the view id, so adding a button means adding a case there.
     */
    private void init() {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        TextView tvMainTitle=findViewById(R.id.tv_Maintitle);
        Button btn_add_HuaXiao=findViewById(R.id.btn_add_HuaXiao);
        btn_add_HuaXiao.setVisibility(View.GONE);
        tvMainTitle.setText("注 册");
        iv_title_back.setOnClickListener(new ClickListener());
        Button ZhuCe_Btn=findViewById(R.id.ZhuCe_Btn);
        ZhuCe_Btn.setOnClickListener(new ClickListener());
        ZhuCe_CompanyName=findViewById(R.id.ZhuCe_CompanyName);
        ZhuCe_CompanyName.setOnClickListener(new ClickListener());
        ZhuCe_Name=findViewById(R.id.ZhuCe_Name);
        ZhuCe_GongHao=findViewById(R.id.ZhuCe_GongHao);
        ZhuCe_UserName=findViewById(R.id.ZhuCe_UserName);
        ZhuCe_Pwd=findViewById(R.id.ZhuCe_Pwd);
        Pwd_iv=findViewById(R.id.Pwd_iv);
        Pwd_iv.setOnClickListener(new ClickListener());

        ZhuCe_Pwd1=findViewById(R.id.ZhuCe_Pwd1);
        Pwd_iv1=findViewById(R.id.Pwd_iv1);
        Pwd_iv1.setOnClickListener(new ClickListener());
        
        // Masking both fields here keeps the text hidden at first, matching isVisible and
        // isVisible1 being false; the first icon tap then flips each flag to true and reveals the
        // text.
        ZhuCe_Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ZhuCe_Pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_title_back://返回
                    finish();
                    break;
                case R.id.ZhuCe_CompanyName://选择公司
                    // arr is set only in onNext and builderDLS only in DLSDialog, so both are
                    // non-null only after a successful fetch; later taps then reopen the same list
                    // without another network call, while a failed fetch leaves them null so the
                    // next tap retries.
                    if (arr!=null&&builderDLS!=null){
                        builderDLS.show();
                    }else {
                        GetCompany_();
                    }
                    break;
                case R.id.Pwd_iv://密码
                    // The flag flips before it is tested, so the first tap (false to true) shows
                    // the text and sets the open-eye icon.
                    isVisible=!isVisible;
                    if (isVisible){
                        //设置EditText文本为可见的
                        ZhuCe_Pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Pwd_iv.setImageResource(R.mipmap.kandejian);
                    }else{
                        //设置EditText文本为隐藏的
                        ZhuCe_Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Pwd_iv.setImageResource(R.mipmap.kanbujian);
                    }
                    break;
                case R.id.Pwd_iv1://密码
                    isVisible1=!isVisible1;
                    if (isVisible1){
                        //设置EditText文本为可见的
                        ZhuCe_Pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Pwd_iv1.setImageResource(R.mipmap.kandejian);
                    }else{
                        //设置EditText文本为隐藏的
                        ZhuCe_Pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Pwd_iv1.setImageResource(R.mipmap.kanbujian);
                    }
                    break;
                case R.id.ZhuCe_Btn://注册
                    // The request starts only when every local check passes; isPass has already
                    // shown a toast for the first failed check.
                    if (isPass()){
                        CZ_();
                    }
                    break;
                default:break;
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets the only toast.
     * Example: name filled and employee number empty gives the employee-number toast and false,
     * and the account is never checked. An empty second password fails only through the mismatch
     * check. The company choice is not checked here.
     */
    private boolean isPass() {
        boolean isPass=false;
        if (ZhuCe_Name.getText().toString().equals("")) {
            Toast.makeText(ZhuCeActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if(ZhuCe_GongHao.getText().toString().equals("")){
            Toast.makeText(ZhuCeActivity.this, "工号不能为空", Toast.LENGTH_SHORT).show();
        }else if (ZhuCe_UserName.getText().toString().equals("")) {
            Toast.makeText(ZhuCeActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (ZhuCe_Pwd.getText().toString().equals("")) {
            Toast.makeText(ZhuCeActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!ZhuCe_Pwd.getText().toString().equals(ZhuCe_Pwd1.getText().toString())) {
            Toast.makeText(ZhuCeActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        }else {
            isPass=true;
        }
        return isPass;
    }

    /**
     * 注册
     */
    private void CZ_(){
        // Opened before the thread starts and closed by cancelPD inside handler_ once the reply
        // code arrives.
        progressDialog = new MyProgressDialog(ZhuCeActivity.this, false, "");
        // The blocking SOAP post runs off the main thread, and the result goes back by Message
        // because toasts and finish must run on the main thread.
        new Thread() {
            public void run() {
                super.run();
                String str = readSoap_ZC();
                String resultCode = QueryXml.postSoap(str, ZhuCeActivity.this, "注册");
                Log.e("warn",resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                handler_.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Reads the zhuce.xml asset into bytes, decodes them with the platform default charset, and
     * replaces the $string1 to $string7 placeholders. The dollar sign is escaped because
     * replaceAll treats the pattern as a regular expression. User input and companyNameID go
     * through WanShanXinXiActivity.xmlValue before insertion, while $string4 gets an empty string
     * and $string5 gets the fixed "1".
     */
    private String readSoap_ZC(){
        byte[] data=null;
        try {
            InputStream inStream = getApplicationContext().getResources().getAssets().open("zhuce.xml");
            data = StreamTool.read(inStream);
        }catch (Exception e){
            e.printStackTrace();
        }
        String reSoap = new String(data);
        reSoap = reSoap.replaceAll("\\$string1", WanShanXinXiActivity.xmlValue(ZhuCe_UserName.getText().toString()));//账号
        reSoap = reSoap.replaceAll("\\$string2", WanShanXinXiActivity.xmlValue(ZhuCe_Pwd.getText().toString()))//密码
                .replaceAll("\\$string3", WanShanXinXiActivity.xmlValue(companyNameID))//公司
                .replaceAll("\\$string4", "")
                .replaceAll("\\$string5", "1");
        reSoap = reSoap.replaceAll("\\$string6", WanShanXinXiActivity.xmlValue(ZhuCe_Name.getText().toString()));//姓名
        reSoap = reSoap.replaceAll("\\$string7", WanShanXinXiActivity.xmlValue(ZhuCe_GongHao.getText().toString()));//工号
        return reSoap;
    }



    /**
     * The null check and the reset to null mean a second call does nothing.
     */
    private void cancelPD(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Built once by DLSDialog and reused by later taps on the company field; each show() makes a
     * new dialog from the same items.
     */
    private AlertDialog.Builder builderDLS;
    private TextView ZhuCe_CompanyName;
    /**
     * arr and arrID are parallel: index i holds the display name and the id of the same company,
     * so a dialog position picks both.
     */
    private String[] arr=null;
    private String[] arrID=null;
    /**
     * Empty until a company is chosen in DLSDialog; its value goes into the $string3 slot of the
     * sign-up template.
     */
    String companyNameID="";
    /**
     * 获取公司列表
     */
    private void GetCompany_() {
        // The network call runs on an io thread and the Subscriber runs on the main thread.
        // Success goes to onNext, and every failure reaches onError as the same generic exception,
        // which shows the no-data toast.
        progressDialog = new MyProgressDialog(ZhuCeActivity.this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint =Path.get_LengLianPath();
                    String methodName = "DaiLiShangGetListAll";
                    String soapAction = "http://tempuri.org/DaiLiShangGetListAll";
                    // The request carries a MySoapHeader element in the tempuri namespace with
                    // UserId and UserPW child text nodes.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_USER_PW");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    // A SOAP 1.0 envelope; dotNet set to true makes ksoap2 encode the request in
                    // the form that .NET web services expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // The transport timeout is 10000 ms, so the list request gives up after ten
                    // seconds.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    // A transport failure is reported as an error and the method returns, so the
                    // response checks below never run on an empty envelope.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        // ksoap2 renders an empty complex value as "anyType{}", so an empty list
                        // counts as an error, as does a null response.
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {
                            // The whole bodyIn is passed on rather than getResponse, so onNext
                            // must first unwrap the DaiLiShangGetListAllResult property.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }
                    }else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD();
                        Toast.makeText(ZhuCeActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD();
                        SoapObject soap = (SoapObject)result.getProperty("DaiLiShangGetListAllResult");
                        // Both arrays are sized to the number of entries in the result, one slot
                        // per company, and are replaced on every successful fetch.
                        arr = new String[soap.getPropertyCount()];
                        arrID = new String[soap.getPropertyCount()];
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince_1 = (SoapObject) soap.getProperty(i);
                            PublicBean pb=new PublicBean();
                            pb.setID(soapProvince_1.getProperty("ID").toString());
                            // Each optional field maps the empty marker "anyType{}" to "", the
                            // same rule getDataOne applies to the later fields.
                            if (soapProvince_1.getProperty("DLSMingChen").toString().equals("anyType{}")){
                                pb.setDLSMingChen("");
                            }else {
                                pb.setDLSMingChen(soapProvince_1.getProperty("DLSMingChen").toString());
                            }
                            if (soapProvince_1.getProperty("DLSLianXiRen").toString().equals("anyType{}")){
                                pb.setDLSLianXiRen("");
                            }else {
                                pb.setDLSLianXiRen(soapProvince_1.getProperty("DLSLianXiRen").toString());
                            }
                            if (soapProvince_1.getProperty("DLSTel").toString().equals("anyType{}")) {
                                pb.setDLSTel("");
                            } else {
                                pb.setDLSTel(soapProvince_1.getProperty("DLSTel").toString());
                            }
                            if (soapProvince_1.getProperty("DLSDiZhi").toString().equals("anyType{}")) {
                                pb.setDLSDiZhi("");
                            } else {
                                pb.setDLSDiZhi(soapProvince_1.getProperty("DLSDiZhi").toString());
                            }

                            if (soapProvince_1.getProperty("BZ").toString().equals("anyType{}")) {
                                pb.setBZ("");
                            } else {
                                pb.setBZ(soapProvince_1.getProperty("BZ").toString());
                            }
                            if (soapProvince_1.getProperty("AddTime").toString().equals("anyType{}")) {
                                pb.setAddTime("");
                            } else {
                                pb.setAddTime(soapProvince_1.getProperty("AddTime").toString());
                            }
                            if (soapProvince_1.getProperty("SortX").toString().equals("anyType{}")) {
                                pb.setSortX("");
                            } else {
                                pb.setSortX(soapProvince_1.getProperty("SortX").toString());
                            }

                            if (soapProvince_1.getProperty("IsEnnable").toString().equals("anyType{}")) {
                                pb.setIsEnnable("");
                            } else {
                                pb.setIsEnnable(soapProvince_1.getProperty("IsEnnable").toString());
                            }
                                pb.setLoginName(getDataOne(soapProvince_1.getProperty("LoginName").toString()));
                                pb.setLoginPwd(getDataOne(soapProvince_1.getProperty("LoginPwd").toString()));
                            pb.setEmail(getDataOne(soapProvince_1.getProperty("Email").toString()));
                            pb.setYiDongDianHua(getDataOne(soapProvince_1.getProperty("YiDongDianHua").toString()));
                            pb.setDaiBiaoMingChen(getDataOne(soapProvince_1.getProperty("DaiBiaoMingChen").toString()));

                            // The name and id are stored at the same index i, which keeps arr and
                            // arrID aligned for the dialog's which argument.
                            arr[i]=getDataOne(soapProvince_1.getProperty("DLSMingChen").toString());
                            arrID[i]=getDataOne(soapProvince_1.getProperty("ID").toString());
                        }
                        // The dialog is built only after both arrays are full, so every list
                        // position has an id.
                        DLSDialog();

                    }
                });
    }
    /**
     * Turns the ksoap2 empty marker into an empty string and returns any other text unchanged:
     * "anyType{}" gives "", and "ABC" gives "ABC".
     */
    private String getDataOne(String str){
        String result=str;
        if (str.equals("anyType{}")){
            result="";
        }
        return result;
    }
    /***
     * 选择公司
     */
    private void DLSDialog() {
        builderDLS = new AlertDialog.Builder(this);
        builderDLS.setTitle("请选择");
        // A checked index of -1 means no item is preselected, and since builderDLS stays at -1 a
        // reopened list does not mark the earlier choice.
        builderDLS.setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position and indexes both parallel arrays, so the stored id
                // always matches the name shown in the field.
                companyNameID=arrID[which];
                ZhuCe_CompanyName.setText(arr[which]);
                dialog.dismiss();
            }
        });
        builderDLS.show();
    }
}
