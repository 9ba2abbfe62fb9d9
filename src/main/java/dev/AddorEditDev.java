/*
 * Runs a form that either adds a device or renames an existing one, picked by the "xx" intent
 * extra: "添加" (add) or "详情" (details/edit). init reads the extras and sets up the views. The
 * confirm button runs the matching check, then AddorEditDev, which makes a SOAP call on an io
 * thread and handles the reply on the main thread; a reply of "200" closes the screen with result
 * code 1. In add mode the scan icon opens a two-choice dialog, checks permissions, then starts the
 * camera scanner or the image picker, and onActivityResult writes the decoded QR text into the
 * device ID field.
 */
package dev;

import Zxing.ImageUtil;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import esri.com.lenglian.CheckPermissionUtils;
import esri.com.lenglian.R;
import esri.com.lenglian.SelectDialog;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddorEditDev extends AppCompatActivity {
    private Button AddDev_Btn;
    private EditText AddDev_ID;
    private TextView AddDev_DevType;
    private EditText AddDev_Name;
    private ImageView AddDev_SaoMa;

    /**
     * Read in both modes, but only used in add mode, where it supplies the qiyeID property.
     */
    private PublicBean person ;
    /**
     * Loaded only in add mode; its ID is sent as dianpuID.
     */
    private PublicBean DianPu ;
    private MyProgressDialog progressDialog;
    /**
     * Loaded only in details mode; its device ID is sent as devid, and its alias fills the name
     * field.
     */
    private PublicBean dev_2;

    /**
     * Mode string taken from the "xx" extra and checked again on every click and request. Any
     * other value leaves the title and button text unchanged, and the confirm button then does
     * nothing.
     */
    private String XX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.adddevoredit_layout);

        // Must follow setContentView, because init looks up views in that layout.
        init();

    }
    private void init()
    {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(new ClickListener());

        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        Button btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);//右侧按钮
        btn_add_HuaXiao.setVisibility(View.INVISIBLE);

        AddDev_Btn = findViewById(R.id.AddDev_Btn);
        AddDev_ID = findViewById(R.id.AddDev_ID);
        AddDev_SaoMa = findViewById(R.id.AddDev_SaoMa);
        AddDev_Name = findViewById(R.id.AddDev_Name);

        // A new ClickListener instance is attached to each view; each one switches on the view id,
        // so they all behave the same.
        AddDev_Btn.setOnClickListener(new ClickListener());

        //获得个人信息
        person = (PublicBean)getIntent().getSerializableExtra("person");
        XX = getIntent().getStringExtra("xx");
        if (XX.equals("添加"))
        {
            //获得店铺信息
            DianPu = (PublicBean)getIntent().getSerializableExtra("DianPu");
            tvMainTitle.setText("添加设备");
            AddDev_Btn.setText("确认添加");

            //扫码
            AddDev_SaoMa.setOnClickListener(new ClickListener());
        }else if (XX.equals("详情"))
        {
            //获得设备信息
            dev_2 = (PublicBean)getIntent().getSerializableExtra("dev");

            //隐藏设备编号的扫码按钮和隐藏滑校设备的骨干
            final RelativeLayout AddDev_BH = findViewById(R.id.AddDev_BH);
            TextView AddDev_BH_hx = findViewById(R.id.AddDev_BH_hx);
            AddDev_BH_hx.setVisibility(View.GONE);
            // In details mode the device number row and its divider are hidden, because the ID
            // comes from dev_2 and isPass1 does not check the ID field.
            AddDev_BH.setVisibility(View.GONE);

            // Any non-null "title" extra, whatever its text, selects the edit title.
            if (getIntent().getStringExtra("title") != null)
            {
                tvMainTitle.setText("修改设备信息");
            }else {
                tvMainTitle.setText("设备信息");
            }
            AddDev_Btn.setText("确认修改此设备");

            if (dev_2 != null)
            {
                AddDev_Name.setText(dev_2.getJiQiBieMing());
            }

        }

    }

    /**
     * 验证是否通过  在添加
     * @return
     */
    private boolean isPass()
    {
        // The ID is checked before the name, so each press shows at most one toast. The check is
        // exact equality with "", so text made only of spaces passes.
        boolean Boo = false;
        if (AddDev_ID.getText().toString().equals(""))
        {
            Toast.makeText(this,"请输入设备编号",Toast.LENGTH_SHORT).show();
        }else if (AddDev_Name.getText().toString().equals(""))
        {
            Toast.makeText(this,"请输入设备名称",Toast.LENGTH_SHORT).show();
        }
        else {
            Boo = true;
        }
        return Boo;
    }


    /**
     * 验证是否通过 在修改
     * @return
     */
    private boolean isPass1()
    {
        // Edit mode only needs a name, because the device ID is taken from dev_2.
        boolean Boo = false;
         if (AddDev_Name.getText().toString().equals(""))
        {
            Toast.makeText(this,"请输入设备名称",Toast.LENGTH_SHORT).show();
        }
        else {
             Boo = true;

        }
        return Boo;
    }

    /**
     * 新增或修改设备
     */
    private void AddorEditDev()
    {

        // A new dialog object is made for every request; cancelPD dismisses it when a reply or
        // error arrives.
        progressDialog = new MyProgressDialog(this, false, "");



        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try{
                    String nameSpace = "http://tempuri.org/";
                    String methodName = "";
                    String head = "";
                    String pathUrl = Path.get_LengLianPath();

                    if (XX.equals("添加"))
                    {
                        methodName = "User_DevAddX";
                        head = "http://tempuri.org/User_DevAddX";
                    }else if (XX.equals("详情"))
                    {
                        //更新设备别名:http://tempuri.org/deviceUpdateForBieMing
                        methodName = "deviceUpdateForBieMing";
                        head = "http://tempuri.org/deviceUpdateForBieMing";

                    }


                    // The SOAP header is one MySoapHeader element in the tempuri namespace, with
                    // UserId and UserPW text children; it is sent with both operations.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element UserId = new Element().createElement(nameSpace, "UserId");
                    UserId.addChild(Node.TEXT, "YOUR_USER_ID");
                    header[0].addChild(Node.ELEMENT, UserId);

                    Element UserPW = new Element().createElement(nameSpace, "UserPW");
                    UserPW.addChild(Node.TEXT, "YOUR_PASSWORD");
                    header[0].addChild(Node.ELEMENT, UserPW);

                    // The two operations use different property names and case: devID/devBieMing
                    // for add, devid/bieming for rename.
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    if (XX.equals("添加"))
                    {
                        rpc.addProperty("devID",AddDev_ID.getText().toString());
                        rpc.addProperty("qiyeID",person.getQiYeID());
                        rpc.addProperty("dianpuID",DianPu.getID());
                        rpc.addProperty("devBieMing",AddDev_Name.getText().toString());

                    }else if (XX.equals("详情"))
                    {
                        rpc.addProperty("devid",dev_2.getDevID());
                        rpc.addProperty("bieming",AddDev_Name.getText().toString());

                    }

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    // dotNet makes ksoap2 serialize the request in the style a .NET web service
                    // expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // The second argument is the connection timeout in milliseconds (10 seconds).
                    HttpTransportSE ht = new HttpTransportSE(pathUrl,10000);
                    ht.debug = true;
                    try {
                        // A transport failure emits one error and returns, so the response is
                        // never read.
                        ht.call(head, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");

                    // A null response, or ksoap2's "anyType{}" text for an empty element, counts
                    // as failure. Only onNext or onError is ever emitted; onCompleted is never
                    // called.
                    if (envelope.getResponse() != null)
                    {    if (envelope.getResponse().toString().equals("anyType{}"))
                        {   //无数据
                            subscriber.onError(new Exception("error"));
                        }else {
                            subscriber.onNext(envelope.getResponse().toString());
                        }
                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                }catch(Exception e)
                {
                    //超时
                    subscriber.onError(new Exception("error"));
                }

            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>()
        {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                //超时、无数据
                cancelPD();
                Toast.makeText(AddorEditDev.this,"提交失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNext(String result) {
                cancelPD();
                // Only the exact string "200" counts as success. For example, a reply of "201"
                // shows "操作失败:201" and the screen stays open for another try.
                if (result.equals("200"))
                {
                    Toast.makeText(AddorEditDev.this,"操作成功",Toast.LENGTH_SHORT).show();
                    Intent intent 	= 		new Intent();
                    // Returns result code 1 with an empty intent to the activity that started this
                    // one.
                    setResult(1,intent);
                    finish();
                }else {
                    Toast.makeText(AddorEditDev.this,"操作失败:"+result,Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * The field is set to null after dismissing, so a later call does nothing.
     */
    private void cancelPD()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.AddDev_Btn:
                    //确认添加或修改
                    if (XX.equals("添加"))
                    {
                        if (isPass())
                        {
                            AddorEditDev();

                        }
                    }else if (XX.equals("详情"))
                    {
                        if (isPass1())
                        {
                            AddorEditDev();
                        }
                    }
                    break;
                // Opens the choice between camera scanning and picking a local image.
                case R.id.AddDev_SaoMa:
                    selectSaoMaType();
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE marks the camera scanner's result; REQUEST_IMAGE marks the gallery picker's
        // result.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果（在界面上显示）
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A RESULT_TYPE other than success or failed is ignored without feedback.
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    String result = bundle.getString(CodeUtils.RESULT_STRING);
                    Log.e("warn","解析结果:"+result);
                    // The scanned text replaces whatever was typed in the ID field; isPass still
                    // checks it before submitting.
                    AddDev_ID.setText(result);


                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Log.e("warn","解析结果:解析二维码失败");
                    Toast.makeText(AddorEditDev.this, "解析二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == REQUEST_IMAGE) {
            //处理相册选择结果。
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // The picked image is decoded from its absolute file path. Exceptions thrown
                    // before the callback get the same failure toast.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

                            Log.e("warn","解析结果:"+result);
                            AddDev_ID.setText(result);

                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Log.e("warn","解析结果:解析二维码失败");
                            Toast.makeText(AddorEditDev.this, "解析二维码失败", Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddorEditDev.this, "解析二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //扫描二维码
    public static final int REQUEST_IMAGE = 112;
    /**
     * Request code for the CaptureActivity scan. It must differ from REQUEST_IMAGE (112), because
     * onActivityResult tells the two flows apart only by this number.
     */
    private int REQUEST_CODE  = 1001;
    /**
     * The same permission set is checked for both choices, so picking from the gallery also asks
     * for the camera.
     */
    private String permissions1[] =
            {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * sb chooses the target: 0 starts CaptureActivity, and any other value starts an ACTION_PICK
     * image chooser. Only the permissions still missing are passed to requestPermission, which
     * starts the same target once they are granted.
     */
    private void initPermission(String permissions1[],int sb) {
        //先取出未授予的权限，全部已授予则直接打开，否则先请求权限


        String permissions[] = CheckPermissionUtils.checkPermission(this, permissions1);
        // An empty array means everything is already granted, so the target starts at once with no
        // prompt.
        if (permissions.length == 0) {
            if (sb == 0)
            {

                Intent intent = new Intent(AddorEditDev.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }else {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);

            }
        } else {
            requestPermission(permissions,sb);
        }


    }

    /**
     * 动态申请权限
     * sb = 0 相机   = 1相册
     */
    private void requestPermission(String[] permission,final int sb) {

        // RxPermissions.request emits one Boolean, which is true only when every requested
        // permission is granted. Errors are ignored, so the user then gets no feedback.
        RxPermissions rxPermissions = new RxPermissions(AddorEditDev.this);
        rxPermissions.request(permission).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onNext(Boolean aBoolean) {
                //为true时才进行后面的操作，否则会出现权限拒绝的crash
                if (aBoolean) {
                    if (sb == 0)
                    {
                        // This repeats the launch in initPermission; if the request codes or
                        // intents change, both places need the same change.
                        Intent intent = new Intent(AddorEditDev.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);

                    }else {
                        Intent intent = new Intent();
                        /* 开启Pictures画面Type设定为image */
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_IMAGE);

                    }
                } else {
                    // The same denial toast is shown for the camera and the gallery choice.
                    Toast.makeText(AddorEditDev.this, "权限被拒绝，无法进行扫码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 类型定制
     * @param selectDialogListener 点击回调
     * @param name_1  名称
     * @return
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener selectDialogListener , List<String> name_1) {
        // The dialog is always built, but it is shown only while the activity is not finishing, to
        // avoid showing a window for a closing activity. The caller ignores the returned dialog.
        SelectDialog dialog = new SelectDialog(AddorEditDev.this, R.style.transparentFrameWindowStyle,
                selectDialogListener, name_1);
        // 设置样式
        if (!AddorEditDev.this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * The item positions match the sb codes of initPermission: position 0 ("直接扫码") starts the
     * camera and position 1 ("本地相册二维码") opens the gallery.
     */
    private void selectSaoMaType()
    {
        List<String> name_1 = new ArrayList<String>();
        name_1.add("直接扫码");
        name_1.add("本地相册二维码");

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any other position does nothing.
                switch (position) {
                    case 0:
                        initPermission(permissions1,0);
                        break;
                    case 1:
                        initPermission(permissions1,1);
                        break;
                    default:
                        break;
                }
            }
        },name_1);
    }

}
