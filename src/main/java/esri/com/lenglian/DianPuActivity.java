/*
 * Shows one shop's header details and a pull-to-refresh list that switches between the shop's
 * devices and its staff. Each list comes from a SOAP request built on an RxJava io thread and
 * parsed on the main thread. The "power" intent extra picks the start-up path. "管理员" gets the shop
 * bean from the intent and loads devices at once. "店员" checks permissions, clears notifications,
 * fetches the shop by the user's own shop ID, loads devices and then registers a push alias. The
 * shared fields list, DYorSB and isResh tie the tab buttons, the pull refresh, the child-screen
 * result codes and the single adapter together, and isaddSB decides whether leaving returns result
 * 1 to the caller.
 */
package esri.com.lenglian;

import Adapter.DianPuActivityAdapter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tbruyelle.rxpermissions.RxPermissions;

import ixveTix.LoginActivity;

import dev.AddorEditDev;
import dev.DevDetails;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;
import mimelin.UpdateManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import pulltorefresh.widget.XListView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Child screens are all started with request code 0, so onActivityResult tells them apart only by
 * result code; ActivityCollector registration in onCreate is undone in onDestroy.
 */
public class DianPuActivity  extends AppCompatActivity {
   TextView tvMainTitle;

    /**
     * Role string from the intent; only "管理员" and "店员" are acted on in init, onActivityResult and
     * onKeyDown, and any other value or null leaves the views bound but nothing loaded.
     */
    String power = "";
    /**
     * Logged-in user; getQuanXianDaiMa() equal to "1" decides the menu items, whether staff rows
     * open, and which shop ID GetDianPu sends.
     */
    private PublicBean person;//人的信息


    private RelativeLayout DianPu_DZXQ;
    private TextView DianPu_DZName, DianPu_DZTel, DianPu_DZAdress, DianPu_SBNum, DianPu_YCNum,DianPu_ZXNum;
    private Button DianPu_DEVBtn, DianPu_YGBtn,DP_Add;
    private XListView DP_mListView;

    private DianPuActivityAdapter mAdapter;

    private MyProgressDialog progressDialog, progressDialog1;

    /**
     * Current shop; the admin path takes it from the intent and the staff path builds it in
     * GetDianPu, and every list request and the delete request send its ID.
     */
    private PublicBean DianPu;//点信息
    /**
     * Also handed to the adapter with each update, so the same list is drawn as device rows or
     * staff rows; onActivityResult and ShuaXin check it before reloading.
     */
    private int DYorSB = 1;//DYorSB  等于1设备 等于0等于点员
    /**
     * One list backs the adapter for both tabs, so each tab switch, refresh or reload clears it
     * first and the network callbacks append to it.
     */
    private List<PublicBean> list = new ArrayList<>();
    /**
     * Holds the devices from the current load that match the abnormal rule in GetDevLieBiao; only
     * its size is used, for the abnormal and online counters.
     */
    private List<PublicBean> list1_dev = new ArrayList<>();
    /**
     * True while a load started by a tab switch, pull or reload is in flight; init1 stops the
     * list's refresh header and clears it, and onRefresh ignores pulls while it is set.
     */
    private boolean isResh = false;
    /**
     * Reset to 1 before each reload, but only the device load gives it meaning: total devices
     * minus abnormal devices, shown as the online count.
     */
    private int num = 1;


    //加号
    private PopupMenuView mPopupMenuView;
    ImageView DP_TJ;
    /**
     * Read only on leaving through the on-screen back button or the hardware back key in admin
     * mode.
     */
    private boolean isaddSB = false;//是否添加了设备，如果添加了那么返回的时候刷新上个界面


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is set so the screen never inflates in landscape
        // first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        setContentView(R.layout.dianpu_layout);
        // Registers this screen with ActivityCollector; onDestroy removes it again.
        ActivityCollector.addActivity(this, getClass());
        init();
    }

    /**
     * Binds every view and attaches the click listener, then branches on the role from the intent;
     * the list itself is wired to its adapter only after the first successful load.
     */
    private void init() {
        DP_mListView = findViewById(R.id.DP_mListView);
        DianPu_DZXQ = findViewById(R.id.DianPu_DZXQ);
        DianPu_DZName = findViewById(R.id.DianPu_DZName);
        DianPu_DZTel = findViewById(R.id.DianPu_DZTel);
        DianPu_DZAdress = findViewById(R.id.DianPu_DZAdress);

        Button DP_Back = findViewById(R.id.DP_Back);
        DianPu_SBNum = findViewById(R.id.DianPu_SBNum);
        DianPu_YCNum = findViewById(R.id.DianPu_YCNum);
        DianPu_ZXNum = findViewById(R.id.DianPu_ZXNum);

        DianPu_DEVBtn = findViewById(R.id.DianPu_DEVBtn);
        DianPu_DEVBtn.setOnClickListener(new ClickListener());
        DianPu_YGBtn = findViewById(R.id.DianPu_YGBtn);
        DianPu_YGBtn.setOnClickListener(new ClickListener());

        DP_TJ = findViewById(R.id.DP_TJ);

        tvMainTitle=findViewById(R.id.DP_Title);

        DP_Add=findViewById(R.id.DP_Add);
      DP_Add.setOnClickListener(new ClickListener());

        // Both extras come from the launching screen; person is used later without a null check by
        // the menu, item clicks and GetDianPu.
        person= (PublicBean) getIntent().getSerializableExtra("person");
        power= getIntent().getStringExtra("power");
        // Admin path: the shop is already in the intent, so the header is filled and the device
        // tab loaded directly, and the back button stays active.
        if (power!=null&&power.equals("管理员")){
            DP_Back.setOnClickListener(new ClickListener());
            DianPu = (PublicBean)getIntent().getSerializableExtra("DianPu");
            init2();
            DevClick();
        }else if (power!=null&&power.equals("店员")){
            // Asks for the missing permissions; once all are granted a version update check runs.
            initPermission(permissions1);
            JPushInterface.clearAllNotifications(this);
            DP_Back.setVisibility(View.INVISIBLE);
            DP_Back.setClickable(false);
            ImageView DP_BackIV=findViewById(R.id.DP_BackIV);
            DP_BackIV.setVisibility(View.INVISIBLE);
            GetDianPu("1");

            //极光推送
            setAlias();


        }


    }

    /**
     * Copies the shop's name, contact, phone and address into the title and header; runs after the
     * admin intent is read and after each GetDianPu success.
     */
    private void init2() {
        tvMainTitle.setText(DianPu.getDianPuMingCheng());
        DianPu_DZName.setText("联系人: " + DianPu.getDianPuLianXiRen());
        DianPu_DZTel.setText("联系电话: " + DianPu.getDianPuTel());
        DianPu_DZAdress.setText("服务地址: " + DianPu.getDianPuDiZhi());
    }

    //==============================================

    /**
     * 设备按钮点击事件
     */
    private void DevClick() {
        DianPu_DEVBtn.setTextColor(getResources().getColor(R.color.blue));
        DianPu_YGBtn.setTextColor(getResources().getColor(R.color.black));
        DYorSB = 1;
        num = 1;
        if (list != null) {
            list.clear();
            if (mAdapter != null) {
                mAdapter.updateListView(list, DYorSB);
            }
        }
        isResh = true;
        GetDevLieBiao();
    }

    /**
     * 员工按钮点击事件
     */
    private void YGBtnClick() {
        DianPu_YGBtn.setTextColor(getResources().getColor(R.color.blue));
        DianPu_DEVBtn.setTextColor(getResources().getColor(R.color.black));
        DYorSB = 0;
        num = 1;
        if (list != null) {
            list.clear();
            if (mAdapter != null) {
                mAdapter.updateListView(list, DYorSB);
            }
        }
        isResh = true;
        GetDianYuanLB();
    }

    //=========================================
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.DP_Back:
                    // Result 1 is set only after a device or shop change, which tells the caller
                    // to refresh; otherwise the screen finishes with the default result.
                    if (isaddSB){
                        Intent intent = new Intent();
                        setResult(1, intent);
                    }
                    finish();
                    break;
                case R.id.DP_Add:
                    // A popup built earlier is shown again at the same anchor; the background is
                    // dimmed here because the dismiss listener from showMenu sets it back to 1.
                    if (mPopupMenuView != null) {
                        mPopupMenuView.show(DP_TJ);
                        setBackgroundAlpha(0.75f);
                    } else {
                        showMenu();
                    }
                    break;
                case R.id.DianPu_DEVBtn:
                    DevClick();
                    break;
                case R.id.DianPu_YGBtn:
                    YGBtnClick();
                    break;
                default:
                    break;
            }
        }

    }

    //=======================================================================
    //加号事件

       private void showMenu() {

        // Items depend on person's permission code: "1" gets 添加店长, 添加设备, 修改店铺, 删除店铺; any other
        // code gets 添加设备, 修改店铺, 修改密码, 退出登录, so both menus have four entries.
        List<OptionMenu> menuItems = new ArrayList<>();
        if (person.getQuanXianDaiMa().equals("1")) {
            menuItems.add(new OptionMenu("添加店长"));
        }

        menuItems.add(new OptionMenu("添加设备"));
        menuItems.add(new OptionMenu("修改店铺"));
        if (person.getQuanXianDaiMa().equals("1")) {
            menuItems.add(new OptionMenu("删除店铺"));
        }
        if (!person.getQuanXianDaiMa().equals("1")) {

            menuItems.add(new OptionMenu("修改密码"));
            menuItems.add(new OptionMenu("退出登录"));
        }


        // The popup anchors on the DP_TJ image rather than the tapped button, for both the first
        // show and later shows.
        mPopupMenuView = new PopupMenuView(DianPuActivity.this);
        mPopupMenuView.setOnMenuClickListener(new OnOptionMenuClickListener1());
        mPopupMenuView.setMenuItems(menuItems);
        mPopupMenuView.setSites(3, 1, 0, 2);
        mPopupMenuView.setOrientation(LinearLayout.VERTICAL);
        // Each show dims the window to 0.75, and this listener restores full opacity whenever the
        // popup closes, however it is closed.
        mPopupMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        mPopupMenuView.show(DP_TJ);
        setBackgroundAlpha(0.75f);
    }

    /**
     * 点击加号的弹出框选项
     */
    private class OnOptionMenuClickListener1 implements OptionMenuView.OnOptionMenuClickListener {
        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menu) {
            // Items are matched by their title text, so these strings must stay equal to those in
            // showMenu.
            if (menu.getTitle().equals("添加店长")) {
                Intent intent = new Intent(DianPuActivity.this, AddDianZhanOrDianYuan.class);
                intent.putExtra("person", person);
                intent.putExtra("DianPu", DianPu);
                intent.putExtra("state", "添加");
                startActivityForResult(intent, 0);
            } else if (menu.getTitle().equals("添加设备")) {
                Intent intent = new Intent(DianPuActivity.this, AddorEditDev.class);
                intent.putExtra("person", person);
                intent.putExtra("DianPu", DianPu);
                intent.putExtra("xx", "添加");
                startActivityForResult(intent, 0);


            } else if (menu.getTitle().equals("修改店铺")) {

                Intent intent = new Intent(DianPuActivity.this, AddDianPuActivity.class);
                intent.putExtra("xx", "详情");
                intent.putExtra("pb", DianPu);
                intent.putExtra("person", person);
                startActivityForResult(intent, 0);

            } else if (menu.getTitle().equals("删除店铺")) {
                // Deletion runs only after the confirmation dialog's positive button.
                sureSc("确定删除么?");


            } else if (menu.getTitle().equals("修改密码")) {
                Intent intent = new Intent(DianPuActivity.this, XiuGaiMiMa.class);
                intent.putExtra("person", person);
                // Opened with startActivity, so no result comes back and nothing is reloaded
                // afterwards.
                startActivity(intent);


            } else if (menu.getTitle().equals("退出登录")) {
                // Logging out opens the login screen and finishes this one; nothing else is
                // cleared here.
                Intent intent = new Intent(DianPuActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();


            }
            // Returning true reports the click as handled to the menu view.
            return true;
        }

    }

    /**
     * 弹出框变暗
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of this whole window through its layout parameters: 0.75 while the
        // menu shows and 1 on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    //=======================================================
    //跟点的ID获取该点的设备列表
    private void GetDevLieBiao() {
        // Only the abnormal subset is cleared here; the main list is cleared by the caller before
        // this runs, so counts never carry over between loads.
        list1_dev.clear();
        // Uses the shared progressDialog field, which cancelPD dismisses in both callbacks below.
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "User_DevGetListForDianPuID";
                    String soapAction = "http://tempuri.org/" + "User_DevGetListForDianPuID";
                    // The header holds UserId and UserPW elements under MySoapHeader in the
                    // tempuri namespace; the other requests in this class build the same header.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    if (DianPu!=null){
                        rpc.addProperty("dianpuID", DianPu.getID());
                    }else {
                        finish();
                    }


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    // dotNet makes ksoap2 encode the request in the form .NET ASMX services
                    // expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // The HTTP call times out after 10000 ms, and a failure becomes the generic
                    // "error".
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    try {
                        // Transport failure emits a generic "error" and returns, so nothing else
                        // is emitted for this request.
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if (envelope.getResponse()!=null){
                        // An empty result prints as "anyType{}" in ksoap2; it is reported with the
                        // message "无数据" so onError can show zero counters instead of a failure.
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("无数据"));
                        }else {

                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }

                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD();
                        // The code above produces only two messages: "无数据" zeroes all three
                        // counters, and "error" leaves the previous counters and shows a failure
                        // toast.
                        if (e.getMessage().equals("无数据")) {
                            Toast.makeText(DianPuActivity.this, "暂无设备信息",
                                    Toast.LENGTH_SHORT).show();
                            DianPu_ZXNum.setText("0");
                            DianPu_SBNum.setText("0");
                            DianPu_YCNum.setText("0");

                        } else {
                            Toast.makeText(DianPuActivity.this, "获取信息失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Stops the refresh header on failure too, otherwise a pull would leave
                        // the list stuck in the refreshing state with isResh still set.
                        init1();

                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD();

                        // 获取主属性内容
                        SoapObject soap = (SoapObject) result
                                .getProperty("User_DevGetListForDianPuIDResult");

                        // 获取子属性内容长度
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince1 = (SoapObject) soap
                                    .getProperty(i);
                            Log.e("warn", soapProvince1.toString());
                            PublicBean pb = new PublicBean();
                            pb.setDevID(soapProvince1.getProperty("DevID").toString());
                            // getDataOne turns ksoap2's empty marker into "", so blank fields
                            // reach the bean as empty strings; DevID is copied raw.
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
                            // A device counts as abnormal if any of switchStatus, defrost,
                            // compressor, light or fan is "2", or SBZXZT is "3", "4" or "0"; for
                            // example fan "2" with SBZXZT "1" is abnormal, while all five at "1"
                            // with SBZXZT "1" is not.
                            if (getDataOne(soapProvince1.getProperty("switchStatus").toString()).equals("2")
                                    || getDataOne(soapProvince1.getProperty("defrost").toString()).equals("2")
                                    || getDataOne(soapProvince1.getProperty("compressor").toString()).equals("2")
                                    || getDataOne(soapProvince1.getProperty("light").toString()).equals("2")
                                    || getDataOne(soapProvince1.getProperty("fan").toString()).equals("2")
                                    ||getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("3")
                                    ||getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("4")||getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("0")) {
                                list1_dev.add(pb);
                            }

                            // Every device goes into the visible list whether or not it was
                            // counted as abnormal.
                            list.add(pb);
                        }
                        // Counters come from this load alone: 5 devices with 2 abnormal show 5
                        // total, 2 abnormal and 5 - 2 = 3 online.
                        DianPu_SBNum.setText("" + soap.getPropertyCount());
                        DianPu_YCNum.setText("" + list1_dev.size());

                        num = soap.getPropertyCount() - list1_dev.size();
                        DianPu_ZXNum.setText("" + num);


                        // The adapter and the list view's listeners and pull settings are set up
                        // once, on the first successful load of either tab, and later loads only
                        // push new data.
                        if (mAdapter != null) {
                            mAdapter.updateListView(list, DYorSB);
                        } else {
                            mAdapter = new DianPuActivityAdapter(DianPuActivity.this, list, DYorSB);
                            DP_mListView.setAdapter(mAdapter);
                            DP_mListView.setOnItemClickListener(new ListOnItemClickListener());
                            // Pull-to-refresh is on and load-more stays off, so
                            // MyListener.onLoadMore never has work to do.
                            DP_mListView.setPullRefreshEnable(true);
                            DP_mListView.setPullLoadEnable(false);
                            DP_mListView.setAutoLoadEnable(false);
                            DP_mListView.setXListViewListener(new MyListener());
                            DP_mListView.setRefreshTime(getTime());
                        }

                        init1();


                    }
                });


    }

    /**
     * Opens the detail screen for the tapped row; the list index is position - 1 because position
     * 0 belongs to the list's refresh header, so tapping the first row gives position 1 and list
     * index 0.
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (DYorSB == 0) {
                // Staff rows open only for a person with permission code "1"; for anyone else a
                // tap on a staff row does nothing.
                if (person.getQuanXianDaiMa().equals("1")) {
                    Intent intent = new Intent(DianPuActivity.this, AddDianZhanOrDianYuan.class);
                    intent.putExtra("person", person);
                    intent.putExtra("DianPu", DianPu);
                    intent.putExtra("dianyuan", list.get(position - 1));
                    intent.putExtra("state", "详情");
                    startActivityForResult(intent, 0);
                }

            } else {
                // Device rows open for every user, passing the bean and its DevID separately; the
                // details screen replies with result codes handled in onActivityResult.
                Intent intent = new Intent(DianPuActivity.this, DevDetails.class);
                intent.putExtra("dev", list.get(position - 1));
                intent.putExtra("person",person);
                intent.putExtra("devID", list.get(position-1).getDevID());
                startActivityForResult(intent, 0);
            }

        }
    }


    /**
     * Called from both callbacks of the device and staff loads; it acts only when the load was
     * started with isResh set, and clearing the flag lets the next pull through.
     */
    private void init1() {
        if (isResh) {
            DP_mListView.stopRefresh();
            isResh = false;
        }
    }

    /**
     * Reloads whichever tab DYorSB selects when the user pulls the list down.
     */
    public class MyListener implements XListView.IXListViewListener {

        /**
         * 刷新时回调
         */
        @Override
        public void onRefresh() {

            // A pull while a load is still running is ignored, so two responses cannot append into
            // the same cleared list.
            if (!isResh) {
                num = 1;
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list, DYorSB);
                    }
                }
                isResh = true;
                if (DYorSB == 1) {
                    GetDevLieBiao();
                } else {
                    GetDianYuanLB();
                }
            }

        }

        /**
         * 加载更多回调
         */
        @Override
        public void onLoadMore() {

        }

    }

    private String getTime() {
        // Labels the refresh header with month-day and hour:minute in the pattern "MM-dd HH:mm".
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Maps ksoap2's empty value marker to "" and passes every other value through unchanged; for
     * example "anyType{}" becomes "" and "12" stays "12".
     */
    private String getDataOne(String value) {
        if (!value.equals("anyType{}")) {
            return value;
        } else {
            return "";
        }
    }


    /**
     * progressDialog is shared by GetDevLieBiao, GetYCDev, GetDianPu and SC_; nulling it after
     * dismiss makes a second call harmless.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The staff list uses its own dialog field, so a device load and a staff load can each dismiss
     * their own dialog.
     */
    private void cancelPD1() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }

    //修改设备信息返回刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 reloads devices only while the device tab is shown and marks a change for
        // the caller; on the staff tab it does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (DYorSB == 1) {
                num = 1;
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list, DYorSB);
                    }
                }
                isResh = true;

                isaddSB=true;
                GetDevLieBiao();
            }

        }else if(resultCode==10){
            if (power!=null&&power.equals("管理员")){
                GetDianPu("2");
                isaddSB=true;
            }else if (power!=null&&power.equals("店员")){
                GetDianPu("2");
            }
        }else if (resultCode==11){
            if (DYorSB==0){
                num = 1;
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list, DYorSB);
                    }
                }
                GetDianYuanLB();
            }

        }

    }

    /**
     * Sends the same device request as GetDevLieBiao but only writes the count of all returned
     * devices, with a label, into the abnormal counter; every error, including an empty result,
     * just dismisses the dialog.
     */
    private void GetYCDev() {
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "User_DevGetListForDianPuID";
                    String soapAction = "http://tempuri.org/" + "User_DevGetListForDianPuID";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    if (DianPu!=null){
                        rpc.addProperty("dianpuID", DianPu.getID());
                    }else {
                        finish();
                    }


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if (envelope.getResponse()!=null){
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {

                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }

                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD();

                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD();
                        // 获取主属性内容
                        SoapObject soap = (SoapObject) result
                                .getProperty("User_DevGetListForDianPuIDResult");
                        DianPu_YCNum.setText("异常数量: " + soap.getPropertyCount());


                    }
                });
    }


    /**
     * Loads the shop's staff into the shared list; DianPu is read without a null check, and an
     * exception there is caught and reported as the generic "error".
     */
    private void GetDianYuanLB() {
        progressDialog1 = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "UserListForDianPuID";
                    String soapAction = "http://tempuri.org/" + "UserListForDianPuID";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("dianpuID", DianPu.getID());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }

                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");

                    if (envelope.getResponse()!=null){
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("无数据"));
                        }else {

                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            // onCompleted follows onNext here, but the subscriber's onCompleted
                            // does nothing.
                            subscriber.onCompleted();

                        }

                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // "无数据" means the shop has no staff and gets its own toast; any other
                        // error shows a failure toast.
                        cancelPD1();
                        if (e.getMessage().equals("无数据")){
                            Toast.makeText(DianPuActivity.this, "暂无数据",
                                    Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(DianPuActivity.this, "获取信息失败",
                                    Toast.LENGTH_SHORT).show();
                        }


                        init1();
                        // With no rows loaded, load-more is kept off.
                        if (list.size() == 0) {
                            DP_mListView.setPullLoadEnable(false);
                        }

                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD1();

                        // 获取主属性内容
                        SoapObject soap = (SoapObject) result
                                .getProperty("UserListForDianPuIDResult");

                        // 获取子属性内容长度
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince1 = (SoapObject) soap
                                    .getProperty(i);

                            PublicBean pb = new PublicBean();
                            // ID, IsEnable, QiYeID, QiYeDianPuID and QuanXianDaiMa are copied raw,
                            // without getDataOne, so an empty one would appear as "anyType{}"; the
                            // item click later compares QuanXianDaiMa with "1".
                            pb.setID(soapProvince1.getProperty("ID").toString());
                            pb.setLoginName(getDataOne(soapProvince1.getProperty("LoginName").toString()));
                            pb.setLoginPwd(getDataOne(soapProvince1.getProperty("LoginPwd").toString()));
                            pb.setIsEnable(soapProvince1.getProperty("IsEnable").toString());
                            pb.setQiYeID(soapProvince1.getProperty("QiYeID").toString());
                            pb.setQiYeDianPuID(soapProvince1.getProperty("QiYeDianPuID").toString());
                            pb.setQuanXianDaiMa(soapProvince1.getProperty("QuanXianDaiMa").toString());
                            pb.setName(getDataOne(soapProvince1.getProperty("Name").toString()));
                            pb.setGongHao(getDataOne(soapProvince1.getProperty("GongHao").toString()));
                            list.add(pb);

                        }

                        // The adapter gets DYorSB with each update, so it draws these rows as
                        // staff rows.
                        Log.e("warn", DYorSB + "DYorSB");
                        if (mAdapter != null) {
                            mAdapter.updateListView(list, DYorSB);
                        } else {
                            mAdapter = new DianPuActivityAdapter(DianPuActivity.this, list, DYorSB);
                            DP_mListView.setAdapter(mAdapter);
                            DP_mListView.setOnItemClickListener(new ListOnItemClickListener());
                            DP_mListView.setPullRefreshEnable(true);
                            DP_mListView.setPullLoadEnable(false);
                            DP_mListView.setAutoLoadEnable(false);
                            DP_mListView.setXListViewListener(new MyListener());
                            DP_mListView.setRefreshTime(getTime());
                        }

                        init1();


                    }
                });


    }

    /**
     * Asks for confirmation: the positive button closes the dialog and starts the delete, and the
     * negative button only closes it.
     */
    private void sureSc(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
     * Runs the delete on a plain thread, because QueryXml.postSoap blocks, and hands the returned
     * string to handler1_ for the UI work.
     */
    private void SC_() {
        progressDialog = new MyProgressDialog(this, false, "");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String soapXml = readSoap_SC();
                String resultCode = QueryXml.postSoap(soapXml, DianPuActivity.this, "店铺删除");
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                handler1_.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Created without a Looper argument at field initialisation on the main thread, so its
     * messages are handled on the UI thread.
     */
    private Handler handler1_ = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            // Only the string "200" counts as success; the caller then gets result 1 to refresh,
            // and this screen closes because its shop no longer exists.
            if (result.equals("200")) {
                Toast.makeText(DianPuActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            } else {
                // Any other reply is shown as it is after the failure text.
                Toast.makeText(DianPuActivity.this, "删除失败:" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the delete-request template from assets and replaces each "$string1" with the shop's
     * ID; the dollar sign is escaped because replaceAll treats its pattern as a regular
     * expression.
     */
    private String readSoap_SC() {
        byte[] bytes = null;
        try {
            InputStream in = getApplicationContext().getResources().getAssets()
                    .open("dianpushanchu.xml");
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reSoap = new String(bytes).replaceAll("\\$string1", DianPu.getID());
        Log.e("warn", reSoap.toString());
        return reSoap;
    }

    //====================================================================================
    //返回事件

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Admin back press: reports result 1 if something changed, finishes, and still passes the
        // event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && power!=null&&power.equals("管理员")){
            if (isaddSB){
                Intent intent = new Intent();
                setResult(1, intent);
            }

            finish();

        }else if (keyCode == KeyEvent.KEYCODE_BACK && power!=null&&power.equals("店员")){
            tuichu();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Confirming finishes this activity; cancelling only closes the dialog.
     */
    private void tuichu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否退出应用");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                finish();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    //在外面添加了设备，刷新界面
    public void ShuaXin() {
        if (DYorSB == 1) {
            num = 1;
            if (list != null) {
                list.clear();
                if (mAdapter != null) {
                    mAdapter.updateListView(list, DYorSB);
                }
            }
            isResh = true;
            isaddSB=true;
            GetDevLieBiao();
        }
    }

    //网络请求店铺信息
    private void GetDianPu(final String action) {
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "DianPuGetObjet";
                    String soapAction = "http://tempuri.org/" + "DianPuGetObjet";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    // A permission code "1" user asks for the shop already held in DianPu, so
                    // DianPu must be set first; others ask for their own shop ID from person.
                    if (person.getQuanXianDaiMa().equals("1")){
                        rpc.addProperty("dianpuID", DianPu.getID());
                    }else {
                        rpc.addProperty("dianpuID", person.getQiYeDianPuID());
                    }


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }

                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");

                    if (envelope.getResponse()!=null){
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {

                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }

                    }else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD();
                        // A failure only shows a toast, so DianPu keeps its previous value, which
                        // on the first staff load is still null.
                        Toast.makeText(DianPuActivity.this, "获取店铺信息失败，请重新进入", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD();
                        // 获取主属性内容
                        SoapObject soapProvince1
                                = (SoapObject) result.getProperty("DianPuGetObjetResult");

                        // Only the fields copied below are filled, so anything else the previous
                        // DianPu held is dropped.
                        DianPu = new PublicBean();
                        DianPu.setID(soapProvince1.getProperty("ID").toString());
                        DianPu.setDianPuMingCheng(getDataOne(soapProvince1.getProperty("DianPuMingCheng").toString()));
                        DianPu.setDianPuDiZhi(getDataOne(soapProvince1.getProperty("DianPuDiZhi").toString()));
                        DianPu.setDianPuLianXiRen(getDataOne(soapProvince1.getProperty("DianPuLianXiRen").toString()));
                        DianPu.setDianPuTel(getDataOne(soapProvince1.getProperty("DianPuTel").toString()));
                        DianPu.setSortX(getDataOne(soapProvince1.getProperty("SortX").toString()));
                        DianPu.setAddTime(getDataOne(soapProvince1.getProperty("AddTime").toString()));
                        DianPu.setIsEnable(getDataOne(soapProvince1.getProperty("IsEnable").toString()));
                        DianPu.setQiYeID(getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                        init2();
                        if (action.equals("1")){
                            DevClick();
                        }



                    }
                });

    }
    //======================================================================================
    //极光推送
    public boolean isActive = false;
    /**
     * The message code that mHandler turns into an alias registration.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * SharedPreferences "alias2" store "key" = "1" once an alias is set and "user" = that alias;
     * registration runs only if none is recorded or the recorded one differs. For example a stored
     * "a" with an intent "use" of "a" skips, and "b" registers.
     */
    private void setAlias() {

        SharedPreferences sp = getSharedPreferences("alias2", MODE_PRIVATE);
        String value = sp.getString("key", "0");
        String user = sp.getString("user", "0");
        String alias1=getIntent().getStringExtra("use");

        if (!value.equals("1")||!user.equals(alias1)) {
            if (TextUtils.isEmpty(alias1)) {
                Toast.makeText(this, "别名设置失败", Toast.LENGTH_SHORT).show();
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias1));
            }
        }
    }

    /**
     * Code 0 resumes push and records the alias so the next launch skips registration; code 6002
     * queues a retry 60000 ms later; any other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.e("warn","别名设置成功");
                    JPushInterface.resumePush(getApplicationContext());
                    SharedPreferences sp = getSharedPreferences("alias2", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("key", "1");
                    ed.putString("user",alias);
                    // commit writes synchronously, so the flag is stored before the callback
                    // returns.
                    ed.commit();
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

            }
        }
    };

    /**
     * Alias setting goes through this handler so the retry after code 6002 can be delayed, and the
     * retry reuses the alias from the callback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notifications only on the first resume after the app went to the background, then
        // sets the flag so later resumes skip this.
        if (!isActive) {
            JPushInterface.clearAllNotifications(this);
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is reset only if no process of this package is still in the foreground, so
        // moving between this app's own screens keeps it set.
        if (!isAppOnForeground()) {
            isActive = false;
            Log.i("ACTIVITY", "程序进入后台");
        }
    }

    /**
     * Scans the running app processes for one named after this package with foreground importance;
     * a null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    //======================================================================================
    //权限申请

    private String[] permissions1 = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * CheckPermissionUtils returns the permissions not yet granted; an empty array means all are
     * held, so the update check runs without asking.
     */
    private void initPermission(String[] permissions1) {

        String[] permissions = CheckPermissionUtils.checkPermission(this, permissions1);

        if (permissions.length == 0) {
            //权限都申请了
            VersionUpdate();
        } else {

            requestPermission(permissions);

        }
    }
    private void requestPermission(String[] permissions) {
        // RxPermissions emits a single combined boolean for request, true only when every
        // permission was granted, and only then does the update check run.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(permissions)
                .subscribe(new Observer<Boolean>() {

                    /**
                     * 权限申请结果
                     * @param aBoolean
                     */
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            VersionUpdate();
                        }else {
                            Toast.makeText(DianPuActivity.this,"权限被拒绝，有可能导致应用内部错误",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
    private void VersionUpdate() {
        // Creates an UpdateManager on this activity and starts its update check, which runs only
        // after the permission step succeeds.
        new UpdateManager(this).checkUpdate();
    }
}
