/*
 * Static holder for a service address, an update address and a key. Both addresses can be
 * overridden through system properties; otherwise the defaults apply.
 */
package mimelin;

public class Path {
     private static String LengLianPath=System.getProperty("lenglian.service","http://service.example:803/Services.asmx");
    private static String key="YOUR_16_CHAR_KEY";
    private static String updateUrl=System.getProperty("lenglian.update","http://service.example:804/update.xml");
    public static String get_UpdatePath(){
        return updateUrl;
    }
    public static String get_LengLianPath(){
         return LengLianPath;
    }
    public static String get_AESKey(){
         return key;
    }
}
