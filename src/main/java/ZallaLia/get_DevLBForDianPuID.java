/*
 * Asks the DianPuGetObjet SOAP service at Path.get_LengLianPath() whether it returns an object for
 * DianPuID, and turns the answer into a string flag. get_DevLb builds the request inside an
 * Observable, runs it on the io scheduler, and blocks until the subscriber below has set isY. It
 * then returns isY. A non-empty reply gives "1"; a transport failure, a null or empty reply, or
 * any exception gives "0". The progress dialog made at the start of get_DevLb is closed by
 * cancelPD in either callback.
 */
package ZallaLia;

import android.content.Context;
import android.util.Log;

import mimelin.MyProgressDialog;
import mimelin.Path;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class get_DevLBForDianPuID {

    private Context context;

    private String DianPuID;

    private MyProgressDialog progressDialog;


    /**
     * Result flag returned by get_DevLb: "1" when the service returned an object, "0" on any
     * failure; it starts as the empty string.
     */
    private String isY = "";

    /**
     * Private, so callers must supply the context and DianPuID through the public constructor.
     */
    private get_DevLBForDianPuID() {

    }

    public get_DevLBForDianPuID(Context context, String DianPuID) {
        this.context = context;
        this.DianPuID = DianPuID;
    }

    public String get_DevLb() {

        progressDialog = new MyProgressDialog(context, false, "");

        // The blocking SOAP call runs on the io scheduler. get_DevLb waits for it and runs the
        // callbacks on the calling thread, so isY holds the answer when it is returned.
        Observable.create(new Observable.OnSubscribe<SoapObject>() {

            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {

                    final String mNameSpace = "http://tempuri.org/";
                    final String mEndPoint = Path.get_LengLianPath();
                    final String mMethodName = "DianPuGetObjet";
                    final String mSoapAction = "http://tempuri.org/DianPuGetObjet";

                    // The header MySoapHeader carries UserId and UserPW elements in the tempuri
                    // namespace alongside the request body.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(mNameSpace, "MySoapHeader");

                    Element mUserId = new Element().createElement(mNameSpace, "UserId");
                    mUserId.addChild(Node.TEXT, "USER_ID_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mUserId);

                    Element mPassword = new Element().createElement(mNameSpace, "UserPW");
                    mPassword.addChild(Node.TEXT, "USER_PW_PLACEHOLDER");
                    header[0].addChild(Node.ELEMENT, mPassword);

                    SoapObject rpc = new SoapObject(mNameSpace, mMethodName);

                    rpc.addProperty("dianpuID", DianPuID);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;    //赋值

                    // dotNet = true makes ksoap2 encode the request the way .NET ASMX services
                    // expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);

                    // The second argument is a 10000 ms timeout for the HTTP call.
                    HttpTransportSE ht = new HttpTransportSE(mEndPoint, 10000);
                    ht.debug = true;

                    try {
                        ht.call(mSoapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }

                    // Logged at error level under the tag "warn" whatever the outcome.
                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");

                    if (envelope.getResponse() != null) {
                        // ksoap2 renders an empty object as "anyType{}", so an empty reply counts
                        // as a failure just like a null one.
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));

                        } else {
                            // The whole bodyIn is emitted; the subscriber only uses its arrival to
                            // set "1".
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }

                } catch (Exception e) {
                    // Errors while building the request or reading the reply also end as "0".
                    subscriber.onError(new Exception("error"));

                }

            }

        }).subscribeOn(Schedulers.io())
                .toBlocking().subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        cancelPD();
                        isY = "0";
                    }

                    @Override
                    public void onNext(SoapObject result) {

                        cancelPD();
                        isY = "1";

                    }
                });

        return isY;
    }


    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void cancelPD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
