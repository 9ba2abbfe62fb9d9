/*
 * Shows the staff list of the shop passed in through the intent, and lets a user whose permission
 * code is "1" add staff. init reads the intent extras and calls GetDianYuanLB. That method calls
 * the UserListForDianPuID SOAP service on an IO thread, then on the main thread appends the parsed
 * rows to list and builds or updates the adapter. Deleting goes through a confirm dialog, then a
 * background thread posts a SOAP body built from an asset, then handler1_, which clears list and
 * re-fetches on success. Returning from the add/detail screen with result code 11, or pulling down
 * to refresh, also clears list and re-fetches, because every fetch appends to list rather than
 * replacing it.
 */
package esri.com.lenglian;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
 * 功能：店员列表
 */

public class DianYuanLB extends AppCompatActivity {
    private XListView DY_mListView;
    /**
     * Rows shown by the adapter; each successful fetch appends to it, so the delete, edit-return
     * and refresh paths clear it before fetching again, or rows would repeat.
     */
    private List<PublicBean> list = new ArrayList<>();
    /**
     * Created on the first successful fetch; later fetches reuse it through updateListView.
     */
    private DianYuanLBAdapter mAdapter;
    /**
     * Logged-in user from the "person" extra; its QuanXianDaiMa decides whether the add button
     * works, and it is forwarded to the add/detail screen.
     */
    private PublicBean person;
    /**
     * Shop from the "DianPu" extra; its ID is sent as dianpuID to the service and it is forwarded
     * to the add/detail screen.
     */
    private PublicBean DianPu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dianyuanlb_layout);
        init();
    }

    private void init() {
        DY_mListView = findViewById(R.id.DY_mListView);
        Button iv_title_back = findViewById(R.id.iv_title_back);
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        Button btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        // Both extras must be present: person is dereferenced just below, and DianPu when the
        // request is built.
        person = (PublicBean) getIntent().getSerializableExtra("person");
        DianPu = (PublicBean) getIntent().getSerializableExtra("DianPu");
        iv_title_back.setOnClickListener(new ClickListener());
        // Only permission code "1" gets a working add button; for other users it is hidden and
        // unclickable, though the listener is still attached.
        if (person.getQuanXianDaiMa().equals("1")) {
            btn_add_HuaXiao.setText("添加");
        } else {
            btn_add_HuaXiao.setVisibility(View.INVISIBLE);
            btn_add_HuaXiao.setClickable(false);
        }
        btn_add_HuaXiao.setOnClickListener(new ClickListener());
        tvMainTitle.setText("店员列表");
        GetDianYuanLB();
    }

    /**
     * Shared by the fetch and delete paths; cancelPD dismisses it and sets it to null, so a second
     * dismissal does nothing.
     */
    private MyProgressDialog progressDialog;

    /**
     * Fetches the shop's staff: the SOAP call runs on Schedulers.io(), and parsing and view
     * updates run on the main thread.
     */
    private void GetDianYuanLB() {
        progressDialog = new MyProgressDialog(this,false,"");
        //创建一个被观察者
        Observable<SoapObject> mObservable = Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "UserListForDianPuID";
                    String soapAction = "http://tempuri.org/UserListForDianPuID";
                    // The MySoapHeader element carries UserId and UserPW children, in the same
                    // namespace as the method.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element UserId = new Element().createElement(nameSpace, "UserId");
                    UserId.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, UserId);
                    Element username = new Element().createElement(nameSpace, "UserPW");
                    username.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, username);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("dianpuID", DianPu.getID());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    // dotNet makes ksoap2 serialize in the style a .NET web service expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // Ten-second timeout, in milliseconds.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    // A transport failure ends the stream with onError and returns, so the
                    // response checks below never run.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        // ksoap2 prints an empty result as "anyType{}"; that case is reported as
                        // an error, which the subscriber turns into the "no data" toast.
                        if (envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {
                            // The whole body is emitted, not getResponse(), so onNext reads the
                            // UserListForDianPuIDResult property from it.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }

                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    // Any other exception, such as a failed cast, becomes the same generic error.
                    subscriber.onError(new Exception("error"));
                }
            }
        });
        mObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs on every failure, so the dialog closes and a pull-to-refresh header
                        // does not stay in its refreshing state.
                        cancelPD();
                        Toast.makeText(DianYuanLB.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        init1();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        //解析店员数据
                        cancelPD();
                        // Each child of the result is one user. Fields that may be empty go
                        // through getDataOne, so "anyType{}" becomes "", while ID and the flag
                        // fields are copied as they are.
                        SoapObject soap = (SoapObject) result.getProperty("UserListForDianPuIDResult");
                        for (int i = 0; i < soap.getPropertyCount(); i++) {
                            SoapObject soapProvince1 = (SoapObject) soap.getProperty(i);
                            PublicBean pb = new PublicBean();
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
                        // The first successful load attaches the adapter and sets up
                        // pull-to-refresh; later loads only push the refilled list.
                        if (mAdapter != null) {
                            mAdapter.updateListView(list);
                        } else {
                            mAdapter = new DianYuanLBAdapter(DianYuanLB.this, list,deleteControl);
                            DY_mListView.setAdapter(mAdapter);
                            DY_mListView.setOnItemClickListener(new ListOnItemClickListener());
                            // 允许下拉刷新， 初始化数据
                            DY_mListView.setPullRefreshEnable(true);
                            // Pull-up paging is off; only a pull-down re-fetches.
                            DY_mListView.setPullLoadEnable(false);
                            DY_mListView.setAutoLoadEnable(false);// 不能自动加载
                            DY_mListView.setXListViewListener(new MyListener());
                            DY_mListView.setRefreshTime(getTime());
                        }
                        // Stops the refresh header if a pull started this load.
                        init1();
                    }
                });
    }
    /**
     * Opens the add/detail screen in "详情" mode for the tapped row with request code 0; the result
     * comes back through onActivityResult.
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(DianYuanLB.this,AddDianZhanOrDianYuan.class);
            intent.putExtra("person",person);
            intent.putExtra("DianPu",DianPu);
            // The clicked position is reduced by one before indexing list, so position 1 opens
            // list entry 0.
            intent.putExtra("dianyuan", list.get(position - 1));
            intent.putExtra("state","详情");
            startActivityForResult(intent,0);
        }
    }

    /**
     * Callback the adapter invokes for row buttons; only the remove button's id is handled, and
     * its position is passed to the delete without being shifted.
     */
    private DianYuanLBAdapter.viewControl deleteControl = new DianYuanLBAdapter.viewControl() {
        @Override
        public void onShowDialog() {
        }

        @Override
        public void getPosition(View view, int position) {
            switch (view.getId()) {
                case R.id.DianYuanLBAdapter_remove://删除
                    sureXiuGai("确定删除么?",position);
                    break;
            }
        }
    };
    /**
     * Shows a confirm dialog; only the positive button starts the delete for pos.
     */
    private void sureXiuGai(String sureXiuGai,int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sureXiuGai);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SC_(pos);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Runs the delete request off the main thread and hands the raw reply string to handler1_,
     * because views may only be touched on the main thread.
     */
    private void SC_(final int pos){
        progressDialog = new MyProgressDialog(this,false,"");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String soapBody=readSoap_SC(pos);
                String result = QueryXml.postSoap(soapBody,DianYuanLB.this,"用户删除");
                Log.e("warn",result);
                Message msg=Message.obtain();
                msg.obj=result;
                handler1_.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there.
     */
    private Handler handler1_ = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();// 取消进度条
            Log.e("warn",result+"result");
            // Only the exact reply "200" counts as success: list is emptied and shown empty, then
            // the re-fetch fills it again. Any other reply is shown in the failure toast.
            if (result.equals("200")) {
                Toast.makeText(DianYuanLB.this,"操作成功",Toast.LENGTH_SHORT).show();
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list);
                    }
                }
                GetDianYuanLB();// 重新刷新
            } else {
                Toast.makeText(DianYuanLB.this,"操作失败:"+result,Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Builds the delete body from the assets template yonghushanchu.xml, replacing each $string1
     * with the ID of list entry pos.
     */
    private String readSoap_SC(int pos){
        byte[]bytes=null;
        try {
            //第一步：通过AssetManager获取assets目录下的文件
            InputStream in=getApplicationContext().getResources().getAssets().open("yonghushanchu.xml");
            //第二步：将InputStream输入流中的内容转换成字节数组
            bytes= StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //第三步：将字节数组转换成字符串
        String reSoap=new String(bytes);
        // The dollar sign is escaped because replaceAll treats its first argument as a regular
        // expression.
        reSoap=reSoap.replaceAll("\\$string1",list.get(pos).getID());
        Log.e("warn",reSoap.toString());
        return reSoap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 11 triggers a reload; the request code is not checked.
        switch (resultCode) {
            case 11://编辑返回，刷新当前界面
                num = 1;
                if (list != null) {
                    list.clear();
                    if (mAdapter != null) {
                        mAdapter.updateListView(list);
                    }
                }
                GetDianYuanLB();// 重新刷新
                break;
            default:
                break;
        }
    }

    /**
     * Set by onRefresh while a pull-started load is pending; it stops a second pull from starting
     * another load and tells init1 to stop the header.
     */
    private boolean isResh = false;// 判断是否刷新状态
    private boolean isupResh = false;

    private void init1() {
        if (isResh) {
            DY_mListView.stopRefresh();
            isResh = false;
        }
    }

    /**
     * Back closes the screen; add opens the same add/detail screen in "添加" mode, with no dianyuan
     * extra.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.btn_add_HuaXiao:
                    Intent intent=new Intent(DianYuanLB.this,AddDianZhanOrDianYuan.class);
                    intent.putExtra("person",person);
                    intent.putExtra("DianPu",DianPu);
                    intent.putExtra("state","添加");
                    startActivityForResult(intent,0);
                    break;
            }
        }
    }

    /**
     * Pull-down refresh: ignored while one is pending; otherwise it clears list and re-fetches.
     */
    public class MyListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            if (!isResh) {
                num = 1;
                if (list != null) {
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
    private int num = 1;
    /**
     * Time of the last refresh shown in the list header, as month-day and 24-hour hour:minute.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
    /**
     * Turns ksoap2's "anyType{}" text for an empty field into an empty string; any other value
     * passes through unchanged.
     */
    private String getDataOne(String string) {
        if (string.equals("anyType{}")) {
            return "";
        }
        return string;
    }
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
