/*
 * Shows the devices of one shop in a pull-to-refresh list and lets the user open, add or delete
 * them. The device list is fetched with a SOAP call that runs on an RxJava io thread. The reply is
 * parsed on the main thread into PublicBean rows and handed to one DevLieBiaoAdapter. A delete is
 * confirmed in a dialog, posted from a plain thread built from an XML asset, and reported back
 * through handler1_. A successful delete, a pull-to-refresh and a child screen returning result
 * code 1 all clear the shared list and call GetDianYuanLB again; isResh and isAdd carry state
 * between these steps.
 */
package dev;

import Adapter.DevLieBiaoAdapter;
import Adapter.DianYuanLBAdapter;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.AddDianZhanOrDianYuan;
import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import pulltorefresh.widget.XListView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作用：设备列表的界面
 */

public class DevLieBiao extends AppCompatActivity {
    /**
     * Its adapter and listeners are attached only once, on the first load that returns data.
     */
    private XListView DY_mListView;
    /**
     * Taken from the "person" extra and passed on to every child screen; its QuanXianDaiMa decides
     * whether the add button works.
     */
    private PublicBean person;
    /**
     * Its ID is sent to the service as dianpuID, so it selects which shop's devices are listed.
     */
    private PublicBean DianPu;
    //列表中的数据的集合
    private List<PublicBean> list = new ArrayList<PublicBean>();
    /**
     * Stays null until the first successful load; later loads reuse this instance through
     * updateListView.
     */
    private DevLieBiaoAdapter mAdapter;
    //进度对话框
    private MyProgressDialog progressDialog;
    //用于判断是否是刷新中
    private boolean isResh = false;
    //如果是更新中
    private boolean isupResh = false;

    /**
     * Set back to 1 each time the list is reloaded from scratch.
     */
    private int num = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dianyuanlb_layout);
        // init looks views up with findViewById, so it has to run after setContentView.
        init();
    }

    /**
     * 函数功能：界面的初始化
     */
    private void init() {
        DY_mListView = findViewById(R.id.DY_mListView);
        Button iv_title_back = findViewById(R.id.iv_title_back);
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        Button btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);

        // person is dereferenced just below, so the caller must always pass a "person" extra.
        person = (PublicBean) getIntent().getSerializableExtra("person");
        DianPu = (PublicBean) getIntent().getSerializableExtra("DianPu");
        //返回点击事件
        iv_title_back.setOnClickListener(new ClickListener());
        //添加点击事件
        if (person.getQuanXianDaiMa().equals("1")) {
            btn_add_HuaXiao.setText("添加");
            btn_add_HuaXiao.setOnClickListener(new ClickListener());
        } else {
            // Only permission code "1" gets a working add button; INVISIBLE hides it but keeps its
            // place in the title bar.
            btn_add_HuaXiao.setVisibility(View.INVISIBLE);
            btn_add_HuaXiao.setClickable(false);
        }
        tvMainTitle.setText("设备列表");
        //获取数据
        GetDianYuanLB();
    }

    /**
     * 函数功能：获取设备列表的数据
     */
    private void GetDianYuanLB() {
        // Created before the request starts; cancelPD dismisses it in both onNext and onError.
        progressDialog = new MyProgressDialog(this, false, "");
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // delivers the result where the views may be touched.
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                //通过soap连接webservide 获取数据
                try {
                    //命名空间
                    String nameSpace = "http://tempuri.org/";
                    //服务地址
                    String endPoint = Path.get_LengLianPath();
                    //WebService方法名称
                    String methodName = "User_DevGetListForDianPuID";
                    //请求地址
                    String soapAction = "http://tempuri.org/" + methodName;
                    // A single MySoapHeader element carrying UserId and UserPW children; it is
                    // attached below as envelope.headerOut.
                    Element[] header = new Element[1];
                    //头部内容
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element username = new Element().createElement(nameSpace, "UserId");
                    username.addChild(Node.TEXT, "YOUR_USER_ID");
                    header[0].addChild(Node.ELEMENT, username);
                    Element password = new Element().createElement(nameSpace, "UserPW");
                    password.addChild(Node.TEXT, "YOUR_PASSWORD");
                    header[0].addChild(Node.ELEMENT, password);
                    //请求对象
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    if (DianPu != null) {
                        //输入参数
                        rpc.addProperty("dianpuID", DianPu.getID());
                    } else {
                        finish();
                    }
                    //序列化
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    //设置头部
                    envelope.headerOut = header;
                    //设置是、否调用.net开发的WebService
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // The second argument is the transport timeout in milliseconds, so a call
                    // gives up after 10 seconds.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    // A transport failure goes straight to onError and returns, so no response is
                    // read from the envelope.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");
                    // A null response, an empty reply that prints as anyType{} and any thrown
                    // exception all emit the same Exception("error"), so the user sees the same
                    // toast in each case.
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            //数据获取失败
                            subscriber.onError(new Exception("error"));
                        } else {
                            // bodyIn is passed rather than getResponse, which is why onNext must
                            // first unwrap the User_DevGetListForDianPuIDResult property.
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


        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //取消进度对话框
                cancelPD();
                // The list stays as it was before the call, which is empty on every reload path
                // because each one clears it first.
                Toast.makeText(DevLieBiao.this, "暂无数据", Toast.LENGTH_SHORT).show();
                // Stops the refresh header if a pull started this load.
                init1();
            }

            @Override
            public void onNext(SoapObject result) {

                //取消进度对话框
                cancelPD();
                // Each child of the Result element is one device record; DevID is copied as it is,
                // while the other three fields go through getDataOne so empty values become "".
                SoapObject soap = (SoapObject) result.getProperty("User_DevGetListForDianPuIDResult");
                for (int i = 0; i < soap.getPropertyCount(); i++) {
                    SoapObject soapProvince1 = (SoapObject) soap.getProperty(i);
                    PublicBean pb = new PublicBean();
                    pb.setDevID(soapProvince1.getProperty("DevID").toString());
                    pb.setJiQiBianMa(getDataOne(soapProvince1.getProperty("JiQiBianMa").toString()));
                    pb.setJiQiMingCheng(getDataOne(soapProvince1.getProperty("JiQiMingCheng").toString()));
                    pb.setJiQiBieMing(getDataOne(soapProvince1.getProperty("JiQiBieMing").toString()));
                    // Rows are appended, so every reload path clears list before calling
                    // GetDianYuanLB; otherwise the rows would appear twice.
                    list.add(pb);
                }

                // After the first load only the data is swapped; listeners and settings are not
                // attached again.
                if (mAdapter != null) {
                    mAdapter.updateListView(list);
                } else {
                    //初始化内容
                    mAdapter = new DevLieBiaoAdapter(DevLieBiao.this, list, deleteControl);
                    DY_mListView.setAdapter(mAdapter);
                    DY_mListView.setOnItemClickListener(new ListOnItemClickListener());
                    //设置下拉刷新
                    DY_mListView.setPullRefreshEnable(true);
                    // Only pull-to-refresh is turned on; load-more stays off, which fits the empty
                    // onLoadMore.
                    DY_mListView.setPullLoadEnable(false);
                    DY_mListView.setAutoLoadEnable(false);
                    DY_mListView.setXListViewListener(new MyListener());
                    // The refresh label shows month-day hour:minute from getTime, taken when the
                    // list is first built.
                    DY_mListView.setRefreshTime(getTime());
                }
                init1();
            }
        });
    }


    /**
     * Ends the refresh animation only when a pull started the load, and clears isResh so the next
     * pull is accepted.
     */
    private void init1() {
        if (isResh) {
            DY_mListView.stopRefresh();
            isResh = false;
        }
    }

    /**
     * 函数功能：获取时间
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 下拉刷新以及下拉加载更多的监听
     */
    public class MyListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // isResh blocks a second pull while a refresh request is still running.
            if (!isResh) {
                num = 1;
                if (list != null) {
                    // The visible list is emptied at once, before the new data arrives.
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list);
                    }
                }
                isResh = true;
                GetDianYuanLB();
            }
        }

        @Override
        public void onLoadMore() {

        }
    }

    /**
     * 函数功能：把空值anyType{}转为空字符串
     */
    private String getDataOne(String str) {
        // Only an exact match is replaced; for example "anyType{}" becomes "" and "A01" stays
        // "A01".
        if (str.equals("anyType{}")) {
            return "";
        } else {
            return str;
        }
    }


    /**
     * 函数功能：取消对话框
     */
    private void cancelPD() {
        // Setting the field to null means a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(DevLieBiao.this, AddDianZhanOrDianYuan.class);
            intent.putExtra("person", person);
            intent.putExtra("DianPu", DianPu);
            // The tapped position is shifted down by one before it indexes list, so the first data
            // row is expected at position 1.
            intent.putExtra("dianyuan", list.get(position - 1));
            // Opens the child screen in "详情" mode for this device; its result comes back through
            // onActivityResult with request code 0.
            intent.putExtra("state", "详情");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 按钮的点击事件
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back:
                    // Once a child screen has returned result 1, leaving this screen also returns
                    // result code 1 to the caller.
                    if (isAdd) {
                        Intent intent = new Intent();
                        setResult(1, intent);
                    }
                    finish();
                    break;
                case R.id.btn_add_HuaXiao:
                    // The add screen receives the same person and shop extras and "xx" set to
                    // "添加"; only a result code of 1 from it reloads the list.
                    Intent intent = new Intent(DevLieBiao.this, AddorEditDev.class);
                    intent.putExtra("person", person);
                    intent.putExtra("DianPu", DianPu);
                    intent.putExtra("xx", "添加");
                    startActivityForResult(intent, 0);
                    Log.e("warn", "1111111111111111111");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Callback given to DevLieBiaoAdapter; only clicks on the DianYuanLBAdapter_remove view act,
     * and they open the delete confirmation for that row.
     */
    private DianYuanLBAdapter.viewControl deleteControl = new DianYuanLBAdapter.viewControl() {

        @Override
        public void onShowDialog() {

        }

        @Override
        public void getPosition(View v, int position) {
            switch (v.getId()) {
                case R.id.DianYuanLBAdapter_remove:
                    sureXiuGai("确定删除么?", position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 函数功能：删除弹出的对话框
     */
    private void sureXiuGai(String str, final int pos) {
        // Confirming runs SC_ for the row; cancelling just dismisses the dialog and changes
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                SC_(pos);
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 函数功能：删除
     */
    private void SC_(final int pos) {
        // The request runs on a new Thread because network work is not allowed on the main thread;
        // the result string reaches handler1_ through a Message.
        progressDialog = new MyProgressDialog(this, false, "");
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                String str = readSoap_SC(pos);
                // The status string returned here is what handler1_ checks against "200".
                String resultCode = QueryXml.postSoap(str, DevLieBiao.this, "设备删除");
                Log.e("warn", resultCode);
                // Message.obtain takes a message from the shared pool; obj carries the result
                // string to the main thread.
                Message msg = Message.obtain();
                msg.obj = resultCode;
                handler1_.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * 函数功能：获取删除设备的XML请求
     */
    private String readSoap_SC(int i) {
        // Reads the request template from the asset shebeishanchu.xml and puts the device's DevID,
        // or "" when it is null, in place of each $string1.
        byte[] data = null;
        try {
            InputStream is = getApplicationContext()
                    .getResources().getAssets().open("shebeishanchu.xml");

            data = StreamTool.read(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reSoap = new String(data);
        if (list.get(i).getDevID() != null) {
            // replaceAll takes a regex, so the dollar sign is escaped; for example
            // "<id>$string1</id>" with DevID "17" gives "<id>17</id>".
            reSoap = reSoap.replaceAll("\\$string1", list.get(i).getDevID());
        } else {
            reSoap = reSoap.replaceAll("\\$string1", "");
        }

        Log.e("warn", reSoap.toString());
        return reSoap;
    }

    /**
     * 删除的接收到的消息
     */
    private Handler handler1_ = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            // Only the string "200" from QueryXml counts as success; anything else is shown to
            // the user after "操作失败:".
            if (result.equals("200")) {
                Toast.makeText(DevLieBiao.this, "操作成功", Toast.LENGTH_SHORT).show();
                // A successful delete clears the rows and fetches the list again; isResh stays
                // false, so init1 leaves the refresh header alone.
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list);
                    }
                }
                GetDianYuanLB();
            } else {
                Toast.makeText(DevLieBiao.this, "操作失败:" + result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Set when a child screen returns result 1; both exit paths, the title back button and the
     * hardware back key, then call setResult(1).
     */
    private boolean isAdd = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from a child screen reloads the list; any other result leaves it as
        // it is.
        if (resultCode == 1) {
            num = 1;
            if (list != null) {
                list.clear();
                if (mAdapter != null) {
                    mAdapter.updateListView(list);
                }
            }
            // Recording the change lets this screen pass result 1 on when the user leaves it.
            isAdd = true;
            GetDianYuanLB();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same result logic as the title back button, so both ways out report a change to the
        // caller in the same way.
        if (isAdd) {
            Intent intent1 = new Intent();
            setResult(1, intent1);
        }
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
