/*
 * Runs the update check across two worker threads and a main-looper Handler. checkUpdate's thread
 * fetches and parses the version file into version, name and url, then posts NEW_VERSION. The
 * notice dialog's confirm button calls downloadApk, whose thread always posts DOWNLOAD_FINISH with
 * the saved file in obj, or null on failure. The check thread writes those fields, and the main
 * and download threads read them later, so checkUpdate has finished before downloadApk can run.
 */
package mimelin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Checks Path.get_UpdatePath(), an XML file of the form
 * <update><version>2</version><name>1.1</name><url>http://host:port/lenglian.apk</url></update>
 * where version is the newest versionCode, name its versionName and url the APK. When version is
 * higher than the installed versionCode the user is asked, the APK is downloaded into the app's
 * files dir and the installer is started. Nothing is shown when the app is up to date, the file
 * cannot be fetched or it cannot be read.
 */
public class UpdateManager {
    /**
     * Message codes handled by mHandler.
     */
    private static final int NEW_VERSION = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private Context mContext;
    private int version;
    private String name = "";
    private String url;
    /**
     * Set while a download runs; the DOWNLOAD_FINISH branch dismisses and clears it.
     */
    private MyProgressDialog progressDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Path.get_UpdatePath()).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any other status ends the check silently, as does any exception caught
                    // below.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = conn.getInputStream();
                        parseXml(inStream);
                        inStream.close();
                        int versionCode = mContext.getPackageManager()
                                .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                        // For example, file version 2 against installed versionCode 1 shows the
                        // dialog, while 1 against 1 does nothing. A file without a url tag never
                        // prompts.
                        if (url != null && version > versionCode) {
                            mHandler.sendEmptyMessage(NEW_VERSION);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Tags are matched by name at any depth, and a repeated tag overwrites the earlier value. A
     * version that is not an integer throws, and checkUpdate's catch swallows it, so no prompt
     * appears.
     */
    private void parseXml(InputStream inStream) throws Exception {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = xmlPullParser.getName();
                    if ("version".equals(tag)) {
                        version = Integer.parseInt(xmlPullParser.nextText().trim());
                    } else if ("name".equals(tag)) {
                        name = xmlPullParser.nextText().trim();
                    } else if ("url".equals(tag)) {
                        url = xmlPullParser.nextText().trim();
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Bound to the main looper, so dialogs and toasts run on the UI thread whichever thread sends
     * the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEW_VERSION:
                    showNoticeDialog();
                    break;
                case DOWNLOAD_FINISH:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (msg.obj != null) {
                        installApk((File) msg.obj);
                    } else {
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showNoticeDialog() {
        // The answer may come back after the screen was closed.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新");
        // name is empty when the file had no name tag, which gives just 发现新版本，是否立即更新？.
        builder.setMessage("发现新版本" + name + "，是否立即更新？");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void downloadApk() {
        // The dialog is not cancelable, so the user cannot dismiss it while the download runs.
        progressDialog = new MyProgressDialog(mContext, false, "正在下载...");
        new Thread() {
            public void run() {
                super.run();
                Message msg = Message.obtain();
                // what is set before the try, so a failed download still reaches the handler, with
                // obj left null.
                msg.what = DOWNLOAD_FINISH;
                try {
                    // getExternalFilesDir returns null when shared storage is not available, and
                    // the internal files dir is used instead.
                    File dir = mContext.getExternalFilesDir(null);
                    if (dir == null) {
                        dir = mContext.getFilesDir();
                    }
                    // The file name is fixed, so each download replaces the previous APK.
                    File apkFile = new File(dir, "lenglian.apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // StreamTool.read buffers the whole APK in memory and closes the stream
                        // before the file is written.
                        byte[] data = StreamTool.read(conn.getInputStream());
                        FileOutputStream outStream = new FileOutputStream(apkFile);
                        outStream.write(data);
                        outStream.close();
                        msg.obj = apkFile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed when mContext is not an Activity, since starting an activity from
        // another kind of context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
