/*
 * Shows the signed-in user's cold-chain shops and a count of abnormal devices, and lets the user
 * refresh, open or delete a shop and open the settings menu. Startup runs init, which loads the
 * device list (GetYCDev); that request always chains into the shop list request
 * (GetDianPuLieBiao), whether it succeeds or fails. Both requests run on an RxJava io thread,
 * deliver on the main thread, and fill three lists that are handed to MainActivityAdapter
 * together. Deleting a shop first asks the user to confirm, then runs a user check for that shop,
 * and only then posts a SOAP delete on a worker thread whose reply reloads everything. The same
 * setup also sets a JPush alias, asks for runtime permissions and, once permissions are granted,
 * checks for an app update.
 */
package esri.com.lenglian;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import Adapter.MainActivityAdapter;
import ZallaLia.get_UserInformationForDianPuID;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import ixveTix.WanShanXinXiActivity;

import dev.YCSBActivity;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.PublicInterface;
import mimelin.QueryXml;
import mimelin.StreamTool;
import mimelin.UpdateManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import pulltorefresh.widget.XListView.IXListViewListener;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own PublicInterface listener, so results from the delete pre-check come back
 * through onGetDataError and onEmptyData.
 */
public class MainActivity extends AppCompatActivity implements PublicInterface {
    private Button btn_add_HuaXiao;
    /**
     * Comes from the "person" intent extra. Its permission code picks the mode: "1" queries by
     * enterprise ID and any other value queries by shop ID.
     */
    public PublicBean person;
    private XListView ZY_mListView;// 展示数据
    /**
     * Starts false, so the first onResume also counts as a return to the foreground and clears
     * notifications.
     */
    public boolean isActive;// 程序在前台还是后台
    private PopupMenuView mPopupMenuView;
    private Button Add_DP;
    private TextView Main_YCDEV, Main_YCState;
    private MyReceiver mReceiver;
    private MyProgressDialog progressDialog, progressDialog1;
    /**
     * Shop rows in server order. GetDianPuLieBiao only appends to it, so each path into that
     * method clears it first.
     */
    private List<PublicBean> list = new ArrayList<PublicBean>();
    private MainActivityAdapter mAdapter;
    private ImageView CX_iv;
    /**
     * Stays true while a pull-to-refresh request is in flight, so a second pull is ignored. init1
     * clears it when the request ends either way.
     */
    private boolean isResh = false;
    private boolean isupResh = false;
    private int num = 1;
    /**
     * Index into list of the last row chosen for deletion. It keeps -1 until the adapter reports a
     * row.
     */
    private int pos = -1;

    /**
     * Callback given to the adapter. Its row delete action starts the confirm dialog.
     */
    private MainActivityAdapter.viewControl deleteControl = new MainActivityAdapter.viewControl() {
        @Override
        public void onShowDialog() {
        }

        @Override
        public void getPosition(View view, final int position) {
            // The position is also kept in pos so onEmptyData can run the delete for the same
            // row once the staff/devices pre-check has passed.
            pos = position;
            sureSc("确定删除么?", position);
        }
    };
    // 删除店铺handler
    private Handler handler1_ = new Handler() {
        // Runs on the main thread with the string from QueryXml.postSoap. Only the exact string
        // "200" counts as success.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            // On success all three lists are cleared and the adapter is redrawn empty before
            // reloading, so deleted rows never stay on screen. Reloading starts with devices,
            // because GetYCDev chains into the shop request.
            if (result.equals("200")) {
                Toast.makeText(MainActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                if (list != null) {
                    list.clear();

                    list1_dev.clear();
                    list1_ALLdev.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list, list1_dev, list1_ALLdev);
                    }
                }
                GetYCDev();
            } else {
                Toast.makeText(MainActivity.this, "删除失败:" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Pull-to-refresh listener. A refresh reloads only the shops and keeps the current device
     * lists. Load-more is disabled in the list setup, so onLoadMore does nothing.
     */
    public class MyListener implements IXListViewListener {
        /**
         * 刷新
         */
        @Override
        public void onRefresh() {
            if (!isResh) {
                num = 1;
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list, list1_dev, list1_ALLdev);
                    }
                }
                // The flag is set before the request starts so init1 knows to stop the refresh
                // header when the reply arrives.
                isResh = true;
                GetDianPuLieBiao();
            }
        }

        /**
         * 加载更多
         */
        @Override
        public void onLoadMore() {

        }
    }

    /**
     * Devices whose status fields match the abnormal rule in GetYCDev. Its size drives the count
     * and state labels.
     */
    private List<PublicBean> list1_dev = new ArrayList<PublicBean>();
    /**
     * Every device returned, abnormal or not. It is filled in the same loop as list1_dev.
     */
    private List<PublicBean> list1_ALLdev = new ArrayList<PublicBean>();

    /**
     * The what-code mHandler uses to run the JPush alias call, both for the first attempt and for
     * delayed retries.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Permissions checked at startup. Only the ones not yet granted are requested.
     */
    private String permissions1[] = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so rotation does not recreate the activity and
        // restart the requests.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        ActivityCollector.addActivity(this, getClass());
        init();
    }

    private void init() {
        // Every request and menu below reads person, so this must be set before GetYCDev or
        // showMenu runs.
        person = (PublicBean) getIntent().getSerializableExtra("person");

        ZY_mListView = findViewById(R.id.ZY_mListView);

        Button iv_title_back = findViewById(R.id.iv_title_back);
        CX_iv = findViewById(R.id.CX_iv);
        // The CX_iv icon is the anchor the settings popup is shown against. The text-less
        // btn_add_HuaXiao is the button that opens it.
        CX_iv.setImageResource(R.mipmap.shezhi);
        CX_iv.setVisibility(View.VISIBLE);
        iv_title_back.setClickable(false);
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);// 界面标头
        btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        ImageView iv_title_back_ = findViewById(R.id.iv_title_back_);
        iv_title_back_.setVisibility(View.INVISIBLE);
        btn_add_HuaXiao.setText("");
        btn_add_HuaXiao.setOnClickListener(new ClickListener());

        tvMainTitle.setText("所有店铺");
        Main_YCDEV = findViewById(R.id.Main_YCDEV);
        Main_YCState = findViewById(R.id.Main_YCState);
        RelativeLayout Main_YC = findViewById(R.id.Main_YC);
        Main_YC.setOnClickListener(new ClickListener());
        Add_DP = findViewById(R.id.Add_DP);
        Add_DP.setOnClickListener(new ClickListener());

        //清除所有通知栏
        JPushInterface.clearAllNotifications(this);
        // Run before the data requests. It only queues a message for mHandler, so it does not
        // block startup.
        setAlias();
        // Starts the device-then-shop chain that fills the screen.
        GetYCDev();
        // The update check runs from here, either at once or after the permission prompt.
        initPermission(permissions1);
        if (getIntent().getStringExtra("tuisong") != null) {
        }
    }

    @Override
    public void onGetDataSuccess(List<PublicBean> list) {

    }

    @Override
    public void onGetDataError(String errmessage) {
        // Failures from the delete pre-check are shown as a toast and no delete is sent.
        Toast.makeText(this, errmessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEmptyData(String Emptymessage) {
        // Only the message "1" triggers a deletion, and it uses the last row chosen in
        // deleteControl. If no row was ever chosen, pos is still -1.
        if (Emptymessage != null && Emptymessage.equals("1")) {
            SC_(pos);
        }
    }

    // 返回键弹出退出确认
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and turned into the exit dialog. The activity closes only if the user
        // confirms in tuichu.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            tuichu();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit confirmation: OK finishes this activity and Cancel only closes the dialog.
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

    // 获取店铺列表
    private void GetDianPuLieBiao() {
        // progressDialog belongs to the shop request. The device request uses progressDialog1, so
        // each request dismisses its own dialog.
        progressDialog = new MyProgressDialog(MainActivity.this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    // 命名空间
                    String nameSpace = "http://tempuri.org/";
                    // 调用的方法名称
                    String methodName;
                    // EndPoint
                    String endPoint = Path.get_LengLianPath();
                    // SOAP Action
                    String soapAction;
                    // Permission code "1" calls the enterprise-wide list with qiyeID. Any other
                    // code calls the single-shop method with dianpuID. The same test is used again
                    // when reading the reply, so request and parsing stay paired.
                    if (person.getQuanXianDaiMa().equals("1")) {
                        methodName = "DianPuGetListForQiyeID";
                        soapAction = "http://tempuri.org/DianPuGetListForQiyeID";
                    } else {
                        methodName = "DianPuGetObjet";
                        soapAction = "http://tempuri.org/DianPuGetObjet";
                    }
                    // 指定WebService的命名空间和调用的方法
                    SoapObject rpc;
                    // Builds the MySoapHeader element with UserId and UserPW children, which the
                    // service receives with every call.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    rpc = new SoapObject(nameSpace, methodName);
                    if (person.getQuanXianDaiMa().equals("1")) {
                        rpc.addProperty("qiyeID", person.getQiYeID());
                    } else {
                        rpc.addProperty("dianpuID", person.getQiYeDianPuID());
                    }

                    // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);

                    envelope.headerOut = header;
                    // Tells ksoap2 to encode the request the way .NET web services expect,
                    // including namespaced parameters.
                    envelope.dotNet = true;

                    envelope.setOutputSoapObject(rpc);
                    // Connect/read timeout of 10000 ms. A timeout surfaces as an exception from
                    // call.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);

                    ht.debug = true;
                    // Transport failures are turned into a generic "error" and the method returns,
                    // so onError is not followed by a parse attempt.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        // "anyType{}" is how ksoap2 prints an empty element. It is signalled as
                        // the special "无数据" error so the subscriber can show the empty-state view
                        // instead of a failure toast.
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("无数据"));
                        } else {
                            // The whole response body is passed on, not getResponse, because the
                            // two modes read their rows from different places.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD();
                        // Only the empty-result case shows the placeholder image and the add-shop
                        // button and hides the list. Other errors keep the current layout and show
                        // a toast.
                        if (e.getMessage().equals("无数据")) {
                            Toast.makeText(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            ImageView Mian_iv = findViewById(R.id.Mian_iv);
                            Mian_iv.setVisibility(View.VISIBLE);
                            Add_DP.setVisibility(View.VISIBLE);
                            ZY_mListView.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(MainActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                        }
                        // Called on both paths so a pending pull-to-refresh header is always
                        // stopped.
                        init1();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD();
                        SoapObject soap;
                        // In enterprise mode the rows sit under the DianPuGetListForQiyeIDResult
                        // property. In shop mode each property of the body is read as a row
                        // directly.
                        if (person.getQuanXianDaiMa().equals("1")) {
                            soap = (SoapObject) result.getProperty("DianPuGetListForQiyeIDResult");
                        } else {
                            soap = result;
                        }
                        // Each child is mapped to a PublicBean, with getDataOne turning empty
                        // elements into "". ID is kept raw because the delete request uses it
                        // as-is.
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince1 = (SoapObject) soap.getProperty(i);
                            PublicBean pb = new PublicBean();
                            pb.setID(soapProvince1.getProperty("ID").toString());
                            pb.setDianPuMingCheng(getDataOne(soapProvince1.getProperty("DianPuMingCheng").toString()));
                            pb.setDianPuDiZhi(getDataOne(soapProvince1.getProperty("DianPuDiZhi").toString()));
                            pb.setDianPuLianXiRen(getDataOne(soapProvince1.getProperty("DianPuLianXiRen").toString()));
                            pb.setDianPuTel(getDataOne(soapProvince1.getProperty("DianPuTel").toString()));
                            pb.setSortX(getDataOne(soapProvince1.getProperty("SortX").toString()));
                            pb.setAddTime(getDataOne(soapProvince1.getProperty("AddTime").toString()));
                            pb.setIsEnable(getDataOne(soapProvince1.getProperty("IsEnable").toString()));
                            pb.setQiYeID(getDataOne(soapProvince1.getProperty("QiYeID").toString()));
                            list.add(pb);
                        }
                        // An empty reply never reaches here, but the guard keeps the empty-state
                        // view when no rows were parsed.
                        if (list.size() > 0) {
                            ImageView Mian_iv = findViewById(R.id.Mian_iv);
                            Mian_iv.setVisibility(View.GONE);
                            Add_DP.setVisibility(View.GONE);
                            ZY_mListView.setVisibility(View.VISIBLE);
                        }
                        // The adapter and list listeners are created on the first successful load
                        // only. Later loads just push the updated lists.
                        if (mAdapter != null) {
                            // 告诉界面数据更新了，需要刷新并且传新的数据进来
                            mAdapter.updateListView(list, list1_dev, list1_ALLdev);
                        } else {
                            // The adapter receives the device lists too, so rows can show device
                            // data from the last GetYCDev.
                            mAdapter = new MainActivityAdapter(MainActivity.this, list, deleteControl, list1_dev, list1_ALLdev);
                            ZY_mListView.setAdapter(mAdapter);
                            ZY_mListView.setOnItemClickListener(new ListOnItemClickListener());
                            ZY_mListView.setPullRefreshEnable(true);
                            ZY_mListView.setPullLoadEnable(false);
                            ZY_mListView.setAutoLoadEnable(false);
                            ZY_mListView.setXListViewListener(new MyListener());
                            ZY_mListView.setRefreshTime(getTime());
                        }

                        init1();
                    }
                });
    }

    // 结束下拉刷新
    private void init1() {
        // Does nothing unless a pull-to-refresh started the request, so startup and reload paths
        // pass through safely.
        if (isResh) {
            ZY_mListView.stopRefresh();
            isResh = false;
        }
    }

    // 获取当前的系统时间
    private String getTime() {
        // Formats the current time as month-day hour:minute for the pull header's last-refresh
        // label.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return mDateFormat.format(new java.util.Date());
    }

    private String getDataOne(String text) {
        // Example: an empty SOAP field prints as "anyType{}" and becomes "", while "5" is returned
        // unchanged.
        if (text.equals("anyType{}")) {
            return "";
        } else {
            return text;
        }
    }

    // 取消加载中的加载框
    private void cancelPD() {
        // Setting the field to null makes a second call a no-op, because both onError and onNext
        // may dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 店铺列表点击跳转
    private class ListOnItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MainActivity.this, DianPuActivity.class);
            // The click position is shifted by one before indexing list: position 1 opens
            // list.get(0).
            intent.putExtra("DianPu", list.get(position - 1));
            intent.putExtra("power", "管理员");
            intent.putExtra("person", person);
            // Request code 0 is used for every child started for a result. A result code of 1 from
            // any of them triggers ShuaXin.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 reloads the data. Any other result, including a plain back press,
        // leaves the list as it is.
        if (resultCode == 1) {
            ShuaXin();
        }
    }

    /**
     * Full reload: it clears shops and both device lists, redraws the adapter empty, then starts
     * the device-then-shop chain.
     */
    public void ShuaXin() {
        num = 1;
        if (list != null) {
            list.clear();

            list1_dev.clear();
            list1_ALLdev.clear();
            if (mAdapter != null) {
                mAdapter.updateListView(list, list1_dev, list1_ALLdev);
            }
        }
        GetYCDev();
    }

    // 选择dialog
    private void sureSc(String message, final int pos) {
        // Delete confirmation. The delete itself is not sent here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // OK runs the user pre-check for the chosen shop's ID. This activity is passed as
                // the listener, and an onEmptyData message of "1" then starts SC_.
                new get_UserInformationForDianPuID(MainActivity.this, list.get(pos).getID()).getShopsData(MainActivity.this);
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

    // 删除店铺
    private void SC_(final int pos) {
        // Shown while the delete request runs. handler1_ dismisses it through cancelPD.
        progressDialog = new MyProgressDialog(MainActivity.this, false, "");
        // QueryXml.postSoap blocks on the network, so it runs on a plain thread and the result
        // goes back to the main thread through handler1_.
        new Thread() {
            public void run() {
                super.run();
                String text = readSoap_SC(pos);
                // The last argument is a label string for this request.
                String result = QueryXml.postSoap(text, MainActivity.this, "店铺删除");
                Log.e("warn", result);
                Message msg = Message.obtain();
                msg.obj = result;
                handler1_.sendMessage(msg);
            }
        }.start();
    }

    // 删除XMl获取
    private String readSoap_SC(int pos) {
        InputStream in;
        byte[] bytes = null;
        try {
            in = getApplicationContext().getResources().getAssets().open("dianpushanchu.xml");
            // Loads the asset dianpushanchu.xml as the raw SOAP request template.
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reSoap = new String(bytes);
        // The dollar sign is escaped because replaceAll takes a regex. Every "$string1" in the
        // template becomes the shop ID, for example "37" for a shop whose ID is "37".
        reSoap = reSoap.replaceAll("\\$string1", list.get(pos).getID());

        Log.e("warn", reSoap.toString());
        return reSoap;
    }

    // 弹出设置菜单
    private void showMenu() {
        List<OptionMenu> menuItems = new ArrayList<OptionMenu>();
        // Permission code "1" gets four entries (add shop, edit enterprise info, change password,
        // log out). Other users get only the last two.
        if (person.getQuanXianDaiMa().equals("1")) {
            menuItems.add(new OptionMenu("添加店铺"));
            menuItems.add(new OptionMenu("修改企业信息"));
        }
        menuItems.add(new OptionMenu("修改密码"));
        menuItems.add(new OptionMenu("退出登录"));

        // Built once and cached in mPopupMenuView. Later clicks reuse it, so the item list
        // reflects person when the menu was first opened.
        mPopupMenuView = new PopupMenuView(this);

        mPopupMenuView.setOnMenuClickListener(new OnOptionMenuClickListener1());
        mPopupMenuView.setMenuItems(menuItems);
        mPopupMenuView.setSites(3, 1, 0, 2);
        mPopupMenuView.setOrientation(LinearLayout.VERTICAL);
        mPopupMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window opacity after the 0.75 dimming set when the menu was shown.
                setBackgroundAlpha(1f);
            }
        });
        mPopupMenuView.show(CX_iv);
        setBackgroundAlpha(0.75f);// 设置透明度
    }

    // 设置透明度
    public void setBackgroundAlpha(float al) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = al;
        getWindow().setAttributes(lp);
    }

    // 获取设备列表并统计异常设备
    private void GetYCDev() {
        // Both device lists are cleared here, so every caller gets a fresh abnormal count.
        list1_dev.clear();
        list1_ALLdev.clear();
        // This dialog belongs to the device request and is dismissed by cancelPD1.
        progressDialog1 = new MyProgressDialog(MainActivity.this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    // 命名空间
                    String nameSpace = "http://tempuri.org/";
                    // 调用的方法名称
                    String methodName;
                    // EndPoint
                    String endPoint = Path.get_LengLianPath();
                    // SOAP Action
                    String soapAction;
                    // Same mode switch as the shop request: "1" lists devices for the enterprise
                    // and any other code lists devices for one shop.
                    if (person.getQuanXianDaiMa().equals("1")) {
                        methodName = "User_DevGetListForQieYeID";
                        soapAction = "http://tempuri.org/User_DevGetListForQieYeID";
                    } else {
                        methodName = "User_DevGetListForDianPuID";
                        soapAction = "http://tempuri.org/User_DevGetListForDianPuID";
                    }
                    // 指定WebService的命名空间和调用的方法
                    SoapObject rpc;
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_SOAP_USER");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    rpc = new SoapObject(nameSpace, methodName);
                    if (person.getQuanXianDaiMa().equals("1")) {
                        rpc.addProperty("qiyeID", person.getQiYeID());
                    } else {
                        rpc.addProperty("dianpuID", person.getQiYeDianPuID());
                    }


                    // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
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
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            // Unlike the shop request, an empty device reply is a plain error,
                            // because the failure path below still goes on to load the shops.
                            subscriber.onError(new Exception("error"));
                        } else {
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Device failures are not shown to the user. The count labels keep their
                        // previous text and the shop list still loads.
                        cancelPD1();
                        GetDianPuLieBiao();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD1();
                        SoapObject soap;
                        // Both modes read rows from a named result property, unlike the
                        // single-shop branch of the shop request.
                        if (person.getQuanXianDaiMa().equals("1")) {
                            soap = (SoapObject) result.getProperty("User_DevGetListForQieYeIDResult");
                        } else {
                            soap = (SoapObject) result.getProperty("User_DevGetListForDianPuIDResult");
                        }
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince1 = (SoapObject) soap.getProperty(i);
                            PublicBean pb = new PublicBean();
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


                            // A device is abnormal if any of switchStatus, defrost, compressor,
                            // light or fan is "2", or SBZXZT is "3", "4" or "0". Example: fan "2"
                            // with SBZXZT "1" goes to both lists; all fields "1" goes only to
                            // list1_ALLdev. Empty fields become "" and match nothing.
                            if (getDataOne(soapProvince1.getProperty("switchStatus").toString()).equals("2") ||
                                    getDataOne(soapProvince1.getProperty("defrost").toString()).equals("2") ||
                                    getDataOne(soapProvince1.getProperty("compressor").toString()).equals("2") ||
                                    getDataOne(soapProvince1.getProperty("light").toString()).equals("2") ||
                                    getDataOne(soapProvince1.getProperty("fan").toString()).equals("2") ||
                                    getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("3") ||
                                    getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("4") ||
                                    getDataOne(soapProvince1.getProperty("SBZXZT").toString()).equals("0")) {
                                list1_dev.add(pb);
                            }
                            // Every parsed device is added here, whether or not it was also added
                            // to list1_dev.
                            list1_ALLdev.add(pb);
                        }

                        // The count shown is the number of abnormal devices. The label and its
                        // color switch between red "异常" and black "无异常".
                        Main_YCDEV.setText(list1_dev.size() + "");
                        if (list1_dev.size() > 0) {
                            Main_YCState.setText("异常");
                            Main_YCState.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            Main_YCState.setText("无异常");
                            Main_YCState.setTextColor(getResources().getColor(R.color.black));
                        }
                        // The shop request starts only after the device lists are filled, so the
                        // adapter gets current device data.
                        GetDianPuLieBiao();
                    }
                });
    }

    /**
     * Same pattern as cancelPD, for the device request's dialog.
     */
    private void cancelPD1() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }

    private class OnOptionMenuClickListener1 implements OptionMenuView.OnOptionMenuClickListener {

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menu) {
            // Actions are chosen by title text, so these strings must match the ones added in
            // showMenu.
            if (menu.getTitle().equals("添加店铺")) {
                // Adding a shop is started for a result so the list reloads when the child returns
                // code 1. The other menu screens use startActivity and never trigger a reload.
                Intent intent = new Intent(MainActivity.this, AddDianPuActivity.class);
                intent.putExtra("person", person);
                intent.putExtra("xx", "添加");
                startActivityForResult(intent, 0);
            } else if (menu.getTitle().equals("修改企业信息")) {
                Intent intent = new Intent(MainActivity.this, WanShanXinXiActivity.class);
                intent.putExtra("personID", person.getID());
                intent.putExtra("person", person);
                intent.putExtra("xx", "修改");
                startActivity(intent);
            } else if (menu.getTitle().equals("修改密码")) {
                Intent intent = new Intent(MainActivity.this, XiuGaiMiMa.class);
                intent.putExtra("person", person);
                startActivity(intent);
            } else if (menu.getTitle().equals("退出登录")) {
                // Logging out opens the login screen and finishes this activity. The saved alias
                // flag is left unchanged.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            // Returning true reports the click as handled for every item.
            return true;
        }

    }

    // 注册广播
    public void ZhuCeReceiver() {
        // Listens for the SendDownXMLBroadCast action. The receiver field is kept so onDestroy can
        // unregister it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.neter.broadcast.receiver.SendDownXMLBroadCast");
        mReceiver = new MyReceiver();
        registerReceiver(mReceiver, filter);
    }

    // 广播接收者
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * 程序在前台还是后台的判断
     **/
    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are cleared only when coming back from the background, not on every
        // resume.
        if (!isActive) {
            //app 从后台唤醒，进入前台
            JPushInterface.clearAllNotifications(this);
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isActive is reset only when no foreground process of this package remains, so moving to
        // another screen of the same app does not count as going to the background.
        if (!isAppOnForeground()) {
            isActive = false;
            Log.i("ACTIVITY", "程序进入后台");
        }
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        // True when a running process is named like this package and has IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeAllActivity();
        // mReceiver is non-null only after ZhuCeReceiver has run. The check avoids unregistering a
        // receiver that was never registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Main_YC:
                    // Opens the abnormal-device screen only when shops, all devices and abnormal
                    // devices are each non-empty. With zero abnormal devices the tap does nothing.
                    // The screen title is the state label text plus "设备".
                    if (list.size() != 0 && list1_ALLdev.size() != 0 && list1_dev.size() != 0) {
                        Intent intent = new Intent(MainActivity.this, YCSBActivity.class);
                        intent.putExtra("person", person);
                        intent.putExtra("title", Main_YCState.getText().toString() + "设备");
                        startActivityForResult(intent, 0);
                    }
                    break;
                case R.id.Add_DP:
                    Intent intent = new Intent(MainActivity.this, AddDianPuActivity.class);
                    intent.putExtra("person", person);
                    intent.putExtra("xx", "添加");
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_add_HuaXiao:
                    // Shows the cached menu if it exists. Otherwise showMenu builds it, shows it
                    // and dims the window.
                    if (mPopupMenuView != null) {
                        mPopupMenuView.show(CX_iv);// 点击显示PopupMenu
                        setBackgroundAlpha(0.75f);// 设置透明度
                    } else {
                        showMenu();
                    }
                    break;
            }
        }
    }

    // 给jpush设置别名
    private void setAlias() {
        Log.e("warn", "2222222222222222222");
        // Prefs file alias1 keeps key1 ("1" after a successful set) and user1 (the last alias
        // set). Both default to "0".
        SharedPreferences sp = getSharedPreferences("alias1", MODE_PRIVATE);
        String value = sp.getString("key1", "0");
        String user = sp.getString("user1", "0");
        String alias = getIntent().getStringExtra("use");

        Log.e("warn", "1111111111111111111");
        // The alias is sent again if no success was saved or the "use" extra differs from the
        // saved alias. Example: saved key1 "1" and user1 "A" with "use" "B" sends "B"; with "use"
        // "A" nothing is sent.
        if (!value.equals("1") || !user.equals(alias)) {
            // A null or empty alias is logged and never sent, so no retry is scheduled either.
            if (TextUtils.isEmpty(alias)) {
                Log.e("warn", "别名设置失败");
            } else {
                Log.e("warn", "1111111111111111111");
                // The call is routed through mHandler so the first attempt and the delayed retries
                // take the same path.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
            }
        }
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 saves success and resumes push. Code 6002 schedules a retry. Any other code
            // is ignored, so no retry follows.
            switch (code) {
                case 0:
                    // 别名设置成功
                    Log.e("warn", "别名设置成功");
                    JPushInterface.resumePush(getApplicationContext());
                    SharedPreferences sp = getSharedPreferences("alias1", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    // The success flag and the alias are saved together. setAlias skips re-sending
                    // only when both match.
                    ed.putString("key1", "1");
                    ed.putString("user1", alias);
                    ed.commit();
                    break;
                case 6002:
                    // 别名设置失败，一分钟后重试
                    Log.e("warn", "别名设置失败");
                    // Retries the same alias after 60 × 1000 ms, that is one minute, through the
                    // same handler message.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
            }
        }
    };

    /**
     * Runs JPushInterface.setAliasAndTags for MSG_SET_ALIAS messages. It is a field initialized at
     * construction, so it exists before onCreate calls setAlias.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Tags are passed as null, so only the alias is set. The result goes to
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
                            mAliasCallback);
                    break;
            }
        }
    };

    private void initPermission(String[] permissions1) {
        // CheckPermissionUtils returns the subset of the given permissions not yet granted. An
        // empty array means all are held.
        String permissions[] = CheckPermissionUtils.checkPermission(this, permissions1);
        // With all permissions held the update check runs at once. Otherwise it waits for the
        // user's answer in requestPermission.
        if (permissions.length == 0) {
            VersionUpdate();
        } else {
            requestPermission(permissions);
        }
    }

    private void requestPermission(String[] permissions) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions.request emits a single true only when every requested permission was
        // granted. Any denial shows the warning toast and skips the update check.
        rxPermissions.request(permissions)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            VersionUpdate();
                        } else {
                            Toast.makeText(MainActivity.this, "权限被拒绝，有可能导致应用内部错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void VersionUpdate() {
        // Runs only after permissions are granted, so UpdateManager can rely on storage and
        // phone-state access.
        new UpdateManager(this).checkUpdate();
    }
}
