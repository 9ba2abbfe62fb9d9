/*
 * Exposes the app's push-message permission name as a string constant.
 */
package esri.com.lenglian;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="esri.com.lenglian.permission.JPUSH_MESSAGE";
  } 
}
