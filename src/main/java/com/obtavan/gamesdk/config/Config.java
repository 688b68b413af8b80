/*
 * Holds the SDK's process-wide settings: server domains, mutable session values, fixed folders
 * under external storage, SharedPreferences key names, and helpers that build file paths.
 * DEVICE_ID and APP_ID are lazily filled caches: the getters read the device or SharedPreferences
 * only while the field is empty, and setAPPID writes memory and preferences together. The cache
 * helpers share one layout. A package-specific root from getCachePath is followed by MD5 hashes of
 * the user, ticket, URL or chat code. Each returns an empty string instead of a path when a
 * required input is null or empty.
 */
package com.obtavan.gamesdk.config;

import android.content.Context;
import android.os.Environment;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.io.File;

public class Config {
    /**
     * 需要测试时请打开，这样方便logcat观察|关闭不要在意
     */
    public static boolean showDebugLog = false;
    /**
     * 域名地址
     */
    public static String WEB_DOMAIN = "http://www.gamesdk.example";
    public static String IMG_DOMAIN = "http://pic.gamesdk.example";
    public static String FAFA_DOMAIN = "http://fafa.gamesdk.example";

    /**
     * APPID，为空时从SharedPreferences读取
     */
    public static String APP_ID = "";

    /**
     * Cache for getDeviceId; stays empty until a call with a non-null Context fills it.
     */
    public static String DEVICE_ID = "";

    /**
     * 创建文件夹的根目录名称（sdcard/APPNAME）
     */
    public final static String OBTAVAN_GAME_SDK = "OBTAVAN_GAME_SDK";

    /**
     * Session values shared across the SDK; RANDOM_KEY is the key QTC2CDialog passes to
     * DESUtil.des3decrypt when reading a join response.
     */
    public static String RANDOM_KEY = "";
    public static String TOKEN = "";
    public static long TIME_STAMP = 0;

    /**
     * Resolved once when the class is initialised, so every File below is fixed to the external
     * storage root seen at that moment.
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD,
            OBTAVAN_GAME_SDK);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "screenshot");
    public static final File FILE_CONTACTS_STR = new File(FILE_LOCAL, "usercstr");
    public static final File FILE_DOWN = new File(FILE_LOCAL, "download");
    public static final File FILE_PUSH = new File(FILE_LOCAL, "pushfiles");
    public static final File FILE_PUSH_ID = new File(FILE_PUSH, "id");
    public static final File FILE_PUSH_TOPICS = new File(FILE_PUSH, "topics");
    public static final File FILE_PUSH_CONTENT = new File(FILE_PUSH, "content");
    /**
     * Points to the same folder as FILE_PIC_SCREENSHOT, since both join FILE_LOCAL with
     * "screenshot".
     */
    public static final File FILE_SHOT_FILES = new File(FILE_LOCAL, "screenshot");
    /**
     * sharedpreferences的key
     */
    public static final String KEY_LOGIN_COUNTRY = "qt_user_country";
    public static final String KEY_LOGIN_PHONE = "qt_user_phone";
    public static final String KEY_LOGIN_AUTOKEY = "qt_user_autokey";
    public static final String KEY_LOGIN_USERID = "qt_user_userid";
    public static final String KEY_LOGIN_TICKET = "qt_user_ticket";
    public static final String KEY_LOGIN_ISREG = "qt_user_isreg";
    public static final String KEY_LOGIN_USER_FACE = "qt_user_face";
    public static final String KEY_LOGIN_USER_NAME = "qt_user_name";
    public static final String KEY_C2C_ISTUI = "qt_user_istui";
    public static final String KEY_C2C_UCODE = "qt_user_ucode";


    public static final String KEY_CHANNEL_NAME = "qt_channel";
    public static final String KEY_APK_C2C = "qt_apk_c2c";
    public static final String KEY_APK_MODIFIED_TIME = "qt_apk_mtime";
    public static final String KEY_GAME_AREA = "qt_game_area";
    public static final String KEY_WX_APPID = "qt_wx_appid";
    public static final String KEY_RANKING = "qt_ranking";
    public static final String KEY_RANKING_UPDATE = "qt_ranking_update";
    /**
     * Preference key under which setAPPID stores the app id and getAPPID(Context) reads it back.
     */
    public static final String KEY_OBTAVAN_APPID = "KEY_OBTAVAN_APPID";

    public static final String KEY_MSG_LINK_NUM = "qt_m_link_n";
    public static final String KEY_MSG_MSG_NUM = "KEY_MSG_MSG_NUM";
    public static final String KEY_MSG_INVITE_NUM = "KEY_MSG_INVITE_NUM";
    public static final String KEY_MSG_NOTICE_NUM = "KEY_MSG_NOTICE_NUM";
    public static final String KEY_MSG_INVITE_ASK_NUM = "KEY_MSG_INVITE_ASK_NUM";
    public static final String KEY_MSG_ASK_NUM = "KEY_MSG_ASK_NUM";
    public static final String KEY_MSG_UPDATE_NUM = "KEY_MSG_UPDATE_NUM";
    public static final String KEY_MSG_ADD_FRIENDS = "KEY_MSG_ADD_FRIENDS";
    public static final String KEY_MSG_PK_NUM = "KEY_MSG_PK_NUM";

    public static final String KEY_MSG_CC_NUM = "KEY_MSG_CC_NUM";
    public static final String KEY_MSG_CC_ID = "KEY_MSG_CC_ID";
    public static final String KEY_MSG_CC_USER_FACE = "KEY_MSG_CC_USER_FACE";
    public static final String KEY_MSG_NOTICE_STR = "KEY_MSG_NOTICE_STR";
    public static final String KEY_MSG_INVITE_ASK_STR = "KEY_MSG_INVITE_ASK_STR";
    public static final String KEY_MSG_ASK_STR = "KEY_MSG_ASK_STR";
    public static final String KEY_MSG_UPDATE_STR = "KEY_MSG_UPDATE_STR";
    public static final String KEY_MSG_MSG_STR = "KEY_MSG_MSG_STR";
    public static final String KEY_MSG_INVITE_STR = "KEY_MSG_INVITE_STR";

    public static final String KEY_ACT_NEW_NUM = "KEY_NEW_ACT_NUM";
    public static final String KEY_ACT_READED_ID = "KEY_ACT_READED_ID";

    public static final String BROADCAST_UPDATE_UI = "qt_BROADCAST_UPDATE_UI";

    public static final String FILE_SEPARATOR = "###";

    public static final String KEY_SDK_CONFIGS_JSON = "qt_sdk_configs_json";
    public static final String KEY_QUESTION_C_JSON = "KEY_QUESTION_C_JSON";
    public static final String KEY_READ_CONTACTS_TAG = "KEY_READ_CONTACTS_TAG";

    public static final String KEY_ACTIVATED = "KEY_ACTIVATED";
    public static final String KEY_PAY_SMS_CONFIG = "KEY_PAY_SMS_CONFIG";

    /**
     * Returns the cached device id, asking IMEIUtil only while DEVICE_ID is empty; a null Context
     * yields an empty string and leaves the cache untouched.
     */
    static public String getDeviceId(Context mContext) {
        if (mContext == null) {
            return "";
        }

        if (StringUtils.isNull(DEVICE_ID)) {
            DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(mContext);
        }
        return DEVICE_ID;
    }

    /**
     * Without a Context nothing can be loaded from preferences, so this returns APP_ID as it
     * stands, which is empty until getAPPID(Context) or setAPPID has filled it.
     */
    static public String getAPPID() {
        return getAPPID(null);
    }

    static public String getAPPID(Context context) {
        // Preferences are read only while APP_ID is empty; once it is filled, later calls return
        // the in-memory value without touching storage.
        if (StringUtils.isNull(APP_ID)) {
            if (context != null)
                APP_ID = SPUtil.getSP(context,
                        KEY_OBTAVAN_APPID, "");
        }

        return APP_ID;
    }

    static public void setAPPID(Context context, String appid) {
        // An empty appid or a null Context is ignored, leaving both the in-memory value and the
        // stored one unchanged.
        if (!StringUtils.isNull(appid) && context != null) {
            APP_ID = appid;
            SPUtil.setSP(context, KEY_OBTAVAN_APPID, appid);
        }
    }

    /**
     * Builds <external root>/OBTAVAN_GAME_SDK/usercstr/<md5 of ticket>, one contacts file per
     * ticket.
     */
    public static String getContactsFileName(String ticket) {
        return new StringBuilder().append(FILE_CONTACTS_STR.getAbsolutePath())
                .append("/").append(MD5Util.md5(ticket)).toString();
    }

    /**
     * Same folder with an extra upload segment, so the upload copy for a ticket sits beside the
     * plain contacts file rather than over it.
     */
    public static String getContactsUploadFileName(String ticket) {
        return new StringBuilder().append(FILE_CONTACTS_STR.getAbsolutePath())
                .append("/upload/").append(MD5Util.md5(ticket)).toString();
    }

    /**
     * Gives <cache root><md5 of ticket>/url/<md5 of url>, so entries are separated per ticket and
     * named by hashes instead of the raw ticket and URL.
     */
    public static String getUrlCacheFileName(Context context, String ticket,
                                             String url) {
        if (context == null || StringUtils.isNull(ticket)
                || StringUtils.isNull(url)) {
            return "";
        }
        return new StringBuilder().append(getCachePath(context))
                .append(MD5Util.md5(ticket)).append("/url/")
                .append(MD5Util.md5(url)).toString();
    }

    public static String getUrlCacheFileName(Context context, String url) {
        if (context == null || StringUtils.isNull(url)) {
            return "";
        }
        // Uses the logged-in user's id in place of a ticket, so the same URL maps to a different
        // file for each user.
        String userId = ObtaVan.getLoginInfo(context).getUserid();

        return new StringBuilder().append(getCachePath(context))
                .append(MD5Util.md5(userId)).append("/url/")
                .append(MD5Util.md5(url)).toString();
    }

    public static String getChatCacheFileName(Context context, String userId,
                                              String code) {
        if (context == null || StringUtils.isNull(userId)
                || StringUtils.isNull(code)) {
            return "";
        }
        // Only the package name is needed from the Context, so this delegates to the String
        // overload, which callers without a Context can use directly.
        return getChatCacheFileName(context.getPackageName(), userId, code);
    }

    public static String getChatCacheFileName(String packageName,
                                              String userId, String code) {
        if (packageName == null || StringUtils.isNull(userId)
                || StringUtils.isNull(code)) {
            return "";
        }

        // For package com.x.y this gives <external root>/Android/data/com.x.y/cache/<md5 of
        // userId>/chat/<md5 of code>.
        return new StringBuilder().append(getCachePath(packageName))
                .append(MD5Util.md5(userId)).append("/chat/")
                .append(MD5Util.md5(code)).toString();
    }

    /**
     * Unlike the other per-user entries this is a single file per user, named msgLinks, with no
     * hashed suffix.
     */
    public static String getMsgLinksCacheFileName(String packagenName, String userId) {
        if (packagenName == null || StringUtils.isNull(userId)) {
            return "";
        }

        return new StringBuilder().append(getCachePath(packagenName))
                .append(MD5Util.md5(userId)).append("/msgLinks").toString();
    }

    public static String getCachePath(Context context) {
        if (context == null) {
            return "";
        }
        return getCachePath(context.getPackageName());
    }

    public static String getCachePath(String packageName) {
        if (packageName == null) {
            return "";
        }

        // The trailing slash matters: every caller appends a hash directly after it, so removing
        // it would merge the folder and file names.
        return new StringBuilder().append(FILE_SDCARD.getAbsolutePath())
                .append("/Android/data/").append(packageName).append("/cache/")
                .toString();
    }
}
