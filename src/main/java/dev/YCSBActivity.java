/*
 * Shows the devices belonging to the signed-in user's enterprise or store, fetched from a SOAP
 * service, in a pull-to-refresh list. init reads the launch extras and calls GetYCDev, which
 * builds and sends the request on an IO thread and parses the reply into PublicBean rows on the
 * main thread. The rows live in list1_dev, which the adapter, the refresh listener and the item
 * click handler all share. Tapping a row opens DevDetails, and a result code of 1 from there
 * triggers a reload and is passed back to this screen's caller when the user leaves.
 */
package dev;

import Adapter.YCSBActivityAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;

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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YCSBActivity extends AppCompatActivity {
    private XListView DP_mListView;
    private MyProgressDialog progressDialog1;
    private YCSBActivityAdapter mAdapter;
    /**
     * Backing rows for the list adapter; cleared before every fetch and refilled by onNext, so it
     * only ever holds the latest response.
     */
    private List<PublicBean> list1_dev = new ArrayList<>();
    /**
     * Logged-in user's bean from the launching intent; its permission code decides which service
     * method and which ID are sent.
     */
    private PublicBean person;
    /**
     * True while a pull-to-refresh is in progress; it blocks overlapping refreshes and tells init1
     * to stop the refresh animation.
     */
    private boolean isResh = false;
    private int num = 1;
    /**
     * Set once DevDetails reports a change, so that leaving this screen returns result 1 to the
     * caller.
     */
    private boolean isChange = false;
    /**
     * Held so onDestroy can unsubscribe and keep a late reply from touching a destroyed activity.
     */
    private Subscription ycSubscription;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ycsbactivity_layout);
        init();
    }

    /**
     * person must be read before GetYCDev runs, because the request body and the parsing both use
     * it.
     */
    private void init() {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(new ClickListener());
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        // Uses the title extra when present; otherwise falls back to the built-in default title.
        String title=getIntent().getStringExtra("title");
        if (title!=null)
        tvMainTitle.setText(title);
        else
            tvMainTitle.setText("设备");
        Button btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        btn_add_HuaXiao.setVisibility(View.INVISIBLE);
        DP_mListView = findViewById(R.id.YC_mListView);
        person= (PublicBean) getIntent().getSerializableExtra("person");
        GetYCDev();
    }

    private void GetYCDev() {
        list1_dev.clear();
        // Created here and dismissed by cancelPD1 on both success and error.
        progressDialog1 = new MyProgressDialog(YCSBActivity.this, false, "");
        // The request is built and sent inside the subscribe callback, so with subscribeOn(io) the
        // blocking network call stays off the UI thread, and observeOn returns the results to the
        // main thread.
        ycSubscription = Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    final String nameSpace = "http://tempuri.org/";
                    String endPoint;
                    final String methodName;
                    final String soapAction;
                        endPoint = Path.get_LengLianPath();
                    // Permission code "1" selects the enterprise-wide device list keyed by qiyeID;
                    // any other code selects the store list keyed by dianpuID. onNext repeats this
                    // same check to choose the result property name.
                    if (person.getQuanXianDaiMa().equals("1")) {
                        methodName = "User_DevGetListForQieYeID";
                        soapAction = "http://tempuri.org/User_DevGetListForQieYeID";
                    } else {
                        methodName = "User_DevGetListForDianPuID";
                        soapAction = "http://tempuri.org/User_DevGetListForDianPuID";

                    }
                    // The custom SOAP header carries UserId and UserPW child elements, which the
                    // service reads for authentication.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element uname = new Element().createElement(nameSpace, "UserId");
                    uname.addChild(Node.TEXT, "YOUR_USER_ID");
                    header[0].addChild(Node.ELEMENT, uname);
                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    if (person.getQuanXianDaiMa().equals("1")) {
                        rpc.addProperty("qiyeID", person.getQiYeID());
                    }
                    else {
                        rpc.addProperty("dianpuID", person.getQiYeDianPuID());

                    }
                    // SOAP 1.1 envelope; dotNet=true makes ksoap2 encode parameters the way .NET
                    // services expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // Ten-second timeout; a timeout or any transport failure is caught just below.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    // On a failed call the subscriber gets a generic error, and the early return
                    // keeps the code from reading an empty envelope and signalling a second time.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");
                    // ksoap2 renders an empty result as the text "anyType{}". That case is
                    // reported as the no-data error so onError can show a different toast from the
                    // one used for real failures.
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("无数据"));
                        } else {
                            // The whole body is passed on, not just the response, because onNext
                            // looks up the named Result property itself.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }

                    } else
                        subscriber.onError(new Exception("error"));


                } catch (Exception e) {
                    subscriber.onError(new Exception("error"));
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            // Every error raised above has a message, and the equals check picks the toast: the
            // no-data message gives the empty-list notice and anything else gives the failure
            // notice.
            @Override
            public void onError(Throwable e) {
                cancelPD1();
                if (e.getMessage().equals("无数据")) {
                    Toast.makeText(YCSBActivity.this, "暂无设备信息", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(YCSBActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                // Ends a pending pull-to-refresh even on failure, so the header does not spin
                // forever.
                init1();

            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD1();
                SoapObject soap;
                // The property name is the service method name plus "Result", so it must stay in
                // step with the method chosen on the IO thread.
                if (person.getQuanXianDaiMa().equals("1"))
                    soap = (SoapObject) result.getProperty("User_DevGetListForQieYeIDResult");
                else
                    soap = (SoapObject) result.getProperty("User_DevGetListForDianPuIDResult");

                // Each child of the result is one device. For example, three children produce
                // three PublicBean rows appended to list1_dev in the server's order.
                for (int i = 0; i < soap.getPropertyCount(); i++) {
                    SoapObject soapProvince1 = (SoapObject) soap.getProperty(i);
                    Log.e("warn", soapProvince1.toString());
                    PublicBean pb = new PublicBean();


                    // DevID, compressor, light, fan and temperature are copied raw, so an empty
                    // value stays as "anyType{}". The other fields go through getDataOne and
                    // become "".
                    pb.setDevID(soapProvince1.getProperty("DevID").toString());
                    pb.setSwitchStatus(getDataOne(soapProvince1.getProperty("switchStatus").toString()));
                    pb.setDefrost(getDataOne(soapProvince1.getProperty("defrost").toString()));
                    pb.setCompressor(soapProvince1.getProperty("compressor").toString());
                    pb.setLight(soapProvince1.getProperty("light").toString());
                    pb.setFan(soapProvince1.getProperty("fan").toString());
                    pb.setTemperature(soapProvince1.getProperty("temperature").toString());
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
                    list1_dev.add(pb);
                }
                // The adapter and list listeners are set up only on the first successful load;
                // later loads just push the refilled list.
                if (mAdapter != null) {
                    mAdapter.updateListView(list1_dev);
                } else {
                    mAdapter = new YCSBActivityAdapter(YCSBActivity.this, list1_dev);
                    DP_mListView.setAdapter(mAdapter);
                    DP_mListView.setOnItemClickListener(new ListOnItemClickListener());
                    // Only pull-down refresh is enabled, because the service returns the full list
                    // in one call and there is nothing to page.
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
     * Normalises ksoap2's empty-value text to an empty string and leaves every other value
     * unchanged.
     */
    private String getDataOne(String value) {
        if (value.equals("anyType{}"))
            value = "";
        return value;
    }

    /**
     * Unsubscribing stops onNext or onError from running against the list view and toasts after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ycSubscription != null) {
            ycSubscription.unsubscribe();
        }
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void cancelPD1() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }

    /**
     * Called at the end of both onNext and onError, so a refresh started by MyListener always
     * finishes.
     */
    private void init1() {
        if (isResh) {
            DP_mListView.stopRefresh();
            isResh = false;
        }
    }

    /**
     * Produces month-day and 24-hour time for the list's "last refreshed" label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * XListView puts its pull-refresh header at position 0, so position 1 maps to list1_dev index
     * 0, which is why both lookups subtract one.
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(YCSBActivity.this, DevDetails.class);
            intent.putExtra("dev", list1_dev.get(position - 1));
            intent.putExtra("person", person);
            intent.putExtra("devID",list1_dev.get(position - 1).getDevID());
            // Request code 0; onActivityResult checks only the result code.
            startActivityForResult(intent,0);
        }
    }

    public class MyListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // The isResh guard turns a second pull during a fetch into a no-op. Clearing the
            // adapter first shows an empty list until the new data arrives.
            if (!isResh) {
                num = 1;
                if (list1_dev != null) {
                    list1_dev.clear();
                    if (mAdapter != null)
                        mAdapter.updateListView(list1_dev);
                }
                isResh = true;
                GetYCDev();
            }
        }

        @Override
        public void onLoadMore() {

        }
    }
    /**
     * DevDetails returns 1 when it changed a device; the list is then cleared and fetched again,
     * and isChange records the change so it can be passed up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1)
        {
            isChange=true;
            if (list1_dev != null) {
                list1_dev.clear();
                if (mAdapter != null)
                    mAdapter.updateListView(list1_dev);
            }
            GetYCDev();
        }
    }
    /**
     * For the back key the result is set before finish, so the caller sees 1 whenever any device
     * was changed during this visit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (isChange) {
            Intent intent = new Intent();
            setResult(1, intent);
        }
        finish();
        return super .onKeyDown(keyCode, event);
    }

    /**
     * The title back button mirrors the back-key path: it propagates result 1 if needed and closes
     * the screen.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back:
                    if (isChange) {
                        Intent intent = new Intent();
                        setResult(1, intent);
                    }
                    finish();
                    break;

            }
        }
    }
}
