/*
 * Holds app-wide shared values as static fields of one class: fixed strings and numbers, mutable
 * flags and lists that any code in the process can read and assign, and server URLs resolved once
 * when the class initializes. Those URLs pass through server(), which can point them at another
 * host through a JVM system property. Two helpers round-trip a string list through
 * SharedPreferences as one JSON string with Gson: saveArrayList writes it and getArrayList reads
 * it back under the same key. Field initializers run in textual order, so fields built from other
 * fields, such as the home-screen permission array at the end, take the values those fields hold
 * when the class loads.
 */
package com.evmero.redgreen.constants;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every member is static, so each mutable field holds one value for the whole process. That value
 * returns to its initializer only when the class is loaded again, as after a process restart.
 */
public class Constants {
    /**
     * There is no initializer, so this starts as null until some code assigns it.
     */
    public static String DELETING_PACKAGE_NAME;
    /**
     * Plain static booleans like this one start false, except STOP_TUTORIALS_AUTO_SWIPE, which
     * starts true. None of the boolean flags in this class are final, so a value set by one caller
     * is seen by every other caller in the process.
     */
    public static boolean IS_HOME_LAUNCHED = false;
    public static boolean HOME_PRESSED_BACK_PRESSED = false;
    /**
     * Fields marked final with a constant value, like this one, are compile-time constants that
     * javac copies into the classes that use them, so changing one means rebuilding those classes.
     * The non-final strings are read at run time instead.
     */
    public static final String BACKUP_PASSWORD = "BACKUP_PASSWORD";
    public static String HOMELOCK = "homelock";
    public static String PREFERENCE = "appLockpref";
    public static String APPLOCKSET = "lockSet";
    public static String APPUNLOCKSET = "unLockSet";
    public static String ISAPPLOCK = "isredgreenAppLock";
    public static String PIN = "pin";
    public static String ISFROMCHANGEEMAIL = "isFromChnageEmail";
    public static final String ISFROMCHANGEEMAILFINGERPRINT = "ISFROMCHANGEEMAILFINGERPRINT";
    public static final String LOCKTYPE_TEMP = "LOCKTYPE_TEMP";
    public static final String TEXT_TO_PLAIN = "pain text";
    public static final String THEMES = "Themes";
    /**
     * 2000 milliseconds, that is two seconds.
     */
    public static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
    public static boolean STOP_TUTORIALS_AUTO_SWIPE = true;
    public static String setPattern = "setPattern";
    /**
     * One shared ArrayList is created when the class loads. ArrayList has no synchronization of
     * its own, and its entries stay until some code removes them or the process ends.
     */
    public static ArrayList<String> AUTO_NAVIGATE_TO_SETTINGS_LIST = new ArrayList<>();
    public static boolean SHOW_USAGE_ACCESS_ANIMATION = false;
    public static boolean AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK = false;
    public static boolean AUTO_NAVIGATE_SETTINGS_FROM_FACEBOOK_OPTIMIZATION = false;
    public static boolean AUTO_NAVIGATE_SETTINGS_FROM_SPEED_BOOSTER = false;
    public static boolean AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER = false;
    public static boolean AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = false;
    public static boolean AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = false;
    public static boolean AUTO_NAVIGATE_TO_HOME_ACCESSIBILITY = false;
    public static boolean AUTO_NAVIGATE_TO_HOME_BATTERY_SAVER = false;
    public static String[] huaweiUnSupportedDevices = {"Y6 Pro", "Y560-L03", "HWTIT-L6735"};
    public static String REGISTER_ATLEAST_FINGERPRINT = "Register at least one fingerprint in Settings";
    public static String LOCK_SCREEN_SECURITY = "Lock screen security not enabled in Settings";
    public static String FINGERPRINT_AUTHENTICATION_PERMISSION = "Fingerprint authentication permission not enabled";
    public static String FINGERPRINT_SENSOR = "Your Device does not have a Fingerprint Sensor";
    public static String PATTERN = "pattern";
    public static String PATTERNTEMP = "patternTemp";
    public static String LOCKTYPE = "lockType";
    public static String ISFROMLOCKED = "isFromLocked";
    public static String UNINSTALLPROTECTIONSTATE = "uninstallprotectionState";
    public static String FINGERPRINTLOCKTYPE = "fingerprintlocktype";
    public static String FACEBOOK_VERSION_NAME = "";
    public static String SETTINGS_PACKAGE_NAME = "com.android.settings";

    public static String CHANGEPIN = "changepin";
    public static String SETTING = "setting";
    public static String ISFROMUNINSTALL = "isFromUninstall";
    public static String ISFROMUNINSTALLPROTECTION = "isFromUninstalProtection";
    public static String ISUNINSTALL = "isUninstall";
    public static String USAGESTATS = "usagestats";
    public static String FACEBOOK = "com.facebook.katana";
    public static String MESSAGE_NOTIFICATION = "message";
    /**
     * These are SimpleDateFormat-style pattern letters: MM is the month and mm the minute, and HH
     * is a 24-hour hour, so an afternoon time shows as 13 or higher with no AM or PM marker.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Each string equals the permission name Android declares for it in Manifest.permission, so
     * these values can be passed anywhere a permission name is expected.
     */
    public static String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static String CAMERA = "android.permission.CAMERA";
    public static String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String CALL_PHONE = "android.permission.CALL_PHONE";
    public static String ADD_VOICEMAIL = "android.permission.ADD_VOICEMAIL";
    public static String USE_SIP = "android.permission.USE_SIP";
    public static String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    public static String SEND_SMS = "android.permission.SEND_SMS";
    public static String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static String READ_SMS = "android.permission.READ_SMS";
    public static String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    public static String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String BODY_SENSORS = "android.permission.BODY_SENSORS";
    public static String MAIL = "mail";
    public static String FB_OPTIMIZED_COUNT = "FbOptimizedCount";
    public static String OPTIMIZE_FB = "OptimizeFb";
    public static String RATE_US = "RateUs";
    public static String NOTIFICATIONS = "Notification";
    public static String REDGREEN_PREFS = "RG_PREFS";
    public static String APPLOCK_KEY = "key";
    public static String APPLOCK_NAME_KEY = "name_key";
    public static String APPLOCK_PACKAGE_KEY = "package_key";
    public static String DATASECURITY_KEY = "data_security_key";
    public static String ASK_EVERY_TIME_APPS_KEY = "ask_every_time_apps_key";
    public static String DENY_APPS_KEY = "deny_apps_key";
    public static String ALLOW_APPS_KEY = "allow_apps_key";
    public static boolean FACEBOOK_OPTIMIZATION_PROCESS_STATE = false;
    public static boolean AUTO_CACHE_CLEAN_PROCESS_STATE = false;
    public static ArrayList<String> FACEBOOK_OPTIMIZATION_OPTIONS_LIST = new ArrayList<>();
    public static boolean FACEBOOK_LOGIN = false;
    public static boolean FACEBOOK_OPTIMIZATION_PROCESS_STARTED = false;
    public static boolean AUTO_CACHE_CLEAN_PROCESS_STARTED = false;
    public static boolean IS_WRITE_SETTINGS_NAVIGATED = false;
    public static int HOME_RESULT_CODE = 103;
    public static String PLAYSTORE_LINK = "https://play.google.com/store/apps/details?id=com.evmero.redgreen";
    public static String TEXTORPLAIN = "text/plain";
    public static String share = "I tried RedGreen on Android and it is awesome  thought you would love it too  download it at https://play.google.com/store/apps/details?id=com.evmero.redgreen&hl=en";
    public static String ISFIRSTRUN = "isFirstRun";
    public static String TUTORIALS = "tutorial";
    public static String AUTOLOCK = "askbefore";
    public static String TERMS_OF_SERVICE_URL = "https://vendor.example/products/termsofservice.html";
    public static String EvmeRo_URL = "http://www.vendor.example/";
    public static int mNotificationId = 1;
    public static String SAVED_AUTOCLEAN = "SavedAutoClean";
    public static String CLEANAPP_SWITCH = "cleanAppSwitch";
    public static String NOTIFY = "notify";
    public static String NOTIFY_INSTALLED = "notifyInstalled";
    public static String DIALOG_SETTING = "DialogSetting";
    public static String DIALOG_SETTING_INSTALLED = "DialogSettingInstalled";
    public static String ASK_BEFORE_DELETE = "AskBeforeDelete";
    public static String ASK_BEFORE_DELETE_INSTALLED = "AskBeforeDeleteInstalled";
    public static String CLEANAPP_STATE = "CleanApp_State";
    public static boolean IGNORE_SERVICE_FRONT_APP = false;
    /**
     * With no initializer, this field and SECURITY_LEVEL_HIGH start at 0, which is below both LOW
     * at 10 and MEDIUM at 5, until some code assigns them.
     */
    public static int SECURITY_LEVEL;
    public static int SECURITY_LEVEL_HIGH;
    public static int SECURITY_LEVEL_LOW = 10;
    public static int SECURITY_LEVEL_MEDIUM = 5;
    public static String PINSHOULDNOTEMPTY = "Pin should not empty. Please enter valid pin";
    /**
     * This user-facing message asks for four digits, and the next one asks for six.
     */
    public static String PLEASEENTERVALIDPIN = "Please enter 4 digit valid pin";
    public static String PLEASEENTERVALIDSIXDIGITPIN = "Please enter 6 digit valid pin";
    public static String SHUTTING_DOWN = "shutDownFstValue";
    public static String APPMANAGER_NOTIFICATION_TEXT = "appmanagernotificationtext";
    public static String sixDigitPatternisCheck = "sixdigitpinisCheck";
    public static String TOPIC_GLOBAL = "global";
    public static String SETYOURPATTERN = "Set Your Pattern";
    public static String CONFIRMPATTERN = "Confirm Your Pattern";
    public static String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public static String NEVER_ASK_MOVE_TO_INSTALL = "NEVER_ASK_MOVE_TO_INSTALL";
    public static String PACKAGENAME = "PACKAGENAME";
    public static String PACKAGE_NAME = "com.evmero.redgreen";
    public static String Permissions = "Permissions";
    public static String position = "position";
    public static String Loading = "Loading...";
    public static String mailto = "mailto:";
    public static String textplain = "text/plain";
    public static String activity = "activity";
    public static String key = "key";
    public static String list = "list";
    public static String isHintForFb = "isHintForFb";
    public static String isHintForCache = "isHintForCache";
    public static String isFromHomeForHint = "isFromHomeForHint";
    public static String isFromCleanAppNotification = "isFromCleanAppNotification";
    public static String isFromDataSecurity = "isFromDataSecurity";
    public static String isFromNotificAppManager = "isFromNotificAppManager";
    public static String UNINSTALL_PACKAGE = "UNINSTALL_PACKAGE";
    public static String PASSWORDNEXT = "passwordnext";
    public static String PASSWORD = "password";
    public static String NEXT = "Next";
    public static String TOP_PACKAGE = "TOP_PACKAGE";
    public static int MINUS_ONE = -1;
    public static double ZERO_ONE = 0.1;
    public static double ONE_EIGHT = 1.8;
    /**
     * These number-named ints are declared in one statement. They are not final, so each matches
     * its name only while no code reassigns it.
     */
    public static int ZERO = 0, ONE = 1, TWO = 2, THREE = 3, FOUR = 4, FIVE = 5, SEVEN = 7, TEN = 10, ELEVEN = 11, TWELVE = 12, THIRTEEN = 13, FOURTEEN = 14, TWENTY_THREE = 23, THIRTY_TWO = 32, FIFTEEN = 15, THIRTY = 30, NINETY_FIVE = 95, HUNDRED = 100, THOUSAND = 1000, ONE_ZERO_TWO_FOUR = 1024;
    public static int isFromFbSuccess = 0;
    public static String COMMA = ",";
    /**
     * This starts null, as do IMEI_NO, SCREEN_SIZE and SCREEN_DISPLAY further down, so readers
     * must allow for null until one is set.
     */
    public static String APPLOCK_FIRST_PACKAGE = null;
    public static String regId = "regId";
    public static String passwordFinal = "passwordFinal";
    public static String quesTag = "???";
    public static String push_notification = "push_notification";
    public static String appNotification = "appNotification";
    public static boolean isAWSHomeScreen = false;
    public static boolean isAWSAppManagerScreen = false;
    public static boolean isAWSSpeedBoosterScreen = false;
    public static boolean isAWSSaveBatteryScreen = false;
    public static boolean isAWSAppLockScreen = false;
    public static boolean isAWSDataSecurityScreen = false;
    /**
     * These are relative paths with no scheme or host, unlike the full URLs below.
     */
    public static String FEEDBACK_URL = "common/feedback/getquations";
    public static String UNINSTALL_FEEDBACK_URL = "common/uninstall/getquations";
    /**
     * This full URL is built without server(), so the redgreen.server property does not change its
     * host.
     */
    public static String PRODUCTION_SERVER_FEEDBACK_V2_URL = "https://appsprod.vendor.example/redgreen-api-v2/api/common/feedback_v2/getquations ";
    /**
     * This is resolved once during class initialization, so setting redgreen.server after the
     * class has loaded leaves BaseURL unchanged. The trailing slash survives because server
     * replaces only the part up to the first slash after the host.
     */
    public static String BaseURL = server("https://appsprod.vendor.example/redgreen-api-v2/api/");
    public static String AWS_SET = "awsSet";
    public static String AWS_TOKEN = "awsToken";
    public static String AWS_DEVICEDETAILS = "devicedetails";
    public static String AWS_DEVICEOSDETAILS = "deviceosdetails";
    public static String AWS_DEVICESIMDETAILS = "devicesimdetails";
    public static String AWS_DEVICEAPPDETAILS = "deviceappdetails";
    public static String AWS_PUSHNOTIFICATION = "pushnotification";
    public static String AWS_DEVICELOCATIONDETAILS = "devicelocationdetails";
    public static String AWS_DEVICE_PREVIOUS_LOCATION_DETAILS = "previousCountry";
    public static String AWS_DEVICEUSERCONTACTDETAILS = "deviceusercontactdetails";
    public static String AWS_MODIFIED_USER_CONTACT_DETAILS = "modifiedUserContactDetails";
    public static String AWS_HOMEDETAILS = "homesetting";
    public static String AWS_HOME_VERSION_FEEDBACK_DETAILS = "versionCode";
    public static String AWS_APPMANAGERDETAILS = "appmanager";
    public static String AWS_SAVEBATTERYDETAILS = "savebattery";
    public static String AWS_SPEEDBOOSTERDETAILS = "speedbooster";
    public static String AWS_APPLOCKDETAILS = "applock";
    public static String AWS_DATASECURITYDETAILS = "datasecurity";
    public static String AWS_LAUNCHDETAILS = "launch";
    public static String AWS_RG_VERSION_NAME = "rgVersionName";
    public static String IMEI = "imei";
    public static String IMEI_NO = null;
    public static String SCREEN_SIZE = null;
    public static String SCREEN_DISPLAY = null;
    public static String FEEDBACK_QUESTIONS_ID = "feedBackQuations";
    public static String FRAUD_APPS_ID = "fraudappslist";
    public static String EVMERO_RECOMMENDS = "EVMERO_RECOMMENDS";
    public static String FEEDBACK_QUESTIONS = "FEEDBACK_QUESTIONS";
    public static String FOR_FEEDBACK_QUESTIONS = "forFeedbackQuestions";
    public static String FOR_UNINSTALL_FEEDBACK_QUESTIONS = "forUninstallFeedbackQuestions";
    public static String UNINSTALL_FEEDBACK_QUESTIONS = "UNINSTALL_FEEDBACK_QUESTIONS";
    public static String FEEDBACK_GIVEN = "feedbackGiven";
    public static String UNINSTALL_FEEDBACK_GIVEN = "uninstallFeedbackGiven";
    public static String POST_FEEDBACK_ANSWERS_URL = "common/idAns";
    public static String POST_FEEDBACK_ANSWERS = "postFeedbackAns";
    /**
     * The regex's [^/]+ covers host and port together, so a redirected value replaces the explicit
     * port as well and keeps the path from /vendor-api on.
     */
    public static String APPLOCK_PASSWORD_URL = server("http://203.0.113.10:8080/vendor-api/rest/user/applock");
    public static long CACHE_SIZE = 0;
    /**
     * The setting redgreen.server (a JVM system property such as http://127.0.0.1:8090/), when set,
     * replaces the scheme, host and port of a vendor URL; the path is kept.
     */
    public static String server(String url) {
        // When the property is unset, getProperty returns null and the URL comes back exactly as
        // given.
        String server = System.getProperty("redgreen.server");
        // Trace: if the property holds a scheme, host and port without a trailing slash, one slash
        // is appended. For BaseURL the match ends at the slash before redgreen-api-v2, so the
        // result is the new origin followed by redgreen-api-v2/api/. A URL whose scheme has
        // capitals, or that has no slash after the host, does not match and is returned unchanged.
        // The replacement follows Matcher rules, so a dollar sign or backslash in the property
        // acts as a group reference or escape.
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+/", server.endsWith("/") ? server : server + "/");
    }

    public static String ADVANCED_CLEANED_CACHE_SIZE = "";
    public static String ADVANCED_CACHE_CLEAN_TASK_STARTED = "ADVANCED_CACHE_CLEAN_TASK_STARTED";
    /**
     * Like BaseURL, this goes through server once when the class loads, so the property must
     * already be set by then for it to take effect.
     */
    public static String EVMERO_RECOMMENDATIONS_URL=server("https://appsprod.vendor.example/CentralUtility/getAppsInfo");


    // Reads a JSON-stored string list; returns null when nothing is saved under the key.
    public static ArrayList<String> getArrayList(String key, SharedPreferences preferences) {
        Gson gson = new Gson();
        // getString returns null for a missing key, and Gson's fromJson returns null for a null
        // string, so a missing key yields null rather than an empty list. If the key holds a
        // non-string preference, getString throws ClassCastException.
        String json = preferences.getString(key, null);
        // The anonymous TypeToken subclass keeps the generic argument at run time, so Gson builds
        // an ArrayList of String. Stored text that is not valid JSON, or is not an array, makes
        // fromJson throw JsonSyntaxException.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * This writes what getArrayList reads: the list becomes one JSON string under key. For
     * example, a list of a and b is stored as ["a","b"] and read back as an equal list.
     */
    public static void saveArrayList(SharedPreferences preferences, ArrayList<String> list, String key) {
        // list.size() runs before anything is written, so a null list throws NullPointerException
        // and leaves the stored value as it was.
        Log.e("==================", "Gup===put==>" + list.size());
        Gson gson = new Gson();
        String json = gson.toJson(list);
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // getArrayList call right after therefore sees the new list, and no error from the disk
        // write reaches the caller.
        preferences.edit().putString(key, json).apply();
    }
    /**
     * These two shared lists are created empty when the class loads and last for the whole
     * process, like the other static lists.
     */
    public static ArrayList<String> SPLASH_LOADING_DATA = new ArrayList<>();
    public static ArrayList<String> Favourite_Apps_List = new ArrayList<>();
    /**
     * This is filled from READ_EXTERNAL_STORAGE and READ_PHONE_STATE during class initialization.
     * That works because both are declared higher up and already hold their strings. The array
     * keeps those values even if either field is later reassigned, and any caller can replace its
     * elements.
     */
    public static String[] PERMISSIONS_IN_HOME_SCREEN = {Constants.READ_EXTERNAL_STORAGE,
            Constants.READ_PHONE_STATE};
}
