/*
 * Lets a user add a new account tied to a store, or view, edit and delete an existing one, sending
 * each change as a SOAP request built from an XML template in the app's assets. The "state" intent
 * extra picks the mode in init: "添加" gives an empty add form, and any other value fills read-only
 * fields from the "dianyuan" bean, offering edit and delete only when person's QuanXianDaiMa is
 * "1". Add_, XiuGai_ and SC_ each fill their template on a worker thread, post it through
 * QueryXml.postSoap and pass the reply string to their own Handler. That Handler closes the shared
 * progress dialog and, on a reply of "200", finishes with result code 11.
 */
package esri.com.lenglian;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimelin.MyProgressDialog;
import mimelin.PublicBean;
import mimelin.QueryXml;
import mimelin.StreamTool;

import java.io.InputStream;
import java.util.regex.Matcher;

public class AddDianZhanOrDianYuan extends AppCompatActivity {

    private Button btn_add_HuaXiao, AddUser_Btn;
    private EditText AddUser_GongHao, AddUser_Pwd, AddUser_Name, AddUser_UserName, AddUser_Pwd1;
    /**
     * person supplies the QuanXianDaiMa that gates editing and the QiYeID written into new
     * accounts; DianPu supplies the store ID for adds; dianyuan is set only outside add mode and
     * holds the account that is shown, edited or deleted.
     */
    private PublicBean person, dianyuan, DianPu;
    /**
     * Shared by the add, edit and delete requests; cancelPD dismisses it and sets it to null when
     * a reply reaches any of the three Handlers.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.adddianzhangordianyuan_layout);
        init();
    }

    private void init() {
        Button iv_title_back = findViewById(R.id.iv_title_back);
        TextView tvMainTitle = findViewById(R.id.tv_Maintitle);

        btn_add_HuaXiao = findViewById(R.id.btn_add_HuaXiao);

        iv_title_back.setOnClickListener(new ClickListener());

        AddUser_Name = findViewById(R.id.AddUser_Name);
        AddUser_GongHao = findViewById(R.id.AddUser_GongHao);
        AddUser_UserName = findViewById(R.id.AddUser_UserName);
        AddUser_Pwd = findViewById(R.id.AddUser_Pwd);
        AddUser_Pwd1 = findViewById(R.id.AddUser_Pwd1);

        AddUser_Btn = findViewById(R.id.AddUser_Btn);

        AddUser_Btn.setOnClickListener(new ClickListener());

        person = (PublicBean)getIntent().getSerializableExtra("person");
        DianPu = (PublicBean)getIntent().getSerializableExtra("DianPu");

        RelativeLayout AddUser_Pwd1RL = findViewById(R.id.AddUser_Pwd1RL);
        // The confirm-password row is hidden in both modes, so only AddUser_Pwd is validated and
        // sent.
        AddUser_Pwd1RL.setVisibility(View.GONE);

        // Only the exact string "添加" selects add mode; every other value goes to the view/edit
        // branch, which needs the "dianyuan" extra.
        if (getIntent().getStringExtra("state").equals("添加")) {
            // With the top-right button hidden, AddUser_Btn is the only way to submit a new
            // account.
            btn_add_HuaXiao.setVisibility(View.INVISIBLE);
            tvMainTitle.setText("添加店长");
        } else {
            btn_add_HuaXiao.setOnClickListener(new ClickListener());
            dianyuan = (PublicBean) getIntent().getSerializableExtra("dianyuan");
            tvMainTitle.setText(dianyuan.getName());

            // For QuanXianDaiMa "1" the top button starts as "编辑", and the delete button is
            // relabelled but stays hidden until editing begins; any other value leaves a view-only
            // screen with both buttons gone.
            if (person.getQuanXianDaiMa().equals("1")) {
                btn_add_HuaXiao.setText("编辑");
                AddUser_Btn.setText("确认删除");
                AddUser_Btn.setVisibility(View.GONE);
            } else {
                AddUser_Btn.setVisibility(View.GONE);
                btn_add_HuaXiao.setVisibility(View.GONE);
            }
            // Fields start disabled and are enabled only by the "编辑" click in ClickListener.
            AddUser_GongHao.setEnabled(false);
            AddUser_Name.setEnabled(false);
            AddUser_UserName.setEnabled(false);
            AddUser_Pwd.setEnabled(false);

            // The password field starts blank with no hint, so unless the user types a new one,
            // the edit request carries an empty string for it.
            AddUser_Pwd.setText("");
            AddUser_Pwd.setHint("");

            AddUser_UserName.setText(dianyuan.getLoginName());
            AddUser_Name.setText(dianyuan.getName());
            AddUser_GongHao.setText(dianyuan.getGongHao());

        }
    }

    /**
     * One listener class serves the back, submit and top-right buttons, dispatching on the clicked
     * view's id.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.AddUser_Btn:
                    // In add mode this button submits after isPass1; in any other mode it asks for
                    // confirmation and then deletes.
                    if (getIntent().getStringExtra("state") != null && getIntent().getStringExtra("state").equals("添加")) {
                        if (isPass1()) {
                                Add_();

                        }
                    } else if (getIntent().getStringExtra("state") != null) {
                        sureXiuGai1("确定删除么?");
                    }
                    break;
                case R.id.btn_add_HuaXiao:

                    if (getIntent().getStringExtra("state") != null && getIntent().getStringExtra("state").equals("添加")) {
                        if (isPass1()) {
                                Add_();

                        }
                    } else if (getIntent().getStringExtra("state") != null) {
                        // The button label doubles as the edit state: the first click enables the
                        // fields, shows the delete button and relabels it "保存"; the next click
                        // validates with isPass and asks for confirmation before XiuGai_.
                        if (btn_add_HuaXiao.getText().toString().equals("编辑")) {
                            btn_add_HuaXiao.setText("保存");
                            AddUser_GongHao.setEnabled(true);
                            AddUser_Name.setEnabled(true);
                            AddUser_UserName.setEnabled(true);
                            AddUser_Pwd.setEnabled(true);

                            AddUser_Btn.setVisibility(View.VISIBLE);
                        } else {//保存修改
                            if (isPass()) {
                                    sureXiuGai("确定修改么");
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Validation for edits checks name, job number and account in that order, toasting only the
     * first empty one; the password may be empty. Only an exact empty string fails, so a single
     * space passes.
     */
    private boolean isPass() {
        boolean pass = false;
        if (AddUser_Name.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_GongHao.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "工号不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_UserName.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "账号不能为空", Toast.LENGTH_SHORT).show();
        }
        else {
            pass = true;
        }
        return pass;
    }

    /**
     * Validation for adds also requires both intent beans and a non-empty password. For example,
     * with the name filled and the job number empty, it toasts "工号不能为空", returns false, and Add_
     * is not called.
     */
    private boolean isPass1() {
        boolean pass = false;

        if (DianPu == null || person == null) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "获取有效信息失败", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_Name.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_GongHao.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "工号不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_UserName.getText().toString().equals("")) {
            Toast.makeText(AddDianZhanOrDianYuan.this, "账号不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (AddUser_Pwd.getText().toString().equals("")) {

            Toast.makeText(AddDianZhanOrDianYuan.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }

        else {
            pass = true;
        }
        return pass;
    }


    /**
     * Only the positive button starts XiuGai_; the negative button just closes the dialog.
     */
    private void sureXiuGai(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDianZhanOrDianYuan.this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                XiuGai_();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();//显示对话框
    }

    //************************************************添加***************************
    private void Add_() {
        // The dialog is created before the thread starts and cleared by cancelPD when addHandler
        // receives the reply.
        progressDialog = new MyProgressDialog(AddDianZhanOrDianYuan.this, false, "");
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Both building the template and the postSoap call run on this worker thread, off
                // the main thread.
                String soap = readSoap_ZC();
                String resultCode = QueryXml.postSoap(soap, AddDianZhanOrDianYuan.this, "用户添加");
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                // addHandler is created while the activity is constructed, so it is bound to the
                // main looper and its handleMessage runs on the UI thread, where toasts and finish
                // are allowed.
                addHandler.sendMessage(msg);
            }
        }.start();
    }

    private Handler addHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            // Only the exact reply "200" counts as success; any other string is appended to the
            // failure toast and the screen stays open. Result code 11 with an empty intent reports
            // the change to the caller.
            if (result.equals("200")) {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作成功",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(11, intent);
                finish();
            }else {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作失败:"+result,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the tianjiayonghu.xml asset and fills placeholders $string1 to $string8. The "\\$"
     * escape is needed because replaceAll takes a regex, where a bare $ matches end of input.
     */
    private String readSoap_ZC(){

        byte[] bytes = null;
        try {

            InputStream in = getApplicationContext().getResources().getAssets().open("tianjiayonghu.xml");
            bytes = StreamTool.read(in);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //若不指定编码格式，则会根据系统的编码格式进行编码操作

        String reSoap = new String(bytes);


        reSoap = reSoap.replaceAll("\\$string1", xmlValue(AddUser_UserName.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string2", xmlValue(AddUser_Pwd.getText().toString()));
        // The values for $string3 and $string5 are fixed literals, not form input.
        reSoap = reSoap.replaceAll("\\$string3", "1");
        reSoap = reSoap.replaceAll("\\$string4", xmlValue(person.getQiYeID()));
        reSoap = reSoap.replaceAll("\\$string5", "2");
        reSoap = reSoap.replaceAll("\\$string6", xmlValue(AddUser_Name.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string7", xmlValue(AddUser_GongHao.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string8", xmlValue(DianPu.getID()));
        return reSoap;
    }

    /**
     * Prepares a value for use as the replacement argument of replaceAll inside an XML template.
     * It first XML-escapes the five special characters, then quotes the result for the regex
     * replacement syntax. For example, "Tom & Co" becomes "Tom &amp; Co".
     */
    static String xmlValue(String value) {
        // Ampersands are escaped first so that the entities added by the later steps are not
        // escaped a second time. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        String escaped = value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
        // Without quoting, a password such as "pa$1" would be read as a reference to group 1, and
        // replaceAll would throw because the placeholder patterns have no groups; quoting keeps
        // "$" and "\" literal.
        return Matcher.quoteReplacement(escaped);
    }

    //************************************************修改*****************************

    private void XiuGai_() {
        // Follows the same pattern as Add_, but uses the xiugaiyonghu.xml template and replies
        // through updateHandler.
        progressDialog = new MyProgressDialog(AddDianZhanOrDianYuan.this, false, "");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String soap = readSoap_XG();
                String resultCode = QueryXml.postSoap(soap, AddDianZhanOrDianYuan.this, "用户修改");
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                updateHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Behaves like addHandler: "200" toasts success, sets result 11 and finishes; anything else
     * shows the reply in a failure toast.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            if (result.equals("200")) {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作成功",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(11, intent);
                finish();
            }else {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作失败:"+result,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Account ID, enable flag, enterprise ID and store ID are copied unchanged from dianyuan; only
     * account name, password, name and job number come from the form.
     */
    private String readSoap_XG(){

        byte[] bytes = null;
        try {

            InputStream in = getApplicationContext().getResources().getAssets().open("xiugaiyonghu.xml");
            bytes = StreamTool.read(in);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //若不指定编码格式，则会根据系统的编码格式进行编码操作

        String reSoap = new String(bytes);


        reSoap = reSoap.replaceAll("\\$string1",xmlValue(dianyuan.getID()));
        reSoap = reSoap.replaceAll("\\$string2",xmlValue(AddUser_UserName.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string3",xmlValue(AddUser_Pwd.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string4",xmlValue(dianyuan.getIsEnable()));
        reSoap = reSoap.replaceAll("\\$string5",xmlValue(dianyuan.getQiYeID()));
        reSoap = reSoap.replaceAll("\\$string6",xmlValue(dianyuan.getQiYeDianPuID()));

        // $string7 is a fixed literal, matching the literal used for $string5 in the add template.
        reSoap = reSoap.replaceAll("\\$string7", "2");
        reSoap = reSoap.replaceAll("\\$string8", xmlValue(AddUser_Name.getText().toString()));
        reSoap = reSoap.replaceAll("\\$string9", xmlValue(AddUser_GongHao.getText().toString()));
        return reSoap;
    }

    //************************************************删除**********************
    private void cancelPD() {
        // The null check lets this run safely when no dialog exists, and clearing the field
        // prevents a second dismiss.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Confirmation for delete; only the positive button starts SC_.
     */
    private void sureXiuGai1(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDianZhanOrDianYuan.this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SC_();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();//显示对话框
    }

    /**
     * Follows the same pattern as Add_, but uses the yonghushanchu.xml template and replies
     * through deleteHandler.
     */
    private void SC_() {
        progressDialog = new MyProgressDialog(AddDianZhanOrDianYuan.this, false, "");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String soap = readSoap_SC();
                String resultCode = QueryXml.postSoap(soap, AddDianZhanOrDianYuan.this, "用户删除");
                Log.e("warn", resultCode);
                Message msg = Message.obtain();
                msg.obj = resultCode;
                deleteHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Handles the delete reply the same way as the add and edit Handlers.
     */
    private Handler deleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            cancelPD();
            Log.e("warn", result + "result");
            if (result.equals("200")) {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作成功",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(11, intent);
                finish();
            }else {
                Toast.makeText(AddDianZhanOrDianYuan.this,"操作失败:"+result,Toast.LENGTH_SHORT).show();
            }
        }
    };

    private String readSoap_SC(){

        byte[] bytes = null;
        try {

            InputStream in = getApplicationContext().getResources().getAssets().open("yonghushanchu.xml");
            bytes = StreamTool.read(in);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //若不指定编码格式，则会根据系统的编码格式进行编码操作

        String reSoap = new String(bytes);
        // The delete request needs only dianyuan's ID, so this is the only placeholder filled.
        reSoap = reSoap.replaceAll("\\$string1",xmlValue(dianyuan.getID()));
        // Logs the full request body before it is returned for posting.
        Log.e("warn", reSoap.toString());
        return reSoap;
    }

}
