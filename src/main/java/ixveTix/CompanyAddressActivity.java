/*
 * Shows a tree of company addresses and returns the one the user picks to the calling screen. On
 * start, a SOAP request for the list with parent ID "0" runs on an IO thread, and its rows are
 * delivered on the main thread. Rows whose FatherID is "0" become the root beans of the tree
 * adapter. Clicking a leaf that is not yet expanded stores its ID in MuLu and fetches its
 * children. setData then attaches the matching rows under that node. Clicking a level-2 leaf sends
 * its name and ID back with result code 1 and closes the screen.
 */
package ixveTix;

import Adapter.CompanyAddressAdapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import renrovia.bean.OrgBean;
import renrovia.utils.Node;
import renrovia.utils.adapter.TreeListViewAdapter;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CompanyAddressActivity extends AppCompatActivity {

    private ListView DQ_listView;
    private MyProgressDialog progressDialog;
    /**
     * Child rows from the most recent sub-level request; getLieBiao1 clears it, and setData
     * removes each row once it has been attached to the tree.
     */
    private List<PublicBean> list = new ArrayList<>();
    /**
     * Collects every row returned by the top-level request, not only the roots.
     */
    private List<PublicBean> list_node = new ArrayList<>();
    private CompanyAddressAdapter<Node> mAdapter2 ;//适配器
    private List<OrgBean> mDatas2 = new ArrayList<>();  //适配器数据
    private Node node_;   //树形菜单点击数据
    /**
     * fatherID sent by getLieBiao1; it is set to the clicked node's target ID just before each
     * child request.
     */
    private String MuLu = "0";//保存用户所点击的目录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.companyaddress_layout);
        init();
    }

    private void init() {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(new ClickListener());
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);
        Button btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        // This screen reuses a shared title layout and has no use for the add button, so it is
        // hidden.
        btn_add_HuaXiao.setVisibility(View.GONE);
        tvMainTitle.setText("企业地址");
        DQ_listView = findViewById(R.id.DQ_listView);
        getLieBiao();
    }


    //目录列表
    private void getLieBiao() {
        // A new dialog is created per request and cleared by cancelPD on either success or error.
        progressDialog = new MyProgressDialog(this, false,"");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String methodName = "ZDB_XMQY_GetList";
                    String endPoint = Path.get_LengLianPath();
                    String soapAction = "http://tempuri.org/ZDB_XMQY_GetList";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element et = new Element().createElement(nameSpace, "UserId");
                    et.addChild(org.kxml2.kdom.Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(org.kxml2.kdom.Node.ELEMENT, et);
                    Element et2 = new Element().createElement(nameSpace, "UserPW");
                    et2.addChild(org.kxml2.kdom.Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(org.kxml2.kdom.Node.ELEMENT, et2);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("fatherID", "0");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    // Each network call waits up to 10000 ms before the transport gives up and the
                    // error path runs.
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);  //!!!!此处硬编码了
                    ht.debug = true;
                    try {
                        // A transport failure reports a generic error and returns at once, so the
                        // response checks below never see an envelope that was not filled in.
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {

                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if(envelope.getResponse()!=null){
                        // An empty reply serialises as "anyType{}" and is treated as no data, the
                        // same as a null response.
                        if(envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {
                            // The whole body is passed on, not getResponse(), which is why onNext
                            // first reads the ZDB_XMQY_GetListResult property.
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure reaches this handler, whether from transport, empty reply or a
                // parsing exception, so the user only ever sees the "no data" toast.
                cancelPD();
                Toast.makeText(CompanyAddressActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();

                SoapObject listResult = (SoapObject) result.getProperty("ZDB_XMQY_GetListResult");
                int propertyCount1 = listResult.getPropertyCount();
                for (int i = 0; i < propertyCount1; i++) {
                    SoapObject Soap = (SoapObject) listResult.getProperty(i);
                    PublicBean lb = new PublicBean();
                    Log.e("warn", Soap.toString());
                    lb.setID(Soap.getProperty("ID").toString());
                    lb.setQYMC(Soap.getProperty("QYMC").toString());
                    lb.setLX(Soap.getProperty("LX").toString());
                    lb.setFatherID(Soap.getProperty("FatherID").toString());
                    list_node.add(lb);
                    // Only top-level rows become tree roots here; deeper rows are fetched later,
                    // on demand, per clicked node.
                    if(Soap.getProperty("FatherID").toString().equals("0")) {
                        // The node ID is the row index plus one, with parent ID 0. For example, if
                        // root rows sit at indexes 0 and 2, they get IDs 1 and 3. The final
                        // "false" marks the children as not yet loaded.
                        OrgBean bean = new OrgBean((i + 1), 0, Soap.getProperty("QYMC").toString(),Soap.getProperty("ID").toString(),
                                false, Soap.getProperty("QYMC").toString(),"0","false"); //是否已经异步请求加载子节点/子目录
                        mDatas2.add(bean);
                    }
                }
                //-----------树形列表--------------------------------
                if(mDatas2.size()>0){
                    try {
                        mAdapter2 = new CompanyAddressAdapter<Node>(CompanyAddressActivity.this,
                                DQ_listView, mDatas2, 0);
                        Log.e("warn",mDatas2.size()+"");
                        DQ_listView.setAdapter(mAdapter2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener is attached to mAdapter2, so this call must come after the
                    // adapter has been built.
                    initEvent();
                }
            }
        });
    }


    private void initEvent()
    {
        mAdapter2.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
        {
            @Override
            public void onClick(Node node, int position)
            {
                // Clicks on non-leaf nodes are left to the adapter.
                if (node.isLeaf())
                {
                    // A level-2 leaf is a final selection: its checked state is flipped, and its
                    // display name and target ID are returned with result code 1.
                    if (node.getLevel()==2) { //等级
                        if(node.isChecked()) {  //选中状态
                            node.setChecked(false);
                        }else {
                            node.setChecked(true);
                        }
                        node_ = node;
                        //传送数据
                        Intent intent = new Intent();
                        intent.putExtra("node_name",node_.getSFMC());
                        intent.putExtra("name_id",node_.getTargetID());
                        setResult(1,intent);
                        finish();
                    }
                    else {
                        // The "false" flag prevents a second request for a node whose children
                        // were already loaded; it only becomes "true" after a successful fetch.
                        if(node.getAddChild().equals("false")) {
                            MuLu = node.getTargetID();
                            getLieBiao1(position,node);
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves every pending row whose FatherID equals the node's target ID into the tree under
     * position. Each child's label is the parent's SFMC, a dash, then its own QYMC.
     */
    private void setData(int position, Node node) {
        if(list.size()>0) {
            List<Integer> list_pos = new ArrayList<>();
            for(int i=0;i<list.size();i++) {
                if(list.get(i).getFatherID().equals(node.getTargetID())) {
                    list_pos.add(i);
                    mAdapter2.addExtraNode(position,list.get(i).getQYMC(),list.get(i).getID(),false,
                            node.getSFMC()+"-"+list.get(i).getQYMC(),"false");
                    // After removing the row, i is decremented so the next row, now shifted into
                    // slot i, is still checked. For example, with rows [A(5), B(5), C(7)] and
                    // target 5, both A and B are attached and only C stays in list.
                    list.remove(i);
                    i--;
                }
            }
        }

    }


    //子目录列表
    private void getLieBiao1(int position, Node node) {
        // Clearing first keeps leftover rows from an earlier expansion from being attached under
        // this node.
        list.clear();
        progressDialog = new MyProgressDialog(this, false,"");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String methodName = "ZDB_XMQY_GetList";
                    String endPoint = Path.get_LengLianPath();
                    String soapAction = "http://tempuri.org/ZDB_XMQY_GetList";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element et = new Element().createElement(nameSpace, "UserId");
                    et.addChild(org.kxml2.kdom.Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(org.kxml2.kdom.Node.ELEMENT, et);
                    Element et2 = new Element().createElement(nameSpace, "UserPW");
                    et2.addChild(org.kxml2.kdom.Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(org.kxml2.kdom.Node.ELEMENT, et2);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    // MuLu is read here on the IO thread, so it holds the ID set by the click that
                    // started this request.
                    rpc.addProperty("fatherID", MuLu);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);  //!!!!此处硬编码了
                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {

                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if(envelope.getResponse()!=null){
                        if(envelope.getResponse().toString().equals("anyType{}")){
                            subscriber.onError(new Exception("error"));
                        }else {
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelPD();
                Toast.makeText(CompanyAddressActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                SoapObject listResult = (SoapObject) result.getProperty("ZDB_XMQY_GetListResult");
                int propertyCount1 = listResult.getPropertyCount();
                for (int i = 0; i < propertyCount1; i++) {
                    SoapObject Soap = (SoapObject) listResult.getProperty(i);
                    PublicBean lb = new PublicBean();
                    Log.e("warn", Soap.toString());
                    lb.setID(Soap.getProperty("ID").toString());
                    lb.setQYMC(Soap.getProperty("QYMC").toString());
                    lb.setLX(Soap.getProperty("LX").toString());
                    lb.setFatherID(Soap.getProperty("FatherID").toString());
                    // All returned rows are kept; setData decides which of them belong under the
                    // clicked node.
                    list.add(lb);
                }
                setData(position,node);
                // The node is marked as loaded only on success. After an error the flag stays
                // "false", so clicking the node again retries the request.
                node.setAddChild("true");
            }
        });
    }

    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_title_back: //返回
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Setting the field to null after dismissing means a second call does nothing.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
