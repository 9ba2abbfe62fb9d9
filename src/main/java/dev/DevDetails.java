/*
 * Shows the live status of one device fetched from a SOAP web service, and lets users with enough
 * rights open control, edit or delete actions for it. On start, GetDevDetails encrypts the "devID"
 * extra, calls the service on an IO thread and, back on the main thread, builds a PublicBean that
 * init turns into icons, temperatures and labels. The popup menu reads dev_2 to decide which child
 * activity may open. Deletion posts an asset-based SOAP body on a plain thread and reports back
 * through handler1_. Either child returning code 1, or a successful delete, makes this screen hand
 * result code 1 to its own caller.
 */
package dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;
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

public class DevDetails extends AppCompatActivity {
    /**
     * Built lazily on the first menu-button press by showMenu and reused after that, so its items
     * reflect the permission code at that first press.
     */
    private PopupMenuView mPopupMenuView;
    private static final String ECB_PKCS5_PADDING = "AES/ECB/PKCS5Padding";//AES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
    private static final String SHA1PRNG = "SHA1PRNG";//SHA1PRNG 强随机种子算法, 要区别 SHA1
    /**
     * Created at the start of each network request and dismissed and cleared by cancelPD; null
     * means no dialog is pending.
     */
    private MyProgressDialog progressDialog;
    /**
     * Starts as the "dev" extra and is replaced by init with the freshly fetched bean; edit,
     * control and delete all read this field.
     */
    private PublicBean dev_2;
    /**
     * Its permission code decides in onCreate whether the menu works, and in showMenu whether the
     * delete item appears; onCreate dereferences it without a null check.
     */
    private PublicBean person;
    private String param = "";
    /**
     * Anchor for the popup menu; looked up only when the permission code is "1" or "2", which are
     * also the only cases where the menu button gets a listener.
     */
    ImageView CX_iv;
    private int DYorSB = 1;

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views; it receives the string result of the delete request from SC_.
     */
    private Handler handler1_= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Dismisses the delete progress dialog before reporting, whatever the outcome.
            cancelPD();
            Log.e("warn", result+"result");
            // Only the exact string "200" counts as success; any other text, including an error
            // body, is appended to the failure toast.
            if (result.equals("200")) {
                Toast.makeText(DevDetails.this, "操作成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Result code 1 tells the calling screen that the device list changed, then this
                // screen closes.
                setResult(1, intent);
                finish();
            } else {
                Toast.makeText(DevDetails.this, "操作失败:"+result, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Set once a child activity returns code 1; both back paths then pass result code 1 to the
     * caller so it can refresh.
     */
    private boolean isXG=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.devdetails_layout);
        // Both extras must be present; the "dev" bean is shown only after the fresh fetch replaces
        // it in init.
        dev_2 = (PublicBean) getIntent().getSerializableExtra("dev");
        person = (PublicBean) getIntent().getSerializableExtra("person");
        Button iv_title_back = findViewById(R.id.iv_title_back);

        iv_title_back.setOnClickListener(new ClickListener());
        Button btn_add_HuaXiao =
                findViewById(R.id.btn_add_HuaXiao);

        // Permission codes "1" and "2" show the settings icon and wire the menu button; any other
        // code leaves the button without a listener and not clickable.
        if(person.getQuanXianDaiMa().equals("1")||person.getQuanXianDaiMa().equals("2")){
            CX_iv= findViewById(R.id.CX_iv);
            CX_iv.setVisibility(View.VISIBLE);
            CX_iv.setImageResource(R.mipmap.shezhi);
            btn_add_HuaXiao.setText("");
            btn_add_HuaXiao.setOnClickListener(new ClickListener());
        }else{
            btn_add_HuaXiao.setText("");
            btn_add_HuaXiao.setClickable(false);
        }

        // Views are filled only when the server answers, because init is called from onNext; until
        // then the layout defaults stay visible.
        GetDevDetails();
    }

    /**
     * Maps each string field of pb onto the views. For the five status images, "0", "1" and "2"
     * select the guan, kai and yichang1 images; any other value leaves whatever image the view
     * already shows.
     */
    private void init(PublicBean pb) {
        dev_2=pb;
        if (dev_2 != null) {
            TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
            // getData turns a null alias into "", so a missing alias and an empty one both fall
            // back to the placeholder title.
            if (getData(dev_2.getJiQiBieMing()).equals("")) {
                tvMainTitle.setText("未知名称");
            } else {
                tvMainTitle.setText(dev_2.getJiQiBieMing());
            }
            ImageView DEVDetails_DevState = findViewById(R.id.DEVDetails_DevState);
            DEVDetails_DevState.setOnClickListener(new ClickListener());
            if (getData(dev_2.getSwitchStatus()).equals("0")) {
                DEVDetails_DevState.setImageResource(R.mipmap.guan);
            } else if (getData(dev_2.getSwitchStatus()).equals("1")) {
                DEVDetails_DevState.setImageResource(R.mipmap.kai);
            } else if (getData(dev_2.getSwitchStatus()).equals("2")) {
                DEVDetails_DevState.setImageResource(R.mipmap.yichang1);
            }

            ImageView DEVDetails_HSState = findViewById(R.id.DEVDetails_HSState);

            if (getData(dev_2.getDefrost()).equals("0")) {
                DEVDetails_HSState.setImageResource(R.mipmap.guan);
            } else if (getData(dev_2.getDefrost()).equals("1")) {
                DEVDetails_HSState.setImageResource(R.mipmap.kai);
            } else if (getData(dev_2.getDefrost()).equals("2")) {
                DEVDetails_HSState.setImageResource(R.mipmap.yichang1);
            }

            ImageView DEVDetails_YSJState = findViewById(R.id.DEVDetails_YSJState);
            if (getData(dev_2.getCompressor()).equals("0")) {
                DEVDetails_YSJState.setImageResource(R.mipmap.guan);
            } else if (getData(dev_2.getCompressor()).equals("1")) {
                DEVDetails_YSJState.setImageResource(R.mipmap.kai);
            } else if (getData(dev_2.getCompressor()).equals("2")) {
                DEVDetails_YSJState.setImageResource(R.mipmap.yichang1);
            }
            ImageView DEVDetails_DGState = findViewById(R.id.DEVDetails_DGState);
            if (getData(dev_2.getLight()).equals("0")) {
                DEVDetails_DGState.setImageResource(R.mipmap.guan);
            } else if (getData(dev_2.getLight()).equals("1")) {
                DEVDetails_DGState.setImageResource(R.mipmap.kai);
            } else if (getData(dev_2.getLight()).equals("2")) {
                DEVDetails_DGState.setImageResource(R.mipmap.yichang1);
            }
            ImageView DEVDetails_FSState = findViewById(R.id.DEVDetails_FSState);
            if (getData(dev_2.getFan()).equals("0")) {
                DEVDetails_FSState.setImageResource(R.mipmap.guan);
            } else if (getData(dev_2.getFan()).equals("1")) {
                DEVDetails_FSState.setImageResource(R.mipmap.kai);
            } else if (getData(dev_2.getFan()).equals("2")) {
                DEVDetails_FSState.setImageResource(R.mipmap.yichang1);
            }

            TextView DEVDetails_GN = findViewById(R.id.DEVDetails_GN);
            // Temperatures are shown as raw strings with a degree suffix; an empty field, for
            // example an "anyType{}" value cleared by getDataOne, shows just "℃".
            DEVDetails_GN.setText(getData(dev_2.getTemperature()) + "℃");
            TextView DEVDetails_hs = findViewById(R.id.DEVDetails_hs);
            DEVDetails_hs.setText(getData(dev_2.getDefrostTemperature()) + "℃");

            TextView DEVDetails_KZ = findViewById(R.id.DEVDetails_KZ);
            DEVDetails_KZ.setText(getData(dev_2.getTempControl()) + "℃");
            TextView DEVDetails_WDSX = findViewById(R.id.DEVDetails_WDSX);
            DEVDetails_WDSX.setText("温度上限 " + getData(dev_2.getTemUpLimit()) + "℃");

            TextView DEVDetails_WDXX = findViewById(R.id.DEVDetails_WDXX);
            DEVDetails_WDXX.setText("温度下限 " + getData(dev_2.getTemLowLimit()) + "℃");


            TextView DEVDetails_JQBM = findViewById(R.id.DEVDetails_JQBM);
            DEVDetails_JQBM.setText(getData(dev_2.getJiQiBianMa()));
            TextView DEVDetails_JQMC = findViewById(R.id.DEVDetails_JQMC);
            DEVDetails_JQMC.setText(getData(dev_2.getJiQiMingCheng()));

            TextView DEVDetails_JQSD = findViewById(R.id.DEVDetails_JQSD);
            // Only "0" and "1" get a label; every other value, including "2", leaves the text
            // blank.
            if (getData(dev_2.getJiQiIsEnable()).equals("0")) {
                DEVDetails_JQSD.setText("可用");
            } else if (getData(dev_2.getJiQiIsEnable()).equals("1")) {
                DEVDetails_JQSD.setText("锁定");
            } else {
                DEVDetails_JQSD.setText("");
            }

            TextView DEVDetails_SBtype = findViewById(R.id.DEVDetails_SBtype);
            DEVDetails_SBtype.setText(getData(dev_2.getSheBeiLeiXing()));
            TextView DEVDetails_SBZXZT = findViewById(R.id.DEVDetails_SBZXZT);
            // Status codes "0" to "4" each get a label; "0", "3" and "4" also turn it red, and "3"
            // or "4" additionally reddens the matching upper or lower limit row.
            if (getData(dev_2.getSBZXZT()).equals("0")) {
                DEVDetails_SBZXZT.setText("设备断电");
                DEVDetails_SBZXZT.setTextColor(getResources().getColor(R.color.red));

            } else if (getData(dev_2.getSBZXZT()).equals("1")) {
                DEVDetails_SBZXZT.setText("设备待机");

            } else if (getData(dev_2.getSBZXZT()).equals("2")) {
                DEVDetails_SBZXZT.setText("设备正常");

            } else if (getData(dev_2.getSBZXZT()).equals("3")) {
                DEVDetails_SBZXZT.setText("设备温度上限报警");
                DEVDetails_SBZXZT.setTextColor(getResources().getColor(R.color.red));
                DEVDetails_WDSX.setTextColor(getResources().getColor(R.color.red));

            } else if (getData(dev_2.getSBZXZT()).equals("4")) {
                DEVDetails_SBZXZT.setText("设备温度下限报警");
                DEVDetails_SBZXZT.setTextColor(getResources().getColor(R.color.red));
                DEVDetails_WDXX.setTextColor(getResources().getColor(R.color.red));

            }
            // Type "A" and "C" hide the same rows, type "B" hides a separate block, and any other
            // type hides nothing; nothing here makes a hidden view visible again.
            if(getData(dev_2.getSheBeiLeiXing()).equals("A")){
                AType();
            }else if(getData(dev_2.getSheBeiLeiXing()).equals("B")){
                BType();
            }else if(getData(dev_2.getSheBeiLeiXing()).equals("C")){
                CType();
            }
        }
    }

    /**
     * Null-safe accessor so the equals comparisons in init never run on null.
     */
    private String getData(String s) {
        return s==null?"":s;
    }

    /**
     * Hides two rows together with their divider text views.
     */
    private void AType() {
        RelativeLayout Details_HSCXRL
                = findViewById(R.id.Details_HSCXRL);
        Details_HSCXRL.setVisibility(View.GONE);
        TextView Details_HSCXRL_hx=findViewById(R.id.Details_HSCXRL_hx);
        Details_HSCXRL_hx.setVisibility(View.GONE);
        RelativeLayout
                DEVDetails_HSJGRL =
                findViewById(R.id.DEVDetails_HSJGRL);
        DEVDetails_HSJGRL.setVisibility(View.GONE);
        TextView
                DEVDetails_HSJGRL_hx =
                findViewById(R.id.DEVDetails_HSJGRL_hx);
        DEVDetails_HSJGRL_hx.setVisibility(View.GONE);
    }

    private void BType() {
        LinearLayout DEVDetails_Btype = findViewById(R.id.DEVDetails_Btype);
        DEVDetails_Btype.setVisibility(View.GONE);
    }

    /**
     * Hides exactly the same four views as AType.
     */
    private void CType() {
        RelativeLayout Details_HSCXRL
                = findViewById(R.id.Details_HSCXRL);
        Details_HSCXRL.setVisibility(View.GONE);
        TextView Details_HSCXRL_hx=findViewById(R.id.Details_HSCXRL_hx);
        Details_HSCXRL_hx.setVisibility(View.GONE);
        RelativeLayout
                DEVDetails_HSJGRL =
                findViewById(R.id.DEVDetails_HSJGRL);
        DEVDetails_HSJGRL.setVisibility(View.GONE);
        TextView
                DEVDetails_HSJGRL_hx =
                findViewById(R.id.DEVDetails_HSJGRL_hx);
        DEVDetails_HSJGRL_hx.setVisibility(View.GONE);
    }

    /**
     * The Observable body runs on an IO thread and the Subscriber runs on the main thread, so only
     * the callbacks touch views. Exactly one of onNext or onError is emitted per call, and both
     * dismiss the progress dialog.
     */
    private void GetDevDetails() {
        progressDialog = new MyProgressDialog(DevDetails.this,false,"");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    //提供WebService的url
                    String endPoint = Path.get_LengLianPath();
                    //调用的方法名称
                    String methodName = "deviceStatus";
                    //SOAP Action
                    String soapAction = "http://tempuri.org/deviceStatus";
                    //SOAP Header
                    Element[] header = new Element[1];
                    // The header element carries UserId and UserPW children in the service
                    // namespace, and is sent with every request.
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_USER_ID");//用户名
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_PASSWORD");//密码
                    header[0].addChild(Node.ELEMENT, pass);

                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    //设置需调用WebService接口需要传入的参数devID
                    rpc.addProperty("devID",  encrypt(Path.get_AESKey(), getIntent().getStringExtra("devID")));

                    Log.e("warn",encrypt(Path.get_AESKey(), getIntent().getStringExtra("devID")));

                    //创建SoapSerializationEnvelope 对象，同时指定soap版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;

                    envelope.setOutputSoapObject(rpc);
                    // The second argument is the connection timeout in milliseconds, 10 seconds
                    // here.
                    HttpTransportSE ht = new HttpTransportSE(endPoint,10000);
                    // Debug mode makes the transport keep request and response dumps, which helps
                    // when the log lines here are not enough.
                    ht.debug = true;
                    try {
                        // Any transport failure is reported as a plain "error" and the return
                        // stops the method from reading an empty envelope.
                        ht.call(soapAction, envelope);
                    } catch (Exception e1) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"getIntent().getStringExtra");
                    if (envelope.getResponse()!=null){
                       // ksoap2 prints an empty complex result as "anyType{}"; this becomes the
                       // "无数据" error, which onError shows as a no-device-info toast instead of a
                       // generic failure.
                       if(envelope.getResponse().toString().equals("anyType{}")){
                           subscriber.onError(new Exception("无数据"));
                       }else {
                           //获取返回的数据
                           subscriber.onNext((SoapObject) envelope.bodyIn);
                       }
                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    // Any other exception, including a fault thrown while reading the response, is
                    // flattened into the same "error" message.
                    subscriber.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelPD();
                // The two toasts depend on the exact message text set in the Observable, so those
                // strings must stay in sync.
                if(e.getMessage().equals("无数据")){
                    Toast.makeText(DevDetails.this, "暂无设备信息", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(DevDetails.this, "获取设备信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(SoapObject soapProvince) {
                cancelPD();

                    // Each field is read by name and passed through getDataOne, so an empty
                    // element becomes ""; DevID is the only field copied as-is.
                    SoapObject soapProvince1 = (SoapObject) soapProvince.getProperty("deviceStatusResult");
                    PublicBean pb =new PublicBean();
                    pb.setDevID( soapProvince1.getProperty("DevID").toString());
                    pb.setSwitchStatus( getDataOne(soapProvince1.getProperty("switchStatus").toString()));
                    pb.setDefrost( getDataOne(soapProvince1.getProperty("defrost").toString()));
                    pb.setCompressor( getDataOne(soapProvince1.getProperty("compressor").toString()));
                    pb.setLight( getDataOne(soapProvince1.getProperty("light").toString()));
                    pb.setFan( getDataOne(soapProvince1.getProperty("fan").toString()));
                    pb.setTemperature( getDataOne(soapProvince1.getProperty("temperature").toString()));
                    pb.setDefrostTemperature( getDataOne(soapProvince1.getProperty("defrostTemperature").toString()));
                    pb.setTempControl( getDataOne( soapProvince1.getProperty("tempControl").toString()));
                    pb.setDefrostDuration( getDataOne(soapProvince1.getProperty("defrostDuration").toString()));
                    pb.setDefrostInterval( getDataOne(soapProvince1.getProperty("defrostInterval").toString()));
                    pb.setTemUpLimit( getDataOne(soapProvince1.getProperty("temUpLimit").toString()));
                    pb.setTemLowLimit( getDataOne(soapProvince1.getProperty("temLowLimit").toString()));
                    pb.setSBZXZT( getDataOne(soapProvince1.getProperty("SBZXZT").toString()));
                    pb.setDLSID( getDataOne(soapProvince1.getProperty("DLSID").toString()));
                    pb.setBiaoID( getDataOne(soapProvince1.getProperty("BiaoID").toString()));
                    pb.setHeTongID( getDataOne(soapProvince1.getProperty("HeTongID").toString()));
                    pb.setJiQiBianMa(getDataOne( soapProvince1.getProperty("JiQiBianMa").toString()));
                    pb.setJiQiMingCheng( getDataOne(soapProvince1.getProperty("JiQiMingCheng").toString()));
                    pb.setJiQiBieMing( getDataOne(soapProvince1.getProperty("JiQiBieMing").toString()));
                    pb.setJiQiIsEnable( getDataOne(soapProvince1.getProperty("JiQiIsEnable").toString()));

                    pb.setSheBeiLeiXing( getDataOne(soapProvince1.getProperty("SheBeiLeiXing").toString()));
                    pb.setTime( getDataOne( soapProvince1.getProperty("time").toString()));
                    pb.setControlTem( getDataOne(soapProvince1.getProperty("controlTem").toString()));
                    pb.setQiYeID( getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                    pb.setQiYeDianPuID( getDataOne(soapProvince1.getProperty("QiYeDianPuID").toString()));
                    pb.setDaiLiShangID( getDataOne(soapProvince1.getProperty("DaiLiShangID").toString()));
                    pb.setBZ( getDataOne(soapProvince1.getProperty("BZ").toString()));
                    pb.setJiJinHui( getDataOne(soapProvince1.getProperty("JiJinHui").toString()));
                   // Replaces dev_2 and refreshes every view from the new values.
                   init(pb);
            }
        });


    }

    /**
     * Expects a non-null string; only the exact text "anyType{}" is mapped to "".
     */
    private String getDataOne(String s) {
        return s.equals("anyType{}")?"":s;
    }

    /**
     * Safe to call more than once; clearing the field means a second call, for example from both a
     * callback and the handler, does nothing.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the menu items. "设备设定" and "修改设备信息" are always added, and "删除设备" is added only for
     * permission code "1". While the popup is open the window is dimmed to 0.75 alpha, and the
     * dismiss listener restores it to 1.
     */
    private void showMenu() {
        List<OptionMenu> menuItems = new ArrayList<>();
        menuItems.add(new OptionMenu("设备设定"));

        menuItems.add(new OptionMenu("修改设备信息"));
        if (person.getQuanXianDaiMa().equals("1")) {
            menuItems.add(new OptionMenu("删除设备"));
        }
        if(menuItems.size()==0){
            Toast.makeText(this, "设备无法修改与控制", Toast.LENGTH_SHORT).show();
        }else {
            // Kept in mMenuView so later button presses reuse this popup instead of rebuilding it.
            mPopupMenuView = new PopupMenuView(this);
            mPopupMenuView.setOnMenuClickListener(new DevDetails.OnOptionMenuClickListener1());
            mPopupMenuView.setMenuItems(menuItems);
            mPopupMenuView.setSites(3, 1, 0, 2);
            mPopupMenuView.setOrientation(LinearLayout.VERTICAL);
            mPopupMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
            mPopupMenuView.show(CX_iv);
            setBackgroundAlpha(0.75f);

        }

    }
    /**
     * Changes the whole window's alpha through its layout attributes; 1 is fully opaque and 0.75
     * gives the dimmed look behind the popup.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    /**
     * Dispatches by menu title text, so each title compared here must match the string added in
     * showMenu exactly.
     */
    private class OnOptionMenuClickListener1 implements OptionMenuView.OnOptionMenuClickListener {

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menu) {
            if (menu.getTitle().equals("删除设备")) {
                sureSC("确定删除么?");
            } else if (menu.getTitle().equals("修改设备信息")) {
                // Edit is allowed only when the enable field is exactly "2"; the child is started
                // with request code 0, and onActivityResult reacts to its result code 1.
                if(dev_2.getJiQiIsEnable().equals("2")){
                    Intent intent = new Intent(DevDetails.this,AddorEditDev.class);
                    intent.putExtra("dev",dev_2);
                    intent.putExtra("person",person);
                    intent.putExtra("title","修改设备信息");
                    intent.putExtra("xx","详情");
                    startActivityForResult(intent,0);
                }else{
                    Toast.makeText(DevDetails.this, "此设备信息不允许修改", Toast.LENGTH_SHORT).show();
                }
            } else if (menu.getTitle().equals("设备设定")) {
                if(dev_2.getJiQiIsEnable().equals("2")){
                    // Control needs enable code "2" and any device type except "C".
                    if(!dev_2.getSheBeiLeiXing().equals("C")){
                        Intent intent = new Intent(DevDetails.this,ControllDevActivity.class);
                        intent.putExtra("dev",dev_2);
                        intent.putExtra("person",person);
                        startActivityForResult(intent,0);
                    }else{
                        Toast.makeText(DevDetails.this, "C类设备无法控制", Toast.LENGTH_SHORT).show();
                    }


                }else{
                    Toast.makeText(DevDetails.this, "此设备不允许控制", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    }

    /**
     * Asks for confirmation; only the positive button triggers the delete request, and the
     * negative button just closes the dialog.
     */
    private void sureSC(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
     * The request runs on a plain thread because postSoap blocks. Its result string goes through
     * handler1_ to the main thread, which closes the dialog created here.
     */
    private void SC_() {
        progressDialog = new MyProgressDialog(DevDetails.this,false,"");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String readSoap = readSoap_SC();
                // The third argument is passed through unchanged to QueryXml.postSoap along with
                // the built body.
                String result = QueryXml.postSoap(readSoap, DevDetails.this, "设备删除");
                Log.e("warn", result);
                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message msg = Message.obtain();
                msg.obj = result;
                handler1_.sendMessage(msg);
            }
        }.start();
    }

    //拼设备删除的xml
    private String readSoap_SC() {
        // Loads the delete request template from assets and substitutes the device id for every
        // "$string1" placeholder.
        byte[] buffer = null;
        try {
            InputStream inputStream = getApplicationContext().getResources().getAssets()
                    .open("shebeishanchu.xml");
            buffer = StreamTool.read(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String reSoap = new String(buffer);
        if (dev_2 != null) {
            // replaceAll treats the first argument as a regex, so the backslash escapes "$", which
            // would otherwise act as an end anchor; with no device bean the placeholder becomes
            // empty.
            reSoap = reSoap.replaceAll("\\$string1", dev_2.getDevID());
        } else {
            reSoap = reSoap.replaceAll("\\$string1", "");
        }
        Log.e("warn", reSoap.toString());
        return reSoap;
    }

    /**
     * Shared by the back button, the menu button and the status image; only the first two ids do
     * anything.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_title_back:
                    // When a child change happened, the caller is told through result code 1
                    // before this screen closes.
                    if(isXG){
                        Intent intent=new Intent();
                        setResult(1,intent);
                    }
                    finish();
                    break;
                case R.id.btn_add_HuaXiao:
                    // Reuses the popup built by an earlier press; otherwise showMenu builds and
                    // shows it.
                    if(mPopupMenuView!=null) {
                        mPopupMenuView.show(CX_iv);
                        setBackgroundAlpha(0.75f);
                    }else {
                        showMenu();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1){
            isXG=true;
            GetDevDetails();
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it encrypts the default-charset bytes and
     * passes the cipher bytes to BytesHexStrTranslate.bytesToHex. On any exception it returns
     * null.
     */
    public static String encrypt(String key, String cleartext) {
        String result = null;
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext;
        }
        try {
            byte[] bb = encrypt(key, cleartext.getBytes());
            result = BytesHexStrTranslate.bytesToHex(bb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] encrypt(String key, byte[] clear) throws Exception {
        // The UTF-8 bytes of the key are used directly as the AES key, so they must be 16, 24 or
        // 32 bytes long. For example, a 16-character ASCII key gives AES-128; other lengths make
        // init throw, and the public encrypt turns that into null.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        // Asking for plain "AES" leaves the mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Mirrors the back button: reports result code 1 when a child changed the device, then
        // finishes.
        if(isXG){
            Intent intent=new Intent();
            setResult(1,intent);
        }
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
