// Stand-in for the LengLian .NET SOAP web service (Services.asmx, mimelin.Path.get_LengLianPath) and for the
// update server's update.xml (mimelin.Path.get_UpdatePath), which can't be had. Written from the app's callers
// and the project's soap-contract.md. Data lives in memory, seeded from stubs/server/data.txt; the refrigerated
// cabinets themselves are a plain stand-in (stored status values that deviceController changes).
// Run from the repository root: java stubs/server/LengLianServer.java 8080 [data file]   (binds 127.0.0.1 only)
// Kept to Java 8 language and API so that it also compiles as a test source at the project's source level.
package lenglianserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LengLianServer {
    static final String KEY = "YOUR_16_CHAR_KEY"; // must equal mimelin.Path's key (get_AESKey)
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String DEFAULT_DATA = "stubs/server/data.txt";
    /** Each kind of record and its fields; the first field is the key. */
    static final Map<String, List<String>> FIELDS = new LinkedHashMap<>();
    static {
        FIELDS.put("user", fields("ID LoginName LoginPwd SortX LastTime IsEnable QiYeID QiYeDianPuID QuanXianDaiMa Name GongHao DLSID"));
        FIELDS.put("agent", fields("ID DLSMingChen DLSLianXiRen DLSTel DLSDiZhi BZ AddTime SortX IsEnnable LoginName LoginPwd"
                + " Email YiDongDianHua DaiBiaoMingChen"));
        FIELDS.put("region", fields("ID QYMC LX FatherID"));
        FIELDS.put("enterprise", fields("QYID QYMingCheng QYDiZhi QYDiZhi1 QYLianXiRen QYTel AddTime SortX IsEnable DLSID"));
        FIELDS.put("shop", fields("ID DianPuMingCheng DianPuDiZhi DianPuLianXiRen DianPuTel SortX AddTime IsEnable QiYeID"));
        FIELDS.put("device", fields("DevID switchStatus defrost compressor light fan temperature defrostTemperature tempControl"
                + " defrostDuration defrostInterval temUpLimit temLowLimit SBZXZT DLSID BiaoID HeTongID JiQiBianMa JiQiMingCheng"
                + " JiQiBieMing JiQiIsEnable SheBeiLeiXing time controlTem QiYeID QiYeDianPuID DaiLiShangID BZ JiJinHui"));
    }
    static final List<String> NUMERIC_KEYS = fields("defrostDuration defrostInterval temUpLimit temLowLimit tempControl");

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    {
        for (String kind : FIELDS.keySet()) tables.put(kind, new ArrayList<Map<String, String>>());
    }
    /** What GET /update.xml announces; tests may change them. */
    public volatile int updateVersion = 1;
    public volatile String updateName = "1.0";
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LengLianServer s = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("LengLian stand-in: http://127.0.0.1:" + s.port() + "/Services.asmx and /update.xml");
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), seeded from stubs/server/data.txt under the working directory. */
    public static LengLianServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA));
    }

    public static LengLianServer start(int port, Path dataFile) throws IOException {
        LengLianServer s = new LengLianServer();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\|");
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            if (parts[0].equals("update")) {
                Map<String, String> u = pairs(Arrays.copyOfRange(parts, 1, parts.length));
                s.updateVersion = Integer.parseInt(u.get("version"));
                s.updateName = u.get("name");
            } else {
                s.add(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            }
        }
        // Listens on the loopback address only, so only clients on the same machine can connect,
        // whereas the app's real web service is reached over the network.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- the store ----

    /** Adds a record of a kind (user, agent, region, enterprise, shop, device) from "Field=value" pairs; missing
     *  fields are empty, a missing key gets a UUID, missing AddTime/SortX get now/"0". Returns the live row. */
    public synchronized Map<String, String> add(String kind, String... fieldValues) {
        return insert(kind, pairs(fieldValues));
    }

    /** The live row of that kind whose field equals value (null if none or value empty). */
    public synchronized Map<String, String> find(String kind, String field, String value) {
        List<Map<String, String>> hits = where(kind, field, value);
        return hits.isEmpty() ? null : hits.get(0);
    }

    /** The live list of rows of a kind. */
    public synchronized List<Map<String, String>> rows(String kind) {
        List<Map<String, String>> rows = tables.get(kind);
        if (rows == null) throw new IllegalArgumentException("unknown kind " + kind);
        return rows;
    }

    private Map<String, String> insert(String kind, Map<String, String> values) {
        List<String> names = FIELDS.get(kind);
        if (names == null) throw new IllegalArgumentException("unknown kind " + kind);
        Map<String, String> row = new LinkedHashMap<>();
        for (String f : names) row.put(f, "");
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!names.contains(e.getKey())) throw new IllegalArgumentException(kind + " has no field " + e.getKey());
            row.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        if (row.get(names.get(0)).isEmpty()) row.put(names.get(0), UUID.randomUUID().toString());
        if ("".equals(row.get("AddTime"))) row.put("AddTime", now());
        if ("".equals(row.get("SortX"))) row.put("SortX", "0");
        rows(kind).add(row);
        return row;
    }

    private List<Map<String, String>> where(String kind, String field, String value) {
        List<Map<String, String>> hits = new ArrayList<>();
        if (value == null || value.isEmpty()) return hits;
        for (Map<String, String> r : rows(kind)) if (value.equals(r.get(field))) hits.add(r);
        return hits;
    }

    // ---- the operations: each returns the Result's content as escaped XML ("" = empty), null = unknown ----

    private String call(String m, Map<String, String> p) {
        switch (m) {
            case "UserLogin": {
                Map<String, String> u = find("user", "LoginName", p.get("userLoginName"));
                if (u == null || !u.get("LoginPwd").equals(p.get("userLoginPwd"))) return "";
                u.put("LastTime", now());
                return record(u);
            }
            case "DaiLiShangGetListAll": return list("DaiLiShang", rows("agent"));
            case "ZDB_XMQY_GetList": return list("ZDB_XMQY", where("region", "FatherID", p.get("fatherID")));
            case "QiYeGetObject": return record(find("enterprise", "QYID", p.get("qiyeID")));
            case "DianPuGetListForQiyeID": return list("DianPu", where("shop", "QiYeID", p.get("qiyeID")));
            case "DianPuGetObjet": return record(find("shop", "ID", p.get("dianpuID")));
            case "User_DevGetListForQieYeID": return list("User_Dev", where("device", "QiYeID", p.get("qiyeID")));
            case "User_DevGetListForDianPuID": return list("User_Dev", where("device", "QiYeDianPuID", p.get("dianpuID")));
            case "UserListForDianPuID": return list("User", where("user", "QiYeDianPuID", p.get("dianpuID")));
            case "deviceStatus": return record(find("device", "DevID", decrypt(p.get("devID"))));
            case "deviceController": return control(decrypt(p.get("param")));
            case "User_DevAddX": {
                Map<String, String> d = find("device", "DevID", trim(p.get("devID")));
                if (d == null) return "该设备不存在";
                if (!d.get("QiYeDianPuID").isEmpty()) return "该设备已被绑定";
                if (find("shop", "ID", p.get("dianpuID")) == null) return "该店铺不存在";
                d.put("QiYeID", arg(p, "qiyeID"));
                d.put("QiYeDianPuID", arg(p, "dianpuID"));
                d.put("JiQiBieMing", arg(p, "devBieMing"));
                d.put("JiQiIsEnable", "2");
                return "200";
            }
            case "deviceUpdateForBieMing": {
                Map<String, String> d = find("device", "DevID", p.get("devid"));
                if (d == null) return "该设备不存在";
                d.put("JiQiBieMing", arg(p, "bieming"));
                return "200";
            }
            case "User_DevDel": {
                Map<String, String> d = find("device", "DevID", p.get("DevID"));
                if (d == null) return "该设备不存在";
                if (d.get("QiYeDianPuID").isEmpty()) return "该设备未绑定";
                d.put("QiYeID", "");
                d.put("QiYeDianPuID", "");
                d.put("JiQiBieMing", "");
                d.put("JiQiIsEnable", "0");
                return "200";
            }
            case "UserReg": {
                Map<String, String> v = pick(p, "LoginName LoginPwd IsEnable QiYeID QiYeDianPuID QuanXianDaiMa Name GongHao DLSID");
                if (arg(p, "LoginName").isEmpty()) return "用户名不能为空";
                if (find("user", "LoginName", arg(p, "LoginName")) != null) return "用户名已存在";
                if (arg(p, "IsEnable").isEmpty()) v.put("IsEnable", "0"); // self-registration awaits QiYeRegX
                insert("user", v);
                return "200";
            }
            case "UserUpdate": {
                Map<String, String> u = find("user", "ID", p.get("ID"));
                if (u == null) return "该用户不存在";
                Map<String, String> v = pick(p, "LoginName LoginPwd IsEnable QiYeID QiYeDianPuID QuanXianDaiMa Name GongHao");
                if (arg(p, "LoginName").isEmpty()) return "用户名不能为空";
                Map<String, String> other = find("user", "LoginName", arg(p, "LoginName"));
                if (other != null && other != u) return "用户名已存在";
                if (arg(p, "LoginPwd").isEmpty()) v.remove("LoginPwd"); // empty = keep the current password
                u.putAll(v);
                return "200";
            }
            case "UserDel": return rows("user").remove(find("user", "ID", p.get("ID"))) ? "200" : "该用户不存在";
            case "QiYeRegX": {
                Map<String, String> u = find("user", "ID", p.get("UserID"));
                if (u == null) return "该用户不存在";
                if (arg(p, "QYID").isEmpty()) return "企业编号不能为空";
                if (find("enterprise", "QYID", p.get("QYID")) != null) return "该企业已存在";
                Map<String, String> v = pick(p, "QYID QYMingCheng QYDiZhi QYDiZhi1 QYLianXiRen QYTel DLSID");
                v.put("IsEnable", "1");
                insert("enterprise", v);
                u.put("QiYeID", arg(p, "QYID"));
                u.put("IsEnable", "1"); // 完善成功后即可登陆
                return "200";
            }
            case "QiYeUpdate": {
                Map<String, String> e = find("enterprise", "QYID", p.get("QYID"));
                if (e == null) return "该企业不存在";
                e.putAll(pick(p, "QYMingCheng QYDiZhi QYDiZhi1 QYLianXiRen QYTel IsEnable DLSID"));
                return "200";
            }
            case "DianPuAdd": {
                if (find("enterprise", "QYID", p.get("QiYeID")) == null) return "该企业不存在";
                insert("shop", pick(p, "DianPuMingCheng DianPuDiZhi DianPuLianXiRen DianPuTel IsEnable QiYeID"));
                return "200";
            }
            case "DianPuUpdate": {
                Map<String, String> s = find("shop", "ID", p.get("ID"));
                if (s == null) return "该店铺不存在";
                s.putAll(pick(p, "DianPuMingCheng DianPuDiZhi DianPuLianXiRen DianPuTel IsEnable QiYeID"));
                return "200";
            }
            case "DianPuDel": return rows("shop").remove(find("shop", "ID", p.get("ID"))) ? "200" : "该店铺不存在";
            default: return null;
        }
    }

    /** deviceController on "DevID,key,value": 200 set; 101 bad input; 102 no such device; 106 no type; 109 type C. */
    private String control(String param) {
        String[] a = param == null ? new String[0] : param.split(",", -1);
        if (a.length != 3) return "101";
        Map<String, String> d = find("device", "DevID", a[0]);
        if (d == null) return "102";
        if (d.get("SheBeiLeiXing").isEmpty()) return "106";
        if (d.get("SheBeiLeiXing").equals("C")) return "109"; // C-type cabinets are not controllable
        String key = a[1], value = a[2].trim();
        if (key.equals("device") || key.equals("defrost")) {
            if (!value.equals("1") && !value.equals("2")) return "101";
            d.put(key.equals("device") ? "switchStatus" : "defrost", value.equals("1") ? "1" : "0");
            return "200";
        }
        if (!NUMERIC_KEYS.contains(key)) return "101";
        try {
            new BigDecimal(value);
        } catch (NumberFormatException e) {
            return "101";
        }
        d.put(key, value);
        return "200";
    }

    /** The plain device ID from the AES/ECB/PKCS5 hex the app sends; a value that does not decrypt is taken as is. */
    static String decrypt(String hex) {
        if (hex == null) return null;
        try {
            if (hex.isEmpty() || hex.length() % 2 != 0) return hex.trim();
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) return hex.trim();
                b[i] = (byte) (hi * 16 + lo);
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return hex.trim();
        }
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("GET") && path.equals("/update.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>"
                        + updateVersion + "</version><name>" + esc(updateName) + "</name><url>http://127.0.0.1:" + port()
                        + "/lenglian.apk</url></update>");
            } else if (method.equals("GET") && path.equals("/lenglian.apk")) {
                // Answers with a short text body under the package content type, not with an
                // installable app package.
                send(ex, 200, "application/vnd.android.package-archive", "LengLian stand-in: placeholder for the app package\n");
            } else if (method.equals("POST") && path.equals("/Services.asmx")) {
                soap(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String ns = type.startsWith("application/soap+xml") ? SOAP12 : SOAP11;
        String m = null, result = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(ex.getRequestBody())));
            ns = SOAP12.equals(doc.getDocumentElement().getNamespaceURI()) ? SOAP12 : SOAP11;
            Element op = null;
            for (Element e : children(doc.getDocumentElement()))
                if (e.getLocalName().equals("Body") && !children(e).isEmpty()) op = children(e).get(0);
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "").trim();
            m = !action.isEmpty() ? action.substring(action.lastIndexOf('/') + 1) : op == null ? "" : op.getLocalName();
            Map<String, String> p = new HashMap<>();
            if (op != null) for (Element e : children(op)) p.put(e.getLocalName(), isNil(e) ? null : e.getTextContent());
            synchronized (this) {
                result = call(m, p);
            }
        } catch (Exception e) {
            result = null;
        }
        String body = result == null
                ? (ns.equals(SOAP12)
                    ? "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">unknown"
                        + " operation or bad request</s:Text></s:Reason></s:Fault>"
                    : "<s:Fault><faultcode>s:Client</faultcode><faultstring>unknown operation or bad request</faultstring></s:Fault>")
                : "<" + m + "Response xmlns=\"http://tempuri.org/\">" + (result.isEmpty() ? "<" + m + "Result/>"
                    : "<" + m + "Result>" + result + "</" + m + "Result>") + "</" + m + "Response>";
        send(ex, result == null ? 500 : 200, (ns.equals(SOAP12) ? "application/soap+xml" : "text/xml") + "; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ns + "\"><s:Body>" + body
                        + "</s:Body></s:Envelope>");
    }

    private static boolean isNil(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String name = a.getLocalName() == null ? a.getNodeName() : a.getLocalName();
            if ((name.equals("nil") || name.equals("null")) && a.getNodeValue().equals("true")) return true;
        }
        return false;
    }

    private static List<Element> children(Node n) {
        List<Element> out = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) out.add((Element) c);
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    // ---- small helpers ----

    /** A record's fields as compact XML; an empty field is written with nothing between its tags. */
    private static String record(Map<String, String> row) {
        if (row == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : row.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            sb.append(v.isEmpty() ? "<" + k + "/>" : "<" + k + ">" + esc(v) + "</" + k + ">");
        }
        return sb.toString();
    }

    private static String list(String tag, List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : rows) sb.append("<").append(tag).append(">").append(record(r)).append("</").append(tag).append(">");
        return sb.toString();
    }

    /** The named parameters that were sent (null → ""). */
    private static Map<String, String> pick(Map<String, String> p, String names) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String n : fields(names)) if (p.containsKey(n)) v.put(n, arg(p, n));
        return v;
    }

    private static Map<String, String> pairs(String[] fieldValues) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String fv : fieldValues) {
            int eq = fv.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("not Field=value: " + fv);
            v.put(fv.substring(0, eq).trim(), fv.substring(eq + 1).trim());
        }
        return v;
    }

    private static String arg(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static List<String> fields(String names) {
        return Arrays.asList(names.trim().split("\\s+"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
