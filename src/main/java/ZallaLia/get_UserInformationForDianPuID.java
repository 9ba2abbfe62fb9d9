/*
 * Checks whether a shop can be deleted by asking two SOAP services in turn and reporting the
 * result to a PublicInterface listener. getShopsData stores the listener, creates the progress
 * dialog and calls UserListForDianPuID. If users are present, the check ends with an error
 * message; an empty reply chains into get_DevLb, which calls User_DevGetListForDianPuID. If
 * devices are present, the check also ends with an error message, while an empty device reply
 * reports onEmptyData("1"). Both requests run on the io scheduler with results delivered on the
 * main thread. They share DataListener and progressDialog, so getShopsData must run first.
 */
package ZallaLia;

import android.content.Context;
import android.util.Log;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicInterface;
import mimelin.PublicMethodInterface;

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

public class get_UserInformationForDianPuID implements PublicMethodInterface {

    private Context context;

    private String DianPuid;

    /**
     * Set by getShopsData; every result of either query is reported through it.
     */
    private PublicInterface DataListener;

    /**
     * Shared by both queries: it is created in getShopsData and closed by whichever callback ends
     * the chain, since the user query's "error" path leaves it open.
     */
    private MyProgressDialog progressDialog;

    public get_UserInformationForDianPuID() {

    }

    public get_UserInformationForDianPuID(Context context, String DianPuid) {
        this.context = context;
        this.DianPuid = DianPuid;
    }

    private String isY = "";

    /**
     * Second step of the check, reached from getShopsData's onError; it uses DataListener, which
     * only getShopsData assigns, so getShopsData must have run before it.
     */
    public void get_DevLb() {

        // Same request pattern as getShopsData, with results observed on the Android main thread
        // so the listener and dialog are touched there.
        Observable.create(new Observable.OnSubscribe<SoapObject>() {

            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {

                    final String mNameSpace = "http://tempuri.org/";
                    final String mEndPoint = Path.get_LengLianPath();
                    final String mMethodName = "User_DevGetListForDianPuID";
                    final String mSoapAction = "http://tempuri.org/User_DevGetListForDianPuID";

                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(mNameSpace, "MySoapHeader");

                    Element mUserId = new Element().createElement(mNameSpace, "UserId");
                    mUserId.addChild(Node.TEXT, "USER_ID_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mUserId);

                    Element mPassword = new Element().createElement(mNameSpace, "UserPW");
                    mPassword.addChild(Node.TEXT, "USER_PW_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mPassword);

                    SoapObject rpc = new SoapObject(mNameSpace, mMethodName);

                    // The device service takes the same dianpuID parameter as the user query.
                    rpc.addProperty("dianpuID", DianPuid);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;    //赋值

                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);

                    HttpTransportSE ht = new HttpTransportSE(mEndPoint, 10000);
                    ht.debug = true;

                    try {
                        ht.call(mSoapAction, envelope);
                    } catch (Exception e) {
                        // A transport failure is reported here with its cause, and the reply
                        // checks below do not run.
                        subscriber.onError(e);
                        return;
                    }

                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");

                    // A null reply or the empty "anyType{}" becomes Exception("error"), which
                    // onError below reads as no devices.
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));

                        } else {
                            // Any non-empty reply counts as devices present; its contents are not
                            // read.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    // Other exceptions keep their own message, so they are reported as a failed
                    // lookup rather than as an empty result.
                    subscriber.onError(e);

                }

            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        cancelPD();
                        // onEmptyData("1") means the user query and the device query both came
                        // back empty ("error"); a failed call is reported as an error instead.
                        if ("error".equals(e.getMessage())) {
                            DataListener.onEmptyData("1");
                        } else {
                            DataListener.onGetDataError("获取信息失败");
                        }

                    }

                    @Override
                    public void onNext(SoapObject result) {

                        cancelPD();
                        // Message: this shop still has devices and cannot be deleted.
                        DataListener.onGetDataError("此商铺尚有设备，无法删除");


                    }
                });

    }


    /**
     * Nulls the field after dismissing, so later calls in the chain do nothing.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Entry point of the delete check; each call replaces DataListener and creates a new dialog.
     */
    @Override
    public void getShopsData(PublicInterface getDataListener) {

        DataListener = getDataListener;

        progressDialog = new MyProgressDialog(context, false, "");

        // Builds the UserListForDianPuID request with the same header, envelope and 10000 ms
        // timeout as the device request.
        Observable.create(new Observable.OnSubscribe<SoapObject>() {

            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {

                    final String mNameSpace = "http://tempuri.org/";
                    final String mEndPoint = Path.get_LengLianPath();
                    final String mMethodName = "UserListForDianPuID";
                    final String mSoapAction = "http://tempuri.org/UserListForDianPuID";

                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(mNameSpace, "MySoapHeader");

                    Element mUserId = new Element().createElement(mNameSpace, "UserId");
                    mUserId.addChild(Node.TEXT, "USER_ID_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mUserId);

                    Element mPassword = new Element().createElement(mNameSpace, "UserPW");
                    mPassword.addChild(Node.TEXT, "USER_PW_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mPassword);

                    SoapObject rpc = new SoapObject(mNameSpace, mMethodName);

                    rpc.addProperty("dianpuID", DianPuid);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;    //赋值

                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);

                    HttpTransportSE ht = new HttpTransportSE(mEndPoint, 10000);
                    ht.debug = true;

                    try {
                        ht.call(mSoapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(e);
                        return;
                    }

                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");

                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));

                        } else {
                            // A non-empty user list is emitted as bodyIn; onNext below stops the
                            // check there.
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    // Exceptions from building the request or reading the reply are passed on
                    // unchanged.
                    subscriber.onError(e);

                }

            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // No users ("error") moves on to the device check. The dialog is not
                        // closed here; get_DevLb's callbacks close it. A failed call ends the check.
                        if ("error".equals(e.getMessage())) {
                            // Example: an "anyType{}" user reply gives Exception("error"), so
                            // get_DevLb runs; a non-empty device reply then closes the dialog and
                            // reports the devices message.
                            get_DevLb();
                        } else {
                            cancelPD();
                            DataListener.onGetDataError("获取信息失败");
                        }
                    }

                    @Override
                    public void onNext(SoapObject result) {

                        cancelPD();
                        // Message: this shop still has personnel and cannot be deleted; get_DevLb
                        // is not called.
                        DataListener.onGetDataError("此商铺尚有人员，无法删除");


                    }
                });

    }
}
