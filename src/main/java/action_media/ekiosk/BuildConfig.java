package action_media.ekiosk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "action_media.ekiosk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ekiosk_prod";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "1.5.0";
  public static final String CONTENT_API_URL = "https://content.kiosk.example";
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final String PUSHWIT_APP_ID = "YOUR_PUSHWIT_APP_ID";
  public static final String PUSH_API_URL = "https://api-push.kiosk.example";
  public static final String PUSH_WITH_SERV_URL = "https://api-push.kiosk.example/";
}
