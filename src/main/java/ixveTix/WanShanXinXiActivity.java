/*
 * Collects a company's name, region, detailed address, contact person, phone and agent, and sends
 * them to a SOAP web service, either as a new record or as an edit of an existing one. The "xx"
 * intent extra picks the mode: "完善" starts with empty fields, while "修改" loads the record through
 * GetQiYe, which fills the form and then calls GetDLS1_ to show the agent's name. The agent list
 * is fetched by GetDLS_ on the first tap and kept in arr, arrID and builderDLS for later taps. On
 * submit, isPass checks the fields, a background thread fills an XML template from assets and
 * posts it through QueryXml.postSoap, and a main-thread Handler reports the status string. The
 * fields DLSID and AddressId carry choices from dialogs and results into validation and request
 * building.
 */
package ixveTix;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import esri.com.lenglian.R;

import mimelin.MyProgressDialog;
import mimelin.Path;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class WanShanXinXiActivity extends AppCompatActivity{
    private Button WanShanXinXi_Btn;
    private TextView WanShanXinXi_CompanyAddress;
    private EditText WanShanXinXi_CompanyAddress1;
    private EditText WanShanXinXi_Tel;
    private EditText WanShanXinXi_CompanyName;
    private EditText WanShanXinXi_LXR;
    private TextView WanShanXinXi_DLS;
    /**
     * Only one progress dialog is tracked at a time; each request creates a new one here, and
     * cancelPD dismisses it and clears the reference.
     */
    private MyProgressDialog progressDialog;
    /**
     * Agent display names from the last successful list fetch, index-aligned with arrID; while
     * null, a tap on the agent field fetches the list instead of reopening the dialog.
     */
    private String[] arr = null;
    private String[] arrID = null;
    /**
     * Taken from the launching intent; when it is null, isPass returns false without a toast, so
     * the submit button has no effect.
     */
    private String personID;
    /**
     * An empty string means no agent is chosen, which isPass rejects.
     */
    String DLSID="";
    /**
     * Must be non-empty for isPass to accept the address; filled by onActivityResult or by
     * GetQiYe.
     */
    String AddressId = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.wanshanxinxiactivity_layout);
        init();
    }
    private void init(){
        Button iv_title_back = findViewById(R.id.iv_title_back);//返回键
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);//标题
        Button add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);
        // The shared title bar's add button has no role on this screen, so it is hidden.
        add_HuaXiao.setVisibility(View.INVISIBLE);
        iv_title_back.setOnClickListener(new ClickListener());
        iv_title_back.setOnClickListener(new ClickListener());
        personID = getIntent().getStringExtra("personID");
        WanShanXinXi_CompanyAddress = findViewById(R.id.WanShanXinXi_CompanyAddress);
        WanShanXinXi_CompanyAddress.setOnClickListener(new ClickListener());
        WanShanXinXi_CompanyAddress1 = findViewById(R.id.WanShanXinXi_CompanyAddress1);
        WanShanXinXi_Tel =findViewById(R.id.WanShanXinXi_Tel);
        WanShanXinXi_CompanyName = findViewById(R.id.WanShanXinXi_CompanyName);
        WanShanXinXi_LXR = findViewById(R.id.WanShanXinXi_LXR);
        WanShanXinXi_DLS = findViewById(R.id.WanShanXinXi_DLS);
        WanShanXinXi_DLS.setOnClickListener(new ClickListener());
        WanShanXinXi_Btn = findViewById(R.id.WanShanXinXi_Btn);
        WanShanXinXi_Btn.setOnClickListener(new ClickListener());
        // Only "完善" and "修改" are acted on; any other value or a missing extra leaves the title
        // unchanged, and the submit click branches on the same two values, so it then does
        // nothing.
        xx=getIntent().getStringExtra("xx");
        if(xx!=null&&xx.equals("完善")) {
            tvMainTitle.setText("完善企业信息");
        }else if(xx!=null&&xx.equals("修改")){
            // person must be set before GetQiYe runs, because the request reads its QiYeID.
            person = (PublicBean) getIntent().getSerializableExtra("person");
            tvMainTitle.setText("修改企业信息");
            GetQiYe();
        }
    }
    String xx;
    private PublicBean person;
    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one toast naming
     * only the first problem.
     */
    private boolean isPass(){
        if(personID!=null) {
            if (WanShanXinXi_CompanyName.getText().toString().equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "企业名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (WanShanXinXi_CompanyAddress.getText().toString().equals("") || AddressId.equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "企业地址不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (WanShanXinXi_CompanyAddress1.getText().toString().equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "企业详细地址不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (WanShanXinXi_LXR.getText().toString().equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "企业联系人不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (WanShanXinXi_Tel.getText().toString().equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "企业联系电话不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The phone field passes if any one pattern matches: "13812345678" matches isPhone,
            // "0755-12345678" matches zuoJi, and "12345678-123" matches NoNormalZJ.
            if (!isPhone(WanShanXinXi_Tel.getText().toString()) && !zuoJi(WanShanXinXi_Tel.getText().toString()) && !NoNormalZJ(WanShanXinXi_Tel.getText().toString())) {
                Toast.makeText(WanShanXinXiActivity.this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The patterns accept six-digit numbers such as "123456" (zuoJi's short form is 6 to 9
            // digits), so this length check is what rejects them.
            if (WanShanXinXi_Tel.getText().toString().length() < 7) {
                Toast.makeText(WanShanXinXiActivity.this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                return false;
            }
            // DLSID is set only by a pick in DLSDialog or by GetQiYe in edit mode.
            if (DLSID.equals("")) {
                Toast.makeText(WanShanXinXiActivity.this, "代理商不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Calls DaiLiShangGetListAll on an RxJava io thread and handles the result on the main thread;
     * on success it fills arr and arrID and opens the choice dialog, on failure it shows a toast
     * and leaves arr unchanged.
     */
    private void GetDLS_() {
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "DaiLiShangGetListAll";
                    String soapAction = "http://tempuri.org/DaiLiShangGetListAll";

                    // The request header is a MySoapHeader element carrying UserId and UserPW
                    // child elements, attached to the envelope as headerOut.
                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");

                    Element name = new Element().createElement(nameSpace, "UserId");
                    name.addChild(Node.TEXT, "YOUR_SOAP_USER");
                    header[0].addChild(Node.ELEMENT, name);

                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);

                    // 指定WebService的命名空间和调用的方法名
                    SoapObject rpc = new SoapObject(nameSpace, methodName);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);


                    envelope.headerOut = header;
                    // Turns on ksoap2's .NET compatibility mode, which changes how the request and
                    // its parameters are namespaced.
                    envelope.dotNet=true;
                    envelope.setOutputSoapObject(rpc);


                    // The second argument is the connection timeout in milliseconds, here ten
                    // seconds.
                    HttpTransportSE ht = new HttpTransportSE(
                            endPoint, 10000);

                    ht.debug = true;
                    try {
                        // A transport failure is reported as a generic error, and the return stops
                        // any further emission from this subscriber.
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");
                    // A null response and the literal "anyType{}", ksoap2's text for an empty
                    // complex element, both count as failure; onNext then receives bodyIn, the
                    // whole body, not the inner response.
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                cancelPD();
                Toast.makeText(WanShanXinXiActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                // The body holds a DaiLiShangGetListAllResult element with one SoapObject per
                // agent.
                SoapObject soap= (SoapObject) result.getProperty("DaiLiShangGetListAllResult");
                // Both arrays are sized from the same count so that index i refers to the same
                // agent in each; an empty result gives zero-length arrays and an empty dialog.
                arr = new String[soap.getPropertyCount()];
                arrID = new String[soap.getPropertyCount()];
                for (int i = 0;i<soap.getPropertyCount();i++){
                    SoapObject soapProvince1=(SoapObject)soap.getProperty(i);
                    PublicBean pb = new PublicBean();
                    pb.setID(soapProvince1.getProperty("ID").toString());
                    if (soapProvince1.getProperty("DLSMingChen").toString().equals("anyType{}")){
                        pb.setDLSMingChen("");
                    }else{
                        pb.setDLSMingChen(soapProvince1.getProperty("DLSMingChen").toString());
                    }

                    if (soapProvince1.getProperty("DLSLianXiRen").toString().equals("anyType{}")){
                        pb.setDLSLianXiRen("");
                    }else{
                        pb.setDLSLianXiRen(soapProvince1.getProperty("DLSLianXiRen").toString());
                    }
                    if (soapProvince1.getProperty("DLSTel").toString().equals("anyType{}")){
                        pb.setDLSTel("");
                    }else{
                        pb.setDLSTel(soapProvince1.getProperty("DLSTel").toString());
                    }
                    if (soapProvince1.getProperty("DLSDiZhi").toString().equals("anyType{}")){
                        pb.setDLSDiZhi("");
                    }else{
                        pb.setDLSDiZhi(soapProvince1.getProperty("DLSDiZhi").toString());
                    }
                    if (soapProvince1.getProperty("BZ").toString().equals("anyType{}")){
                        pb.setBZ("");
                    }else{
                        pb.setBZ(soapProvince1.getProperty("BZ").toString());
                    }
                    if (soapProvince1.getProperty("AddTime").toString().equals("anyType{}")){
                        pb.setAddTime("");
                    }else{
                        pb.setAddTime(soapProvince1.getProperty("AddTime").toString());
                    }
                    if (soapProvince1.getProperty("SortX").toString().equals("anyType{}")){
                        pb.setSortX("");
                    }else{
                        pb.setSortX(soapProvince1.getProperty("SortX").toString());
                    }
                    if (soapProvince1.getProperty("IsEnnable").toString().equals("anyType{}")){
                        pb.setIsEnnable("");
                    }else{
                        pb.setIsEnnable(soapProvince1.getProperty("IsEnnable").toString());
                    }
                    // getDataOne applies the same "anyType{}" to empty-string mapping as the
                    // if/else blocks above.
                    pb.setLoginName(getDataOne(soapProvince1.getProperty("LoginName").toString()));
                    pb.setLoginPwd(getDataOne(soapProvince1.getProperty("LoginPwd").toString()));
                    pb.setEmail(getDataOne(soapProvince1.getProperty("Email").toString()));
                    pb.setYiDongDianHua(getDataOne(soapProvince1.getProperty("YiDongDianHua").toString()));
                    pb.setDaiBiaoMingChen(getDataOne(soapProvince1.getProperty("DaiBiaoMingChen").toString()));
                    // The name goes into arr and the ID into arrID at the same index; DLSDialog
                    // relies on this to turn the picked position back into an ID.
                    arr[i] = getDataOne(soapProvince1.getProperty("DLSMingChen").toString());
                    arrID[i] = getDataOne(soapProvince1.getProperty("ID").toString());
                }
                // The dialog is opened only after both arrays are complete.
                DLSDialog();
            }
        });
    }
    /**
     * Repeated calls are harmless: after the first, the reference is null and nothing more
     * happens.
     */
    private void cancelPD(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
    /**
     * Maps ksoap2's "anyType{}" for an empty element to "", and returns any other value as it is;
     * for example "anyType{}" gives "" and "Beijing" gives "Beijing".
     */
    private String getDataOne(String value){
        if (value.equals("anyType{}")){
            return "";
        }
        return value;
    }

    AlertDialog.Builder builderDLS;
    /**
     * Each call builds a new builder from the current arr and replaces builderDLS, so reopening
     * shows the list from the latest fetch.
     */
    private void DLSDialog() {

        builderDLS = new AlertDialog.Builder(this);
        builderDLS.setTitle("请选择");
        // -1 starts the list with nothing checked. The builder is kept in builderDLS so later
        // taps reopen the same list without another request.
        builderDLS.setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen position indexes both arrays, so DLSID and the shown name always come
                // from the same agent entry.
                DLSID = arrID[i];
                WanShanXinXi_DLS.setText(arr[i]);
                dialogInterface.dismiss();
            }
        });
        builderDLS.show();


    }
    /**
     * Only result code 1 is acted on, whatever the request code; other result codes leave the
     * address fields unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data.getStringExtra("node_name") != null) {
                WanShanXinXi_CompanyAddress.setText(data.getStringExtra("node_name"));
            }
            if (data.getStringExtra("name_id") != null) {
                // AddressId is copied from the address label just set, and only when the result
                // also carries name_id.
                AddressId = WanShanXinXi_CompanyAddress.getText().toString();
            }

        }
    }
    /**
     * One listener type serves all four clickable views and dispatches on the view id; it holds no
     * state of its own.
     */
    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.WanShanXinXi_CompanyAddress:
                    Intent intent_ = new Intent(WanShanXinXiActivity.this, CompanyAddressActivity.class);
                    startActivityForResult(intent_, 0);
                    break;
                case R.id.WanShanXinXi_DLS:
                    // The cached dialog is reused only when both the list and the builder exist;
                    // after a failed fetch arr stays null, so the next tap retries the request.
                    if(arr!=null&&builderDLS!=null){
                        builderDLS.show();
                    }else{
                        GetDLS_();
                    }
                    break;
                case R.id.WanShanXinXi_Btn:
                    // Create mode submits straight after validation, while edit mode first asks
                    // for confirmation through sureXG.
                    if(xx!=null&&xx.equals("完善")) {
                        if (isPass()) {
                            WanShanXinXiBtn();
                        }
                    }else if(xx!=null&&xx.equals("修改")) {
                        if (isPass()) {
                            sureXG("确认修改么");
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread and can show toasts and finish the screen.
     */
    private Handler handler_ = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            // Only the exact string "200" means success; any other status text is appended to the
            // failure toast.
            if(result.equals("200")){
                Toast.makeText(WanShanXinXiActivity.this, "完善成功", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(WanShanXinXiActivity.this, "完善失败:"+result, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * The post runs on a plain background thread because Android does not allow network calls on
     * the main thread; the status comes back through handler_.
     */
    private void WanShanXinXiBtn(){
        progressDialog = new MyProgressDialog(this,false,"");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String soapXml = readSoap_ZC();
                String resultCode = QueryXml.postSoap(soapXml,WanShanXinXiActivity.this,"完善信息");
                Message msg=Message.obtain();
                msg.obj=resultCode;
                handler_.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Reads the wanshanxinxi.xml asset and replaces $string placeholders with form values; the
     * dollar sign is escaped in each pattern so it is matched literally rather than as an
     * end-of-input anchor.
     */
    private String readSoap_ZC(){
        byte[] bytes=null;
        try {
            InputStream in = getApplicationContext().getResources().getAssets().open("wanshanxinxi.xml");
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decodes the asset with the platform default charset, which on Android is UTF-8.
        String reSoap =new String(bytes);
        // A new random UUID is generated on each call, so two submissions send different values
        // for $string9.
        reSoap = reSoap.replaceAll("\\$string9", generateGUID());
        // User-entered text goes through xmlValue, so characters such as "<" or "$" cannot break
        // the XML or be read as regex group references; DLSID, personID and the UUID are inserted
        // as they are.
        reSoap = reSoap.replaceAll("\\$string1",xmlValue(WanShanXinXi_CompanyName.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string2", xmlValue(AddressId));
        reSoap = reSoap.replaceAll("\\$string3",xmlValue(WanShanXinXi_CompanyAddress1.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string4", xmlValue(WanShanXinXi_LXR.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string5", xmlValue(WanShanXinXi_Tel.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string7", DLSID);
        reSoap = reSoap.replaceAll("\\$string8",personID);
        Log.e("warn",reSoap.toString());
        return reSoap;
    }
    // Escapes text for the SOAP XML body and for use as a regex replacement
    static String xmlValue(String text){
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again; for example "A&B<C" becomes "A&amp;B&lt;C", and quoteReplacement then escapes any
        // backslash or dollar sign.
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return Matcher.quoteReplacement(escaped);
    }
    /**
     * Returns a random UUID in its standard 36-character hyphenated form.
     */
    public String generateGUID(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString() ;
    }
    /**
     * Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18; "13812345678" passes,
     * "16612345678" and "1381234567" do not.
     */
    public static boolean isPhone(String inputText) {
        Pattern p = Pattern
                .compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }
    /**
     * Inputs longer than 9 characters must be a 0, then a digit from 1 to 9 and one or two more
     * digits, a hyphen, and 5 to 10 digits, as in 0755-12345678 or 010-12345678. Shorter inputs
     * must be 6 to 9 digits not starting with 0.
     */
    private boolean zuoJi(String inputText)
    {
        Pattern p1=Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");
        Pattern p2=Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        boolean b;
        // The length alone picks the pattern, so "0755-1234", nine characters, is tested against
        // the short digits-only form and fails on its leading 0 and hyphen.
        if(inputText.length()>9){
            Matcher m1=p1.matcher(inputText);
            b=m1.matches();
        }
        else {
            Matcher m2=p2.matcher(inputText);
            b=m2.matches();
        }
        Log.e("warn",b+"b");
        return b;
    }
    /**
     * Returns true only for a non-empty string made entirely of the digits 0 to 9; an empty string
     * gives false.
     */
    public boolean isDaiMa(String inputText){
        String reg = "^\\d+$";
        boolean iss = inputText.matches(reg);
        return iss;
    }

    /**
     * Long inputs must be 5 to 9 digits, a hyphen, and 1 to 4 digits, such as "12345678-123";
     * inputs of nine characters or fewer use the same digits-only rule as zuoJi, so "12345-1"
     * fails on its hyphen.
     */
    private boolean NoNormalZJ(String inputText){
        Pattern p1=Pattern.compile("^[0-9]{5,9}-[0-9]{1,4}$");
        Pattern p2=Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        boolean b;
        if(inputText.length()>9){
            Matcher m1=p1.matcher(inputText);
            b=m1.matches();
        }
        else {
            Matcher m2=p2.matcher(inputText);
            b=m2.matches();
        }
        Log.e("warn",b+"b");
        return b;
    }
    /**
     * Loads the company record for person's QiYeID; on success it fills the form and starts
     * GetDLS1_, and on failure it closes the screen, since an edit cannot go on without the
     * record.
     */
    private void GetQiYe() {
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "QiYeGetObject";
                    String soapAction = "http://tempuri.org/QiYeGetObject";

                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");

                    Element name = new Element().createElement(nameSpace, "UserId");
                    name.addChild(Node.TEXT, "YOUR_SOAP_USER");
                    header[0].addChild(Node.ELEMENT, name);

                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);

                    // 指定WebService的命名空间和调用的方法名
                    SoapObject rpc = new SoapObject(nameSpace, methodName);
                    rpc.addProperty("qiyeID", person.getQiYeID());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);


                    envelope.headerOut = header;
                    envelope.dotNet=true;
                    envelope.setOutputSoapObject(rpc);


                    HttpTransportSE ht = new HttpTransportSE(
                            endPoint, 10000);

                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
                            subscriber.onError(new Exception("error"));
                        } else {
                            // Here getResponse, the first element of the body, is passed on, so
                            // onNext reads fields such as QYID directly, unlike GetDLS_, which
                            // passes the whole body.
                            subscriber.onNext((SoapObject) envelope.getResponse());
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
                cancelPD();
                Toast.makeText(WanShanXinXiActivity.this,"获取信息失败",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                SoapObject soapProvince1=result;
                Log.e("warn",soapProvince1.toString());
                // The record is kept in the field pb because readSoap_XG later reads QYID and
                // IsEnable from it.
                pb = new PublicBean();
                pb.setQYID(soapProvince1.getProperty("QYID").toString());
                if(soapProvince1.getProperty("QYMingCheng").toString().equals("anyType{}")){
                    pb.setQYMingCheng("");
                }else {
                    pb.setQYMingCheng(soapProvince1.getProperty("QYMingCheng").toString());
                }
                if(soapProvince1.getProperty("QYDiZhi").toString().equals("anyType{}")){
                    pb.setQYDiZhi("");
                }else {
                    pb.setQYDiZhi(soapProvince1.getProperty("QYDiZhi").toString());
                }
                if(soapProvince1.getProperty("QYDiZhi1").toString().equals("anyType{}")){
                    pb.setQYDiZhi1("");
                }else {
                    pb.setQYDiZhi1(soapProvince1.getProperty("QYDiZhi1").toString());
                }

                if(soapProvince1.getProperty("QYLianXiRen").toString().equals("anyType{}")){
                    pb.setQYLianXiRen("");
                }else {
                    pb.setQYLianXiRen(soapProvince1.getProperty("QYLianXiRen").toString());
                }
                Log.e("warn","111111111111");
                if(soapProvince1.getProperty("QYTel").toString().equals("anyType{}")){
                    pb.setQYTel("");
                }else {
                    pb.setQYTel(soapProvince1.getProperty("QYTel").toString());
                }
                if(soapProvince1.getProperty("AddTime").toString().equals("anyType{}")){
                    pb.setAddTime("");
                }else {
                    pb.setAddTime(soapProvince1.getProperty("AddTime").toString());
                }
                if(soapProvince1.getProperty("SortX").toString().equals("anyType{}")){
                    pb.setSortX("");
                }else {
                    pb.setSortX(soapProvince1.getProperty("SortX").toString());
                }
                Log.e("warn","222222222222222222");
                if(soapProvince1.getProperty("IsEnable").toString().equals("anyType{}")){
                    pb.setIsEnable("");
                }else {
                    pb.setIsEnable(soapProvince1.getProperty("IsEnable").toString());
                }
                if(soapProvince1.getProperty("DLSID").toString().equals("anyType{}")){
                    pb.setDLSID("");
                }else {
                    pb.setDLSID(soapProvince1.getProperty("DLSID").toString());
                }
                Log.e("warn","3333333333333333333");

                // The form is filled from the record, and DLSID and AddressId are set from it too,
                // so isPass accepts an unchanged form without a new region or agent pick.
                WanShanXinXi_CompanyAddress.setText(pb.getQYDiZhi());
                WanShanXinXi_CompanyAddress1.setText(pb.getQYDiZhi1());
                WanShanXinXi_Tel.setText(pb.getQYTel());
                WanShanXinXi_CompanyName.setText(pb.getQYMingCheng());
                WanShanXinXi_LXR.setText(pb.getQYLianXiRen());
                DLSID = pb.getDLSID();
                AddressId = pb.getQYDiZhi();
                WanShanXinXi_Btn.setText("确认修改");
                // The hint is cleared so no placeholder shows while GetDLS1_ looks up the agent
                // name.
                WanShanXinXi_DLS.setHint("");
                // Must run after DLSID is assigned, because the lookup matches list entries
                // against it.
                GetDLS1_();
            }
        });
    }
    PublicBean pb;
    /**
     * Sends the same agent-list request as GetDLS_ but only looks up the display name for the
     * current DLSID; it does not fill arr or builderDLS, so the first tap on the agent field in
     * edit mode still fetches the list.
     */
    private void GetDLS1_() {
        progressDialog = new MyProgressDialog(this, false, "");
        Observable.create(new Observable.OnSubscribe<SoapObject>() {
            @Override
            public void call(Subscriber<? super SoapObject> subscriber) {
                try {
                    String nameSpace = "http://tempuri.org/";
                    String endPoint = Path.get_LengLianPath();
                    String methodName = "DaiLiShangGetListAll";
                    String soapAction = "http://tempuri.org/DaiLiShangGetListAll";

                    Element[] header = new Element[1];
                    header[0] = new Element().createElement(nameSpace, "MySoapHeader");

                    Element name = new Element().createElement(nameSpace, "UserId");
                    name.addChild(Node.TEXT, "YOUR_SOAP_USER");
                    header[0].addChild(Node.ELEMENT, name);

                    Element pass = new Element().createElement(nameSpace, "UserPW");
                    pass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
                    header[0].addChild(Node.ELEMENT, pass);

                    // 指定WebService的命名空间和调用的方法名
                    SoapObject rpc = new SoapObject(nameSpace, methodName);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);


                    envelope.headerOut = header;
                    envelope.dotNet=true;
                    envelope.setOutputSoapObject(rpc);


                    HttpTransportSE ht = new HttpTransportSE(
                            endPoint, 10000);

                    ht.debug = true;
                    try {
                        ht.call(soapAction, envelope);
                    } catch (Exception e) {
                        subscriber.onError(new Exception("error"));
                        return;
                    }
                    Log.e("warn",envelope.getResponse()+"envelope.getResponse()");
                    if (envelope.getResponse() != null) {
                        if (envelope.getResponse().toString().equals("anyType{}")) {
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SoapObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                cancelPD();
                Toast.makeText(WanShanXinXiActivity.this,"获取信息失败",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNext(SoapObject result) {
                cancelPD();
                SoapObject soap= (SoapObject) result.getProperty("DaiLiShangGetListAllResult");
                for (int i = 0;i<soap.getPropertyCount();i++){
                    SoapObject soapProvince1=(SoapObject)soap.getProperty(i);
                    Log.e("warn",soapProvince1.toString());
                    // Stops at the first ID that matches; if none matches, the agent label stays
                    // empty while DLSID keeps its loaded value.
                    if(DLSID.equals(soapProvince1.getProperty("ID").toString())){
                        WanShanXinXi_DLS.setText(getDataOne(soapProvince1.getProperty("DLSMingChen").toString()));
                        break;
                    }
                }
            }
        });
    }
    /**
     * Only the positive button goes on to XGBtn; the negative button just closes the dialog and
     * leaves the form as it is.
     */
    private void  sureXG(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XGBtn();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Same flow as handler_, with edit-mode messages: "200" closes the screen, and anything else
     * shows the returned text.
     */
    private Handler handler1_ = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            if(result.equals("200")){
                Toast.makeText(WanShanXinXiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(WanShanXinXiActivity.this, "修改失败:"+result, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Posts the edit on a background thread and passes the status string to handler1_ on the main
     * thread.
     */
    private void XGBtn(){
        progressDialog = new MyProgressDialog(this,false,"");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String soapXml = readSoap_XG();
                String resultCode = QueryXml.postSoap(soapXml,WanShanXinXiActivity.this,"修改企业信息");
                Message msg=Message.obtain();
                msg.obj=resultCode;
                handler1_.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Fills the xiugaiqiyexinxi.xml template; $string9 takes the loaded record's QYID, so the
     * request refers to the record GetQiYe fetched rather than a new UUID.
     */
    private String readSoap_XG(){
        byte[] bytes=null;
        try {
            InputStream in = getApplicationContext().getResources().getAssets().open("xiugaiqiyexinxi.xml");
            bytes = StreamTool.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reSoap =new String(bytes);
        reSoap = reSoap.replaceAll("\\$string9", pb.getQYID());
        reSoap = reSoap.replaceAll("\\$string1",xmlValue(WanShanXinXi_CompanyName.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string2",xmlValue(AddressId));
        reSoap = reSoap.replaceAll("\\$string3",xmlValue(WanShanXinXi_CompanyAddress1.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string4",xmlValue(WanShanXinXi_LXR.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string5",xmlValue(WanShanXinXi_Tel.getText().toString()));
        // $string6 receives the record's IsEnable value as it was loaded, since the form has no
        // field to change it.
        reSoap = reSoap.replaceAll("\\$string6",pb.getIsEnable());
        // DLSID is either the loaded agent or the one picked in DLSDialog, whichever was set last.
        reSoap = reSoap.replaceAll("\\$string7",DLSID);
        Log.e("warn",reSoap.toString());
        return reSoap;
    }
}
