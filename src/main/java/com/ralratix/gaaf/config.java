/*
 * Collects app-wide values in one class: server base paths, page addresses, request and result
 * codes, location defaults, list limits and a few runtime flags. Most fields are public static and
 * not final, so any class can change them while the app runs. debug, for example, reassigns
 * API_URL after a new address is saved, and plist sets IsNetworkPopup while its no-network dialog
 * is open and clears it when that dialog's OK is pressed.
 */
package com.ralratix.gaaf;

public class config {

    /**
     * Only these two codes are final, so they are the only values here that cannot be reassigned
     * at run time.
     */
    static final int PARSEPREFERENCE = 1;

    static final int ACTIVE_USER = 2;

    /**
     * These four have no initialiser, so they read 0 or null until some code assigns them.
     */
    public static int ANDROID_OS_VERSION;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static String USER_NAME;
    public static boolean IsNetworkPopup = false;
    public static String COPYRIGHT = "Deals App v. 1.80 - "+'\u00A9'+" Vendor, Inc.";


    public static String API_URL = "https://app.vendor.example/nchant/";

    public static String IMAGE_URL = "https://app.vendor.example/nchant/";


    /**
     * debug declares a PREFS_NAME with the same value, so both name one SharedPreferences file.
     */
    public static String PREFS_NAME = "MyPrefsFile";
    public static String TERMSANDCOND = "app.vendor.example/nchant/apptandc.jsp";
    public static String PRIVACY_POLICY = "app.vendor.example/nchant/appprivacy.jsp";
    public static String OFFER_AVAILABILITY = "app.vendor.example/nchant/offavail.html";
    public static String DEVICE_HELP = "app.vendor.example/nchant/devhelp.jsp?uuid=";
    public static String FAQ_LINK = "http://srv.vendor.example:9999/nchant/faq.jsp";
    public static String MORE_NUTRITIONAL_INFO = "http://srv.vendor.example:9999/nchant/nutinf.html";

    public static int LANG_CHANGED = 104;
    public static int FROM_LOGIN = 13;

    public static int RESULT_SETTINGS = 103;
    public static boolean isHome = false;

    public static int END_HOME = 15;
    public static int FROM_PROMOCODE = 17;
    public static int SETTINGS_LOGOUT = 106;

    public static int CHANGE_PASSWORD = 5;

    public static boolean LOCATION_ENABLED = true;
    public static boolean NETWORK_LOCATION_ENABLED = true;
    public static boolean LOCATION_POPUP_ON = false;
    public static boolean FINISH_APPLICATION = false;
    public static int STORE_MID = 1000;
    public static double DEFAULT_LAT = 37.763;
    public static double DEFAULT_LONG = -122.449;

    public static int MAX_DEALS = 100;
    public static int MAX_REWARDS_CARDS = 25;

    public static int REDEEEMED_TIME = 5;
    public static int EMPTY_END_DATE = 0;

    public static int REDEEMED_DEAL = 11;
    public static int REDEEMED_NODEAL = 22;

    public static String BRANDED_STORE_BUTTON_IMAGE = "bbimg.png";
    public static int MAX_GAAF_STORES = 2000;
    public static int SHOW_STORES = 7;
    public static String OC_SHOW_STORE_FLAG = "F";
    public static int MAX_SELECT_MERCHANTS_LIST_SIZE = 100;

    public static String DEBUG_ZIP = "99999";

    public static String PRODUCT_DIR = "products/img/";

    public static String FACEBOOK_NAME = "www.vendor.example/dealsFB";
    public static String FACEBOOK_CAPTION = "I got using the Deals App! Download this awesome app now at www.vendor.example/dealsFB and get yummy offers for yourself!";

}
