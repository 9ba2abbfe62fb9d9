/*
 * Runs a single screen that either adds a new shop or shows an existing one for viewing, editing
 * or deletion, chosen by the "xx" intent extra ("添加" or "详情"). In detail mode, GetDianPu fetches
 * the shop over SOAP on an RxJava io thread and fills the form on the main thread. A user whose
 * permission code (QuanXianDaiMa) is not "1" or "2" gets a read-only form. Saving runs isPass,
 * then add_, which fills an asset XML template with the form values on a plain thread and posts
 * the server's answer to handler_. Deleting goes through SC_ and handler1_ in the same way. All
 * three network paths share progressDialog, and the form fields, isEnable and pb carry state
 * between them.
 */
package esri.com.lenglian;

import Adapter.MainActivityAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class AddDianPuActivity extends AppCompatActivity {
    private Button AddDP_Btn;
    private Button btn_add_HuaXiao;
    /*yes 是否可用*/
    String isEnable = "";
    /**
     * Gets the result string from add_ on the thread that created the activity. Only the exact
     * string "200" counts as success. Any other text, including an empty one, is shown in a toast
     * and the screen stays open so the user can retry.
     */
    private Handler handler_ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Dismisses the dialog opened by add_ before either branch runs, so a failure also
            // clears it.
            cancelPD();
            Log.e("warn", result + "result");
            if (result.equals("200")) {
                Toast.makeText(AddDianPuActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 1 tells the caller a shop was added and 10 that one was edited. Any
                // other xx finishes without setting a result.
                if (xx.equals("添加")) {
                    AddDianPuActivity.this.setResult(1, intent);
                } else if (xx.equals("详情")) {
                    AddDianPuActivity.this.setResult(10, intent);
                }
                finish();
            } else {
                Toast.makeText(AddDianPuActivity.this, "操作失败:" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private EditText AddDP_Name;
    private EditText AddDP_Address;
    private EditText AddDP_LXR;
    private EditText AddDP_TEL;
    private RadioGroup AddDP_Rg;
    private MainActivityAdapter mAdapter;
    private List<PublicBean> list = new ArrayList<PublicBean>();
    /**
     * The mode string from the intent. It must be present, because init compares it without a null
     * check.
     */
    private String xx;
    /**
     * The shop being shown. It arrives from the intent and is then overwritten field by field by
     * GetDianPu. Its ID is what edit and delete send.
     */
    private PublicBean pb;
    /**
     * Supplies the permission code that decides editability and the QiYeID sent as $string7. It
     * must be in the intent for detail mode and for saving.
     */
    private PublicBean person;
    /**
     * Shared by the load, save and delete paths. cancelPD nulls it after dismissing.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.adddianpu_layout);
        init();
    }

    /**
     * Handles delete results the way handler_ handles saves. On "200" it always returns result
     * code 10, the same code an edit uses.
     */
    private Handler handler1_ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            if (result.equals("200")) {
                Toast.makeText(AddDianPuActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                AddDianPuActivity.this.setResult(10, intent);
                finish();
            } else {
                Toast.makeText(AddDianPuActivity.this, "删除失败:" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Finds the views, reads the three intent extras, then sets the title by mode. In detail mode
     * it starts the remote load only after all views are bound, because the load's callback writes
     * into them.
     */
    private void init() {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(new ClickListener());
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        //init data
        xx = getIntent().getStringExtra("xx");
        // Read before the mode check because detail mode reads its permission code right away.
        person = (PublicBean) getIntent().getSerializableExtra("person");
        pb = (PublicBean) getIntent().getSerializableExtra("pb");
        AddDP_Name = findViewById(R.id.AddDP_Name);
        AddDP_LXR = findViewById(R.id.AddDP_LXR);
        AddDP_TEL = findViewById(R.id.AddDP_TEL);
        AddDP_Rg = findViewById(R.id.AddDP_Rg);
        AddDP_Rg.setOnCheckedChangeListener(new AddDP_RgOnCheck());
        AddDP_Address = findViewById(R.id.AddDP_Address);
        AddDP_Btn = findViewById(R.id.AddDP_Btn);
        AddDP_Btn.setOnClickListener(new ClickListener());
        if (xx.equals("添加")) {
            tvMainTitle.setText("添加店铺");
            btn_add_HuaXiao.setVisibility(View.GONE);
        } else {
            tvMainTitle.setText("店铺详情");
            btn_add_HuaXiao.setVisibility(View.GONE);
            // Permission codes "1" and "2" relabel the screen for editing. Other users keep the
            // default label, and GetDianPu later hides the button for them.
            if (person.getQuanXianDaiMa().equals("1") || person.getQuanXianDaiMa().equals("2")) {
                AddDP_Btn.setText("确认修改此店铺");
                tvMainTitle.setText("修改店铺详情");
            }
            GetDianPu();
        }
    }

    /**
     * Serves both the save button and the back button.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.AddDP_Btn:
                    // Validation always runs first. Add mode submits straight away, while detail
                    // mode asks for confirmation before saving. Any other xx value does nothing.
                    if (isPass()) {
                        if (xx != null && xx.equals("添加")) {
                            //访问接口
                            add_();
                        } else if (xx != null && xx.equals("详情") && isPass()) {
                            sureXiuGai("确定修改么?");
                        }
                    }
                    break;
                case R.id.iv_title_back:
                    AddDianPuActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * 设置单选组各项是否可用
     *
     * @param check
     */
    private void clickNo(RadioGroup rg, boolean check) {
        // Sets the enabled state of each direct child of the group to the given flag.
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(check);
        }
    }

    /**
     * Maps the checked radio id to isEnable: "0" for no and "1" for yes. readSoap_ZC sends this
     * value as $string6, and isPass rejects it while it is still empty. Programmatic setChecked
     * calls in GetDianPu also trigger this listener.
     */
    private class AddDP_RgOnCheck implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.AddDP_no:
                    isEnable = "0";
                    break;
                case R.id.AddDP_yes:
                    isEnable = "1";
                    break;
            }
            Log.e("warn", isEnable + "i");
        }
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first failure only. The address and
     * enable choice are checked only after the phone passes. Example: "123456" matches zuoJi's
     * short pattern, but its length of 6 is below 7, so it is rejected. "12345" matches no pattern
     * at all and is rejected by the outer else.
     */
    private boolean isPass() {
        boolean is_ = false;
        if (AddDP_Name.getText().toString().equals("")) {
            Toast.makeText(this, "店铺名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (AddDP_LXR.getText().toString().equals("")) {
            Toast.makeText(this, "店铺联系人不能为空", Toast.LENGTH_SHORT).show();
        } else if (AddDP_TEL.getText().toString().equals("")) {
            Toast.makeText(this, "店铺联系人电话不能为空", Toast.LENGTH_SHORT).show();
        } else if (isPhone(AddDP_TEL.getText().toString()) || zuoJi(AddDP_TEL.getText().toString()) || NoNormalZJ(AddDP_TEL.getText().toString())) {
            if (AddDP_TEL.getText().toString().length() < 7) {
                Toast.makeText(this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
            } else if (AddDP_Address.getText().toString().equals("")) {
                Toast.makeText(this, "店铺地址不能为空", Toast.LENGTH_SHORT).show();
            } else if (isEnable.equals("")) {
                Toast.makeText(this, "请选择是否可用", Toast.LENGTH_SHORT).show();
            } else {
                is_ = true;
            }
        } else {
            Toast.makeText(this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
        }
        return is_;
    }

    /**
     * 添加店铺
     */
    private void add_() {
        // The dialog is dismissed by handler_ once the request returns.
        progressDialog = new MyProgressDialog(AddDianPuActivity.this, false, "");
        // The blocking SOAP post runs off the main thread. Only the result string crosses back,
        // through handler_.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String soap_add = readSoap_ZC();
                String resultCode = "";
                // The same method serves both add and edit, and xx picks the operation name given
                // to postSoap. For any other xx value, resultCode stays empty and handler_ reports
                // a failure.
                if (xx.equals("添加")) {
                    resultCode = QueryXml.postSoap(soap_add, AddDianPuActivity.this, "添加店铺");
                } else if (xx.equals("详情")) {
                    resultCode = QueryXml.postSoap(soap_add, AddDianPuActivity.this, "修改店铺");
                }
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                handler_.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Loads the template that matches the mode, then replaces each $stringN marker with an
     * XML-escaped value. $string1 is the shop ID and is set only in edit mode. $string2 to
     * $string5 are name, address, contact and phone, $string6 is isEnable, and $string7 is
     * person's QiYeID.
     */
    private String readSoap_ZC() {
        byte[] bytes = null;
        try {
            InputStream in = null;
            if (xx.equals("添加")) {
                in = getApplicationContext().getResources().getAssets().open("tianjiadianpu.xml");
            } else if (xx.equals("详情")) {
                in = getApplicationContext().getResources().getAssets().open("xiugaidianpu.xml");
            }
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decodes the template bytes with the platform default charset.
        String reSoap = new String(bytes);
        if (!xx.equals("添加")) {
            if (xx.equals("详情")) {
                // The dollar sign is escaped because replaceAll takes a regex, where a bare $
                // means end of input.
                reSoap = reSoap.replaceAll("\\$string1", xmlValue(pb.getID()));
            }
        }
        reSoap = reSoap.replaceAll("\\$string2", xmlValue(AddDP_Name.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string3", xmlValue(AddDP_Address.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string4", xmlValue(AddDP_LXR.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string5", xmlValue(AddDP_TEL.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string6", xmlValue(isEnable));
        reSoap = reSoap.replaceAll("\\$string7", xmlValue(person.getQiYeID()));
        Log.e("warn", reSoap.toString());
        return reSoap;
    }

    /**
     * HTML-encodes so characters like < and & cannot break the XML, then quotes the result because
     * replaceAll treats $ and \ in a replacement specially. Example: "A&B$1" becomes "A&amp;B\$1"
     * and is inserted as "A&amp;B$1". Null is sent as empty.
     */
    private static String xmlValue(String value) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(value == null ? "" : value));
    }

    /**
     * Nulling the field makes repeated calls do nothing, so both the success and error paths can
     * call this.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, "13912345678"
     * passes and "16912345678" fails.
     */
    public static boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    /**
     * Inputs over 9 characters must be a 0, a digit 1–9, one or two more digits, a dash and 5–10
     * digits, e.g. "021-1234567" or "010-12345678". Shorter inputs must be 6–9 digits not starting with 0.
     */
    private boolean zuoJi(String inputText) {
        Pattern p1 = Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");
        Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        boolean b = false;
        if (inputText.length() > 9) {
            b = p1.matcher(inputText).matches();
        } else {
            b = p2.matcher(inputText).matches();
        }
        Log.e("warn", b + "b");
        return b;
    }

    /*验证数字的正则表达式*/
    public boolean isDaiMa(String inputText) {
        boolean is_ = false;
        String reg = "^\\d+$";
        // String.matches needs the whole string to match, so "12a" and "" both give false.
        is_ = inputText.matches(reg);
        return is_;
    }

    /**
     * Inputs over 9 characters must be 5 to 9 digits, a dash, then 1 to 4 digits. For example,
     * "1234567-12" has length 10 and matches. Shorter inputs use the same 6 to 9 digit rule as
     * zuoJi.
     */
    private boolean NoNormalZJ(String inputText) {
        Pattern p1 = Pattern.compile("^[0-9]{5,9}-[0-9]{1,4}$");
        Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        boolean b = false;
        if (inputText.length() > 9) {
            b = p1.matcher(inputText).matches();
        } else {
            b = p2.matcher(inputText).matches();
        }
        Log.e("warn", b + "b");
        return b;
    }

    /**
     * 确认修改
     */
    private void sureXiuGai(String message) {
        // 创建构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置参数
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // xx is "详情" on this path, so add_ sends the edit template and the "修改店铺"
                // operation.
                add_();
                // 隐藏对话框
                dialogInterface.dismiss();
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


    /**
     * Calls DianPuGetObjet with pb's ID under SOAP 1.0. The header carries UserId and UserPW
     * elements. The work runs on the io scheduler and is observed on the main thread. A transport
     * error, a null response or an empty response all end in onError with the same generic
     * message. A usable response goes to onNext, which fills pb and the form.
     */
    private void GetDianPu() {
        progressDialog = new MyProgressDialog(AddDianPuActivity.this, false, "");
        rx.Observable.create(new rx.Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";// 1、定义命名空间
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "DianPuGetObjet";// 2、需要调用的方法名
                    String soapAction = "http://tempuri.org/DianPuGetObjet";
                    //调用SOAP Header部分
                    Element[] header = new Element[1];
                    // Builds a MySoapHeader element holding UserId and UserPW children.
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    // 3、使用soapObject对象封装数据
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("dianpuID", pb.getID());
                    // 4、创建SoapSerializationEnvelope对象，同时指定soap版本号
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;//.net开发的必填
                    envelope.setOutputSoapObject(rpc);// 5、把soapObject对象放入SoapSerializationEnvelope对象中
                    // The second argument is a 10000 ms timeout for the HTTP call.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);// 6、创建HttpTransportSE对象，并把服务器地址传入
                    ht.debug = true;// 设置允许debug
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        // Returning here keeps the code below from reading a response that never
                        // arrived.
                        return;
                    }
                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        // ksoap2 prints an empty object as "anyType{}", so an empty result is
                        // treated as a failure.
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));
                        } else {
                            // Passes the whole response body on. onNext unwraps the
                            // DianPuGetObjetResult property itself.
                            subscriber.onNext((SoapObject) envelope.bodyIn);// 8、通过远程调用soapObjec()获得响应数据，并解析
                            subscriber.onCompleted();
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception ex) {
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
                Toast.makeText(AddDianPuActivity.this, "获取店铺信息失败，请重新进入", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                // A missing property throws here. Each text value goes through getDataOne so that
                // empty elements become "". The ID is copied as it is.
                SoapObject soapProvince1 = (SoapObject) result.getProperty("DianPuGetObjetResult");// 8、通过远程调用soapObjec()获得响应数据，并解析
                pb.setID(soapProvince1.getProperty("ID").toString());
                pb.setDianPuMingCheng(getDataOne(soapProvince1.getProperty("DianPuMingCheng").toString()));
                pb.setDianPuDiZhi(getDataOne(soapProvince1.getProperty("DianPuDiZhi").toString()));
                pb.setDianPuLianXiRen(getDataOne(soapProvince1.getProperty("DianPuLianXiRen").toString()));
                pb.setDianPuTel(getDataOne(soapProvince1.getProperty("DianPuTel").toString()));
                pb.setSortX(getDataOne(soapProvince1.getProperty("SortX").toString()));
                pb.setAddTime(getDataOne(soapProvince1.getProperty("AddTime").toString()));
                pb.setIsEnable(getDataOne(soapProvince1.getProperty("IsEnable").toString()));
                pb.setQiYeID(getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                if (pb != null) {
                    AddDP_Name.setText(pb.getDianPuMingCheng());
                    AddDP_LXR.setText(pb.getDianPuLianXiRen());
                    AddDP_TEL.setText(pb.getDianPuTel());
                    AddDP_Address.setText(pb.getDianPuDiZhi());
                    RadioButton no = findViewById(R.id.AddDP_no);
                    RadioButton yes = findViewById(R.id.AddDP_yes);
                    // Only "1" selects yes. Any other value, including "", selects no, and
                    // isEnable is set to match so isPass accepts it.
                    if (pb.getIsEnable().equals("1")) {
                        yes.setChecked(true);
                        isEnable = "1";
                    } else {
                        no.setChecked(true);
                        isEnable = "0";
                    }
                }
                // Users without permission code "1" or "2" get a read-only view. The fields and
                // radio buttons are disabled, and the save button is hidden and made unclickable.
                if (!person.getQuanXianDaiMa().equals("1") && !person.getQuanXianDaiMa().equals("2")) {
                    AddDP_Name.setEnabled(false);
                    AddDP_LXR.setEnabled(false);
                    AddDP_TEL.setEnabled(false);
                    AddDP_Address.setEnabled(false);
                    disableRadioGroup(AddDP_Rg);
                    AddDP_Btn.setVisibility(View.INVISIBLE);
                    AddDP_Btn.setClickable(false);
                }
            }
        });
    }

    private String getDataOne(String value) {
        // For example, "anyType{}" becomes "" and "abc" stays "abc".
        return value.equals("anyType{}") ? "" : value;
    }

    public void disableRadioGroup(RadioGroup testRadioGroup) {
        // Disables each direct child of the group.
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }


    private void sureSc(String message) {
        // 创建构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置参数
        builder.setMessage(message);
        // The dialog is dismissed before SC_ opens its own progress dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 隐藏对话框
                dialogInterface.dismiss();
                SC_();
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

    /**
     * 删除店铺
     */
    private void SC_() {
        // Follows the same pattern as add_, but sends the "店铺删除" operation and reports to
        // handler1_.
        progressDialog = new MyProgressDialog(AddDianPuActivity.this, false, "");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String soap_add = readSoap_SC();
                String resultCode = QueryXml.postSoap(soap_add, AddDianPuActivity.this, "店铺删除");
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                handler1_.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fills the delete template, replacing only $string1 with pb's escaped ID.
     */
    private String readSoap_SC() {
        byte[] bytes = null;
        try {
            InputStream in = getApplicationContext().getResources().getAssets().open("dianpushanchu.xml");
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reSoap = new String(bytes);
        reSoap = reSoap.replaceAll("\\$string1", xmlValue(pb.getID()));
        Log.e("warn", reSoap.toString());
        return reSoap;
    }
}
