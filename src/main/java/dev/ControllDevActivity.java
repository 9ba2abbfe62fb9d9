/*
 * Shows one device's state and settings, received as a serialized PublicBean under the "dev"
 * intent extra, and sends changes to a SOAP service. A click on a row stores a code in other, then
 * opens either a pop-up on/off menu or a shared edit dialog. Confirming builds param as
 * "devID,field,value", which setDevDetails encrypts and posts to deviceController on an IO thread.
 * A "200" reply triggers GetDevDetails, which reloads deviceStatus into dev_2 and redraws it
 * through init1. siBianHua records a successful change so that leaving returns result code 1 to
 * the caller.
 */
package dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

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

public class ControllDevActivity extends AppCompatActivity{
    /**
     * Codes used here: 0 switch status, 1 defrost duration, 2 defrost interval, 3 temperature
     * upper limit, 4 lower limit, 5 control temperature, 6 defrost state; PDLimit, the menu
     * listener and setDEVCanShu all read it, so each click sets it before any dialog or menu
     * opens.
     */
    int other=-1;//判断现在是点击的哪一个
    /**
     * Edit dialog shared by every numeric row; sureController creates it once, and later clicks
     * only reshow it, so DEV_CS, DEV_CSTV and the two dialog buttons stay null until the first
     * numeric row is tapped.
     */
    private AlertDialog builder;
    private EditText DEV_CS;
    private TextView DEV_CSTV;
    private TextView Controll_cancel;
    private TextView Controll_sure;
    private PublicBean person;
    /**
     * Created on the first on/off click and reused for both the switch row and the defrost row;
     * each click passes its own anchor to show.
     */
    private PopupMenuView mPopupMenuView;//弹出的菜单
    private TextView Ctroll_SBZT;//设备状态
    private TextView Ctroll_HSZT_;
    private TextView Ctroll_HSCXTime;
    private TextView Ctroll_HSJGTime;
    private TextView Ctroll_WenDu;
    private TextView Ctroll_WDSX;
    private TextView Ctroll_WDXX;

    private LinearLayout Ctroll_SBZBtn;//设备状态
    private LinearLayout Ctroll_HSZTBtn;
    private RelativeLayout Ctroll_HSCXTimeBtn;
    private RelativeLayout Ctroll_HSJGTimeBtn;
    private RelativeLayout Ctroll_WenDuBtn;
    private RelativeLayout Ctroll_WDSXBtn;
    private RelativeLayout Ctroll_WDXXBtn;
    /**
     * Current device snapshot: read from the intent at start and replaced by the reloaded bean
     * after every successful change, so PDLimit always compares against the latest limits.
     */
    private PublicBean dev_2;
    /**
     * Set by setDevDetails and GetDevDetails and released by cancelPD, which nulls it so a second
     * release does nothing.
     */
    private MyProgressDialog progressDialog;
    private int  DYorSB=1;//判断显示的是哪一个
    /**
     * Request body in the form "devID,field,value", built on the main thread by sureXiuGai or
     * setDEVCanShu and read by setDevDetails inside its background emitter.
     */
    private String param="";
    /**
     * Becomes true after a "200" reply; the title back button and the hardware back key then both
     * set result code 1 before finishing.
     */
    private boolean siBianHua=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.controldevactivity_layout);
        init();
    }

    /**
     * Binds views and wires click handlers; each row gets its own ClickListener instance, but they
     * hold no state and all dispatch on the view id.
     */
    private void init(){
        Ctroll_SBZBtn=findViewById(R.id.Ctroll_SBZBtn);
        Ctroll_SBZBtn.setOnClickListener(new ClickListener());
        Ctroll_HSZTBtn=findViewById(R.id.Ctroll_HSZTBtn);
        Ctroll_HSZTBtn.setOnClickListener(new ClickListener());
        Ctroll_HSCXTimeBtn=findViewById(R.id.Ctroll_HSCXTimeBtn);
        Ctroll_HSCXTimeBtn.setOnClickListener(new ClickListener());
        Ctroll_HSJGTimeBtn=findViewById(R.id.Ctroll_HSJGTimeBtn);
        Ctroll_HSJGTimeBtn.setOnClickListener(new ClickListener());
        Ctroll_WDSXBtn=findViewById(R.id.Ctroll_WDSXBtn);
        Ctroll_WDSXBtn.setOnClickListener(new ClickListener());
        Ctroll_WDXXBtn=findViewById(R.id.Ctroll_WDXXBtn);
        Ctroll_WDXXBtn.setOnClickListener(new ClickListener());
        Ctroll_WenDuBtn=findViewById(R.id.Ctroll_WenDuBtn);
        Ctroll_WenDuBtn.setOnClickListener(new ClickListener());


        Ctroll_HSCXTime=findViewById(R.id.Ctroll_HSCXTime);
        Ctroll_HSJGTime=findViewById(R.id.Ctroll_HSJGTime);
        Ctroll_WenDu=findViewById(R.id.Ctroll_WenDu);
        Ctroll_WDSX=findViewById(R.id.Ctroll_WDSX);
        Ctroll_WDXX=findViewById(R.id.Ctroll_WDXX);


        Button iv_title_back=findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(new ClickListener());
        TextView tv_Maintitle=findViewById(R.id.tv_Maintitle);
        tv_Maintitle.setText("控制设备");
        Button btn_add_HuaXiao=findViewById(R.id.btn_add_HuaXiao);
        // The shared title bar's add button has no use here, so it is hidden but still takes up
        // its space.
        btn_add_HuaXiao.setVisibility(View.INVISIBLE);

        // dev_2 must be present in the intent, because init1 calls its getters straight away.
        dev_2=(PublicBean)getIntent().getSerializableExtra("dev");

        Ctroll_SBZT=findViewById(R.id.Ctroll_SBZT);
        Ctroll_HSZT_=findViewById(R.id.Ctroll_HSZT_);

        init1();
    }
    private void init1(){
        // Status codes map as "0" off, "1" on, "2" abnormal; any other value shows blank, and a
        // null getter result would throw here.
        if(dev_2.getSwitchStatus().equals("0")){
            Ctroll_SBZT.setText("关");
        }else if(dev_2.getSwitchStatus().equals("1")){
            Ctroll_SBZT.setText("开");
        }else if(dev_2.getSwitchStatus().equals("2")){
            Ctroll_SBZT.setText("异常");
        }else{
            Ctroll_SBZT.setText("");
        }
        if(dev_2.getDefrost().equals("0")){
            Ctroll_HSZT_.setText("关");
        }else if(dev_2.getDefrost().equals("1")){
            Ctroll_HSZT_.setText("开");
        }else if(dev_2.getDefrost().equals("2")){
            Ctroll_HSZT_.setText("异常");
        }else{
            Ctroll_HSZT_.setText("");
        }

        // The five numeric fields are shown as raw strings, and these texts are also what the edit
        // dialog is prefilled with.
        Ctroll_WenDu.setText(dev_2.getTempControl());
        Ctroll_HSCXTime.setText(dev_2.getDefrostDuration());
        Ctroll_HSJGTime.setText(dev_2.getDefrostInterval());
        Ctroll_WDSX.setText(dev_2.getTemUpLimit());
        Ctroll_WDXX.setText(dev_2.getTemLowLimit());
        // Type A hides only the defrost switch row and its divider; type B hides that row plus
        // both the A and B sections; any other type leaves the layout as inflated.
        if(dev_2.getSheBeiLeiXing().equals("A")){
            AType();
        }else if(dev_2.getSheBeiLeiXing().equals("B")){
            BType();
        }
    }
    private void AType(){
        RelativeLayout HSKGRL=findViewById(R.id.HSKGRL);
        HSKGRL.setVisibility(View.GONE);
        TextView HSKGRL_hx=findViewById(R.id.HSKGRL_hx);
        HSKGRL_hx.setVisibility(View.GONE);
    }
    private void BType(){
        RelativeLayout HSKGRL=findViewById(R.id.HSKGRL);
        HSKGRL.setVisibility(View.GONE);
        LinearLayout Controll_Btype = findViewById(R.id.Controll_Btype);
        Controll_Btype.setVisibility(View.GONE);
        LinearLayout Controll_Atype=findViewById(R.id.Controll_Atype);
        Controll_Atype.setVisibility(View.GONE);
    }
    /**
     * Handles the page rows, the title back button and the edit dialog's cancel and sure buttons,
     * because sureController attaches this listener to the dialog's buttons as well.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.Ctroll_SBZBtn://设备状态
                    // Type C devices only get a toast; every other type may open the control.
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 0;
                        if (mPopupMenuView != null) {
                            mPopupMenuView.show(Ctroll_SBZT);
                            setBackgroundAlpha(0.75f);
                        } else {
                            // The first menu open builds the pop-up; "1" anchors it on the switch
                            // status text.
                            showMenu("1");
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.Ctroll_WenDuBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 5;
                        // The first numeric edit inflates the dialog; later edits reshow it and
                        // swap in this row's title and its current displayed value through
                        // setdata.
                        if (builder == null) {
                            sureController("控制温度(摄氏度℃)", Ctroll_WenDu.getText().toString());
                        } else {
                            builder.show();
                            setdata("控制温度(摄氏度℃)", Ctroll_WenDu.getText().toString());
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.Ctroll_HSZTBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 6;
                        if (mPopupMenuView != null) {
                            mPopupMenuView.show(Ctroll_HSZT_);
                            setBackgroundAlpha(0.75f);
                        } else {
                            // The first menu open can come from this row too; "2" anchors it on
                            // the defrost text.
                            showMenu("2");
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.Ctroll_HSCXTimeBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 1;
                        if (builder == null) {
                            sureController("化霜持续时间(分钟)", Ctroll_HSCXTime.getText().toString());
                        } else {
                            builder.show();
                            setdata("化霜持续时间(分钟)", Ctroll_HSCXTime.getText().toString());
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.Ctroll_HSJGTimeBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 2;
                        if (builder == null) {
                            sureController("化霜间隔时间(小时)", Ctroll_HSJGTime.getText().toString());
                        } else {
                            builder.show();
                            setdata("化霜间隔时间(小时)", Ctroll_HSJGTime.getText().toString());
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.Ctroll_WDSXBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 3;
                        if (builder == null) {
                            sureController("温度上限(摄氏度℃)", Ctroll_WDSX.getText().toString());
                        } else {
                            builder.show();
                            setdata("温度上限(摄氏度℃)", Ctroll_WDSX.getText().toString());
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.Ctroll_WDXXBtn:
                    if(!dev_2.getSheBeiLeiXing().equals("C")) {
                        other = 4;
                        if (builder == null) {
                            sureController("温度下限(摄氏度℃)", Ctroll_WDXX.getText().toString());
                        } else {
                            builder.show();
                            setdata("温度下限(摄氏度℃)", Ctroll_WDXX.getText().toString());
                        }
                    }else{
                        Toast.makeText(ControllDevActivity.this,"C类设备不可控制",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Without a successful change no result is set, so the caller gets its default
                // result.
                case R.id.iv_title_back:
                    if(siBianHua){
                        Intent intent=new Intent();
                        setResult(1,intent);
                    }
                    finish();
                    break;

                case R.id.Controll_cancel:
                    if (builder != null) {
                        builder.dismiss();
                    }
                    break;
                case R.id.Controll_sure:
                    // An empty value keeps the dialog open; otherwise the dialog closes before the
                    // range check, so a rejected value means tapping the row again.
                    if (DEV_CS.getText().toString().equals("")) {
                        Toast.makeText(ControllDevActivity.this, "数值不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (builder != null) {
                            builder.dismiss();
                        }
                        if(PDLimit()){
                            CanShuXiuGai();
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Returns false, after a toast, when a new upper limit is not strictly above the stored lower
     * limit, or a new lower limit is not strictly below the stored upper limit. Other codes pass
     * without a check. For example, an upper limit of "5" against a lower limit of "5" gives
     * compareTo 0 and is rejected. A lower limit of "-18" against an upper limit of "-10" gives -1
     * and is accepted.
     */
    private boolean PDLimit(){
        boolean flag=true;
        try {
            // An empty stored opposite limit skips the comparison, so the first limit set on a
            // device is never range-checked.
            if(other==3 && !dev_2.getTemLowLimit().equals("")) {//温度上限不能小于温度下限
                BigDecimal b1 = new BigDecimal(DEV_CS.getText().toString());
                // BigDecimal.compareTo ignores scale, so "5.0" and "5" compare equal.
                int result1 = b1.compareTo(new BigDecimal(dev_2.getTemLowLimit()));
                if (1 != result1) {
                    Toast.makeText(ControllDevActivity.this, "温度上限的数值要大于温度下限的数值", Toast.LENGTH_SHORT).show();
                    flag=false;
                }
            }else if(other==4 && !dev_2.getTemUpLimit().equals("")){//温度下限不能大于温度上限
                BigDecimal b2 = new BigDecimal(DEV_CS.getText().toString());
                int result2 = b2.compareTo(new BigDecimal(dev_2.getTemUpLimit()));
                if (-1 != result2 ) {
                    Toast.makeText(ControllDevActivity.this, "温度下限数值要小于温度上限数值", Toast.LENGTH_SHORT).show();
                    flag=false;
                }
            }
        } catch (NumberFormatException e) {//不是数值
            Toast.makeText(ControllDevActivity.this, "请输入正确的数值", Toast.LENGTH_SHORT).show();
            flag=false;
        }

        return flag;
    }

    /**
     * Builds the two-item pop-up, with position 0 "on" and position 1 "off", wires its click and
     * dismiss listeners, then shows it on the anchor chosen by type and dims the window.
     */
    private void showMenu(final String type) {
        List<OptionMenu> menuItems = new ArrayList<>();
        menuItems.add(new OptionMenu("      开     "));
        menuItems.add(new OptionMenu("      关     "));
        mPopupMenuView = new PopupMenuView(this);
        mPopupMenuView.setOnMenuClickListener(new OnOptionMenuClickListener1());
        mPopupMenuView.setMenuItems(menuItems);
        mPopupMenuView.setSites(3, 1, 0, 2);
        mPopupMenuView.setOrientation(LinearLayout.VERTICAL);
        // Restores full window opacity however the pop-up closes, whether by a choice or by
        // tapping outside.
        mPopupMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        if(type.equals("1")) {
            mPopupMenuView.show(Ctroll_SBZT);
        }else{
            mPopupMenuView.show(Ctroll_HSZT_);
        }
        setBackgroundAlpha(0.75f);
    }
    /**
     * Dims or restores the whole activity window through its alpha attribute; 0.75 while the
     * pop-up is open and 1.0 after it closes.
     */
    public void setBackgroundAlpha(float al) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = al;
        getWindow().setAttributes(lp);
    }
    /**
     * Turns a pop-up choice into a confirmation request, using other to choose the field name: 0
     * sends "device" and 6 sends "defrost".
     */
    private class OnOptionMenuClickListener1 implements OptionMenuView.OnOptionMenuClickListener {

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menu) {
            if(other==0){
                String value="";
                // The first item sends "1" and the second sends "2"; any other position leaves the
                // value empty.
                if(position==0){
                    value="1";
                }else if(position==1){
                    value="2";
                }
                sureXiuGai("device",value);
            }else if(other==6){
                String value="";
                if(position==0){
                    value="1";
                }else if(position==1){
                    value="2";
                }
                sureXiuGai("defrost",value);
            }
            // Returning true reports the click as handled to the menu library.
            return true;
        }

    }
    /**
     * Asks for confirmation of an on/off change; only the positive button builds param and sends
     * it, and the local dialog is separate from the builder field.
     */
    private void sureXiuGai(final String type, final String value){
        AlertDialog.Builder builder = new AlertDialog.Builder(ControllDevActivity.this);
        builder.setMessage("确定设置么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, device "D01" with the switch turned on gives "D01,device,1".
                param=dev_2.getDevID()+","+type+","+value;
                setDevDetails();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirmation for a numeric edit; the typed value is read only once the user confirms, inside
     * setDEVCanShu.
     */
    private void CanShuXiuGai(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ControllDevActivity.this);
        builder.setMessage("确定修改么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDEVCanShu();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Builds param from other and the edit field, then sends it. For example, device "D01", other
     * 3 and input "8" give "D01,temUpLimit,8". Codes 0, 6 and -1 return without sending anything.
     */
    private void setDEVCanShu(){
        if (other == 1) {//化霜持续时间
            param=dev_2.getDevID()+",defrostDuration,"+DEV_CS.getText().toString();
        } else  if (other == 2) {//化霜间隔时间
            param=dev_2.getDevID()+",defrostInterval,"+DEV_CS.getText().toString();
        }  else  if (other == 3) {//温度上限
            param=dev_2.getDevID()+",temUpLimit,"+DEV_CS.getText().toString();
        }  else  if (other == 4) {//温度下限
            param=dev_2.getDevID()+",temLowLimit,"+DEV_CS.getText().toString();
        }  else  if (other == 5) {//控制温度
            param=dev_2.getDevID()+",tempControl,"+DEV_CS.getText().toString();
        }else{
            return;
        }
        setDevDetails();
    }
    /**
     * Returns true for non-empty text; otherwise it shows out as a toast and returns false.
     */
    private boolean isPass(TextView tv,String out){
        boolean flag=false;
        if(tv.getText().toString().equals("")){
            Toast.makeText(ControllDevActivity.this,out,Toast.LENGTH_SHORT).show();
        }else{
            flag=true;
        }
        return  flag;
    }
    /**
     * Posts the encrypted param to the deviceController SOAP method on an IO thread and handles
     * the reply on the main thread. The reply is a status code: "200" marks the change and reloads
     * the device, and each known failure code gets its own toast. Codes not listed produce no
     * message.
     */
    private void setDevDetails() {
        progressDialog = new MyProgressDialog(ControllDevActivity.this, false, "");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String NAMESPACE = "http://tempuri.org/";
                    String URL = Path.get_LengLianPath();
                    String METHOD_NAME = "deviceController";
                    String SOAP_ACTION = "http://tempuri.org/deviceController";
                    // Every request carries a MySoapHeader with UserId and UserPW child elements;
                    // GetDevDetails builds the same header.
                    Element[] headerout = new Element[1];
                    Element header = new Element().createElement(NAMESPACE, "MySoapHeader");
                    Element element = new Element().createElement(NAMESPACE, "UserId");
                    element.addChild(Node.TEXT, "YOUR_USER_ID");
                    header.addChild(Node.ELEMENT, element);
                    Element element1 = new Element().createElement(NAMESPACE, "UserPW");
                    element1.addChild(Node.TEXT, "YOUR_PASSWORD");
                    header.addChild(Node.ELEMENT, element1);
                    headerout[0] = header;
                    //上行
                    SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                    // Only the param value is encrypted; the SOAP method name and header stay
                    // plain.
                    soapObject.addProperty("param", encrypt(Path.get_AESKey(),param));
                    Log.e("warn",encrypt(Path.get_AESKey(),param)+"getIntent().getStringExtra");
                    Log.e("warn",param+"Intent().getStringExtra");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = headerout;
                    // dotNet makes ksoap2 serialize in the form a .NET service expects, which the
                    // comment marks as C#.
                    envelope.dotNet = true;//c#
                    envelope.setOutputSoapObject(soapObject);
                    // The control call waits up to 60 seconds, longer than the 10 seconds used for
                    // the status reload.
                    HttpTransportSE ht = new HttpTransportSE(URL, 60*1000);
                    ht.debug = true;
                    // A transport failure ends the stream with an error and returns before the
                    // response is read.
                    try {
                        ht.call(SOAP_ACTION, envelope);
                    } catch (Exception e2) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"getIntent().getStringExtra");
                    if (envelope.getResponse() != null) {
                        // ksoap2 renders an empty response element as "anyType{}", and this is
                        // treated as a failure just like a null response.
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));
                        } else {
                            // The emitter sends one value and never calls onCompleted, so the
                            // empty onCompleted handler is never reached.
                            subscriber.onNext(envelope.getResponse().toString());
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Both callbacks release the progress dialog first, so it never outlives the
                // request.
                cancelPD();
                Toast.makeText(ControllDevActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String result) {
                cancelPD();
                if(result.equals("200")){
                    Toast.makeText(ControllDevActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    // The flag is set before the reload, so a failed reload still leaves the
                    // caller told that something changed.
                    siBianHua=true;
                    GetDevDetails();
                }else if(result.equals("101")){
                    Toast.makeText(ControllDevActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                }else if(result.equals("102")){
                    Toast.makeText(ControllDevActivity.this, "该设备不存在", Toast.LENGTH_SHORT).show();
                }else if(result.equals("900")){
                    Toast.makeText(ControllDevActivity.this,"控制A类设备失败",Toast.LENGTH_SHORT).show();
                }else if(result.equals("901")){
                    Toast.makeText(ControllDevActivity.this,"控制A类设备超时",Toast.LENGTH_SHORT).show();
                }else if(result.equals("103")){
                    Toast.makeText(ControllDevActivity.this,"控制B类设备温度上限失败",Toast.LENGTH_SHORT).show();
                }else if(result.equals("104")){
                    Toast.makeText(ControllDevActivity.this,"控制B类设备温度下限失败",Toast.LENGTH_SHORT).show();
                }else if(result.equals("105")){
                    Toast.makeText(ControllDevActivity.this,"控制B类设备参数不可设置",Toast.LENGTH_SHORT).show();
                }else if(result.equals("107")){
                    Toast.makeText(ControllDevActivity.this,"控制C类设备温度上限失败",Toast.LENGTH_SHORT).show();
                }else if(result.equals("108")){
                    Toast.makeText(ControllDevActivity.this,"控制C类设备温度下限失败",Toast.LENGTH_SHORT).show();
                }else if(result.equals("109")){
                    Toast.makeText(ControllDevActivity.this,"控制C类设备参数不可设置",Toast.LENGTH_SHORT).show();
                }else if(result.equals("106")){
                    Toast.makeText(ControllDevActivity.this,"设置失败:该设备没有设备类型",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private static final String  ECB_PKCS5_PADDING= "AES/ECB/PKCS5Padding";
    private static final String SHA1PRNG = "SHA1PRNG";// SHA1PRNG 强随机种子算法
    /**
     * Encrypts text to a hex string with AES/ECB/PKCS5Padding. Null or empty input is returned
     * unchanged. Any exception, such as a key whose UTF-8 length is not 16, 24 or 32 bytes, is
     * printed and null is returned.
     */
    public static String encrypt(String key, String cleartext) {
        if (TextUtils.isEmpty(cleartext)) {

            return cleartext;
        }
        try {
            // getBytes without a charset uses the platform default encoding. PKCS5 padding rounds
            // the data up to whole 16-byte blocks, so 20 bytes become 32, and exactly 16 bytes
            // become 32 as well.
            byte[] result = encrypt(key, cleartext.getBytes());
            return BytesHexStrTranslate.bytesToHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * The key string's UTF-8 bytes are used directly as the AES key, with no derivation, so their
     * length alone chooses AES-128, -192 or -256.
     */
    private static byte[] encrypt(String key, byte[] clear) throws Exception {
        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(ECB_PKCS5_PADDING);
        //使用创建初始化密码器
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        //创建的密码器来获取加密内容
        return cipher.doFinal(clear);
    }
    /**
     * Nulling the field after dismiss makes repeated calls from onError and onNext paths harmless.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //修改框
    private void sureController(String state, String value) {
        // Creates the shared edit dialog, stores it in builder and points DEV_CSTV, DEV_CS and
        // both buttons into its view; the buttons reuse ClickListener, which routes them to the
        // Controll_cancel and Controll_sure cases.
        builder = new AlertDialog.Builder(ControllDevActivity.this).create();
        View view = LayoutInflater.from(ControllDevActivity.this).inflate(R.layout.dialog_layout, null);
        builder.setView(view);
        DEV_CSTV = view.findViewById(R.id.DEV_CSTV);
        DEV_CSTV.setText(state);
        DEV_CS = view.findViewById(R.id.DEV_CS);
        DEV_CS.setText(value);
        Controll_cancel = view.findViewById(R.id.Controll_cancel);
        Controll_sure = view.findViewById(R.id.Controll_sure);
        Controll_cancel.setOnClickListener(new ClickListener());
        Controll_sure.setOnClickListener(new ClickListener());
        builder.show();
    }
    /**
     * Refills the existing dialog's title and value; it may only run after sureController has
     * created the dialog.
     */
    private void setdata(String name, String state) {
        DEV_CSTV.setText(name);
        DEV_CS.setText(state);
    }
    /**
     * Reloads the device from the deviceStatus SOAP method after a successful change, rebuilds a
     * PublicBean from the reply, replaces dev_2 and redraws the screen.
     */
    private void GetDevDetails() {
        progressDialog = new MyProgressDialog(ControllDevActivity.this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String NAMESPACE = "http://tempuri.org/";
                    String URL = Path.get_LengLianPath();
                    String METHOD_NAME = "deviceStatus";
                    String SOAP_ACTION = "http://tempuri.org/deviceStatus";
                    Element[] headerout = new Element[1];
                    Element header = new Element().createElement(NAMESPACE, "MySoapHeader");
                    Element element = new Element().createElement(NAMESPACE, "UserId");
                    element.addChild(Node.TEXT, "YOUR_USER_ID");
                    header.addChild(Node.ELEMENT, element);
                    Element element1 = new Element().createElement(NAMESPACE, "UserPW");
                    element1.addChild(Node.TEXT, "YOUR_PASSWORD");
                    header.addChild(Node.ELEMENT, element1);
                    headerout[0] = header;
                    //上行
                    SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                    // The device id is encrypted with the same key as the control request.
                    soapObject.addProperty("devID", encrypt(Path.get_AESKey(),dev_2.getDevID()));
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = headerout;
                    envelope.dotNet = true;//c#
                    envelope.setOutputSoapObject(soapObject);
                    HttpTransportSE ht = new HttpTransportSE(URL, 10*1000);
                    ht.debug = true;
                    try {
                        ht.call(SOAP_ACTION, envelope);
                    } catch (Exception e2) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"getIntent().getStringExtra");
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));
                        } else {
                            // The whole body is passed on rather than getResponse, because onNext
                            // reads the nested deviceStatusResult object from it.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }
                    } else {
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
                Toast.makeText(ControllDevActivity.this, "获取设备信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                // Each field passes through getDataOne so that empty elements become ""; DevID is
                // the only field copied without it.
                SoapObject soapProvince1 = (SoapObject) result.getProperty("deviceStatusResult");
                PublicBean pb=new PublicBean();
                pb.setDevID(soapProvince1.getProperty("DevID").toString());
                pb.setSwitchStatus(getDataOne(soapProvince1.getProperty("switchStatus").toString()));
                pb.setDefrost(getDataOne(soapProvince1.getProperty("defrost").toString()));
                pb.setCompressor(getDataOne(soapProvince1.getProperty("compressor").toString()));
                pb.setLight(getDataOne(soapProvince1.getProperty("light").toString()));
                pb.setFan(getDataOne(soapProvince1.getProperty("fan").toString()));
                pb.setTemperature(getDataOne(soapProvince1.getProperty("temperature").toString()));
                pb.setDefrostTemperature(getDataOne(soapProvince1.getProperty("defrostTemperature").toString()));
                pb.setTempControl(getDataOne(soapProvince1.getProperty("tempControl").toString()));
                pb.setDefrostDuration(getDataOne(soapProvince1.getProperty("defrostDuration").toString()));
                pb.setDefrostInterval(getDataOne(soapProvince1.getProperty("defrostInterval").toString()));
                pb.setTemUpLimit(getDataOne(soapProvince1.getProperty("temUpLimit").toString()));
                pb.setTemLowLimit(getDataOne(soapProvince1.getProperty("temLowLimit").toString()));
                pb.setSBZXZT(getDataOne(soapProvince1.getProperty("SBZXZT").toString()));
                pb.setDLSID(getDataOne(soapProvince1.getProperty("DLSID").toString()));
                pb.setBiaoID(getDataOne(soapProvince1.getProperty("BiaoID").toString()));
                pb.setHeTongID(getDataOne(soapProvince1.getProperty("HeTongID").toString()));
                pb.setJiQiBianMa(getDataOne(soapProvince1.getProperty("JiQiBianMa").toString()));
                pb.setJiQiMingCheng(getDataOne(soapProvince1.getProperty("JiQiMingCheng").toString()));
                pb.setJiQiBieMing(getDataOne(soapProvince1.getProperty("JiQiBieMing").toString()));
                pb.setJiQiIsEnable(getDataOne(soapProvince1.getProperty("JiQiIsEnable").toString()));
                pb.setSheBeiLeiXing(getDataOne(soapProvince1.getProperty("SheBeiLeiXing").toString()));
                pb.setTime(getDataOne(soapProvince1.getProperty("time").toString()));
                pb.setControlTem(getDataOne(soapProvince1.getProperty("controlTem").toString()));
                pb.setQiYeID(getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                pb.setQiYeDianPuID(getDataOne(soapProvince1.getProperty("QiYeDianPuID").toString()));
                pb.setDaiLiShangID(getDataOne(soapProvince1.getProperty("DaiLiShangID").toString()));
                pb.setBZ(getDataOne(soapProvince1.getProperty("BZ").toString()));
                pb.setJiJinHui(getDataOne(soapProvince1.getProperty("JiJinHui").toString()));
                // Replacing dev_2 before init1 updates both the displayed texts and the limits
                // PDLimit will use on the next edit.
                dev_2=pb;
                init1();

            }
        });
    }
    /**
     * Maps ksoap2's "anyType{}" marker for an empty element to ""; for example "anyType{}" becomes
     * "" and "-18" stays "-18".
     */
    private String getDataOne(String data){
        String out="";
        if(data.equals("anyType{}")){
            out="";
        }else{
            out=data;
        }
        return  out;
    }

    //点击后退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 1 only after a successful change and finishes; the event still
        // goes on to the default handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(siBianHua){
                Intent intent=new Intent();
                //设置返回数据
                ControllDevActivity.this.setResult(1, intent);
            }

            ControllDevActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
