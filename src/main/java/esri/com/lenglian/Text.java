/*
 * Opens a screen and immediately queries the deviceStatus SOAP service for the fixed device ID
 * "00001033". The request is built and sent on an IO thread the same way as the staff list: a
 * MySoapHeader with UserId and UserPW, dotNet serialization and a ten-second timeout. The
 * subscriber on the main thread only dismisses the progress dialog; it reads neither the result
 * nor the error.
 */
package esri.com.lenglian;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Text extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        GetYCDev();
    }
    /**
     * Shown while the request runs; cancelPD1 dismisses it and clears the field, so repeated calls
     * do nothing.
     */
    private MyProgressDialog progressDialog1;

    private void GetYCDev() {
        progressDialog1 = new MyProgressDialog(this,false,"");
        //创建一个被观察者
        Observable<SoapObject> mObservable = Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "deviceStatus";
                    String soapAction = "http://tempuri.org/deviceStatus";
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");
                    Element UserId = new Element().createElement(nameSpace, "UserId");
                    UserId.addChild(Node.TEXT, "YOUR_SOAP_USER_ID");
                    header[0].addChild(Node.ELEMENT, UserId);
                    Element username = new Element().createElement(nameSpace, "UserPW");
                    username.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, username);
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("devID", "00001033");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    HttpTransportSE ht = new HttpTransportSE(endPoint, 10000);
                    ht.debug = true;
                    // A failed call ends the stream with onError and returns before the response
                    // is inspected.
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn", envelope.getResponse() + "envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        // An empty result, which ksoap2 prints as "anyType{}", is treated as an
                        // error, the same as a missing response.
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));
                        } else {
                            // The full response body is emitted rather than getResponse().
                            subscriber.onNext((SoapObject) envelope.bodyIn);
                            subscriber.onCompleted();
                        }

                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    // Any other exception during building or reading is reported as the same
                    // generic error.
                    subscriber.onError(new Exception("error"));
                }
            }
        });
        // The SOAP work runs on Schedulers.io() and the callbacks run on the main thread, so they
        // can dismiss the dialog.
        mObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelPD1();
                    }

                    @Override
                    public void onNext(SoapObject result) {
                        cancelPD1();

                    }
                });
    }
    private void cancelPD1() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }
}
