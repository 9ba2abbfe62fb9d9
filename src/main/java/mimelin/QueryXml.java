/*
 * Posts a ready SOAP envelope to the server as SOAP 1.2 (application/soap+xml) and returns one
 * result string. postSoap sends the request and checks the HTTP status, then parseResponseXML
 * pulls out the text of the result element chosen by type. Every failure becomes a fixed message
 * instead of an exception.
 */
package mimelin;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class QueryXml {
	private static String address;
	private static String tag="";
	public static String postSoap(String soap,Context context,String type) {
		// a failed request must not return the result of an earlier one
		tag="";
		try {
			String path = Path.get_LengLianPath();

			byte[] datas = soap.getBytes();
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type","application/soap+xml; charset=utf-8");
			// The length is the byte count of the encoded envelope, which differs from
			// soap.length() when the envelope holds non-ASCII text.
			conn.setRequestProperty("Content-Length",String.valueOf(datas.length));

			conn.getOutputStream().write(datas);
			conn.getOutputStream().close();
			Log.e("warn","=="+"响应码======"+conn.getResponseCode());
			// Status 200 gives the element's text, or 请求失败 if no element matched. Any other status
			// gives 操作失败:500, and an exception anywhere gives 请求失败.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				tag= parseResponseXML(inStream,type);
				inStream.close();
				if(tag==null){
					tag="请求失败";
				}
				Log.e("warn","=="+"响应码======"+tag);
			}else{
				tag="操作失败:500";
			}
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			tag="请求失败";
		}
		return tag;
	}
	/**
	 * Walks the start tags in document order and returns the text of the first one named for type.
	 * 注册 and 用户添加 both read UserRegResult, and an unknown type matches nothing.
	 */
	private static String parseResponseXML(InputStream inStream,String type) throws Exception {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(inStream, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name;
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = xmlPullParser.getName();
					Log.e("warn",name+"name");
					if(type.equals("注册")){
						if ("UserRegResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("登录")){
						if ("UserLoginResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("完善信息")){
						if ("QiYeRegXResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("添加店铺")){
						if ("DianPuAddResult".equals(name)) {
							return xmlPullParser.nextText();
						}
					}else if(type.equals("用户修改")){
						if ("UserUpdateResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("用户删除")){
						if ("UserDelResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("用户添加")){
						if ("UserRegResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("店铺删除")){
						if ("DianPuDelResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("修改店铺")){
						if ("DianPuUpdateResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("设备删除")){
						if ("User_DevDelResult".equals(name)) {
							return xmlPullParser.nextText();}
					}else if(type.equals("修改企业信息")){
						if ("QiYeUpdateResult".equals(name)) {
							return xmlPullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = xmlPullParser.next();
		}
		// Reached when the reply ends without the expected element; postSoap turns this null into
		// 请求失败.
		return null;
	}
}
