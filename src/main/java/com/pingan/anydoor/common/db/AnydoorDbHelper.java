/*
 * Holds the SQL text that creates and drops the SDK's SQLite tables, grouped by table into inner
 * classes, next to static helper methods on those same classes. The helpers decode, scale and
 * round bitmaps; read and set screen brightness through Settings.System and the window; close
 * streams; debounce repeated calls; check installed packages; build request parameters; collect
 * plugin ids with messages; and AES-encrypt or decrypt column values. Stored values are decrypted
 * on the way out: getDecryptedColumn and getDecryptedString each read a column and pass it through
 * OprMsgTable.decrypt. That method and encrypt take their key from ADConfigManager at every call.
 * The debounce helpers share one static timestamp, so a call to either one moves the window for
 * both.
 */
package com.pingan.anydoor.common.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnydoorDbHelper {
    private static String DB_NAME = "anydoor.db";
    private static int DB_VERSION = 25;

    AnydoorDbHelper parent;

    private AnydoorDbHelper(AnydoorDbHelper parent) {
    }

    public AnydoorDbHelper() {
		super();
	}

    private static String TABLE_APP_INFO = "t_appinfo";
    private static String COLUMN_ID = "id";
    private static String COLUMN_APP_INFO = "appInfo";

    /**
     * The app info table has an autoincrement id and one TEXT column holding the whole app info.
     * IF NOT EXISTS lets this run on every open without touching an existing table or its rows.
     */
    private static String CREATE_TABLE_APP_INFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_APP_INFO + "(" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + COLUMN_APP_INFO
            + " TEXT" + ")";

    /**
     * Running this drop and then the create above leaves an empty table with the current schema.
     */
    private static String DROP_TABLE_APP_INFO = "drop table if exists "
            + TABLE_APP_INFO;


    /**
     * Besides the voice table SQL, this class carries bitmap helpers. Each helper catches
     * OutOfMemoryError, requests a GC and returns null instead of throwing.
     */
    public class VoiceTable {
        private static String VOICE_PARAM_PLUGIN_ID = "ownerPluginId";
        private static String VOICE_PARAM_KEYWORD = "key";
        private static String VOICE_PARAM_INPUT_TYPE = "type";
        private static String VOICE_PARAM_PLUGIN_URL = "url";

        private static String TABLE_VOICE="t_voice";

        /**
         * The voice table has an autoincrement _id, then four varchar(50) columns in this order:
         * type, url, key and the owning plugin id.
         */
        private static String CREATE_TABLE_VOICE = "create table if not exists "
                + TABLE_VOICE
                + "("
                + "_id integer primary key autoincrement,"
                + VOICE_PARAM_INPUT_TYPE
                + " varchar(50),"
                + VOICE_PARAM_PLUGIN_URL + " varchar(50),"
                + VOICE_PARAM_KEYWORD
                + " varchar(50),"
                + VOICE_PARAM_PLUGIN_ID
                + " varchar(50)"
                + ")";

        private static String DROP_TABLE_VOICE = "drop table if exists "
                + TABLE_VOICE;

        /**
         * Threshold for isNearZero: any factor whose absolute value is at most 0.00001 counts as
         * zero.
         */
        private static final float EPSILON = 0.00001f;

        private AnydoorDbHelper parent;

        public VoiceTable() {
        }

        private VoiceTable(AnydoorDbHelper parent) {
        }

        /**
         * Decodes the resource and wraps it in a BitmapDrawable tied to the same Resources, so the
         * drawable takes its density. The result is null if decoding runs out of memory.
         */
        private static Drawable loadBitmapDrawable(Resources resources, int id) {
            Drawable img = null;
            try {
                Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(resources,id);
                img = new BitmapDrawable(resources, bm);
            }catch (OutOfMemoryError ex){
                System.gc();
            }
            return img;
        }

        /**
         * Renders any drawable into a new bitmap at its intrinsic size. Only OutOfMemoryError is
         * caught; other exceptions from createBitmap, such as a non-positive intrinsic size, reach
         * the caller.
         */
        private static Bitmap drawableToBitmap(Drawable drawable) {

            Bitmap bitmap = null;

            try {
                // Non-opaque drawables get ARGB_8888 so their alpha is kept. Fully opaque ones use
                // RGB_565, which needs half the memory per pixel.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE
                                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // Setting the bounds is required because a drawable paints only inside its bounds.
                // Without this call nothing, or the wrong area, would be drawn.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }catch (OutOfMemoryError ex){
                System.gc();
            }
            return bitmap;
        }

        /**
         * Returns null if memory runs out, or if the resource cannot be decoded as an image.
         */
        public static Bitmap decodeBitmapResource(Resources resources, int id) {
            Bitmap bm = null;
            try {
                bm = NBSBitmapFactoryInstrumentation.decodeResource(resources,id);
            }catch (OutOfMemoryError ex){
                System.gc();
            }
            return bm;
        }

        /**
         * A null bitmap, or a near-zero factor on either axis, returns the input unchanged rather
         * than building a 0-pixel bitmap. If the scaled copy cannot be allocated, the result is
         * null, not the original. For example, 200x100 scaled by 0.5, 0.5 gives 100x50.
         */
        public static Bitmap scaleBitmap(Bitmap bm, float scaleX, float scaleY) {
            if (bm == null) {
                return bm;
            }
            if (isNearZero(scaleX) || isNearZero(scaleY)) {
                return bm;
            }
            final Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap scaledBitmap = null;
            try {
                // The filter flag set to true makes the scaled copy use bilinear filtering, so
                // downscaled icons are smoothed.
                scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
            }catch (OutOfMemoryError ex){
                System.gc();
            }
            return scaledBitmap;
        }

        /**
         * For example, 0.000005 returns true and 0.0001 returns false.
         */
        public static boolean isNearZero(float val) {
            return Math.abs(val) <= EPSILON;
        }


        /**
         * scaleRatio is a target height in pixels, not a factor. Dividing it by the bitmap height
         * gives one factor that is applied to both axes, so the aspect ratio is kept. For example,
         * a 120-pixel-tall image with scaleRatio 60 is scaled by 0.5 to 60 pixels tall. A
         * near-zero target is logged and the bitmap comes back unscaled.
         */
        private static Bitmap loadScaledBitmap(Resources resources, int id,float scaleRatio) {
            Bitmap bm = decodeBitmapResource(resources, id);
            if (isNearZero(scaleRatio)) {
                HFLogger.e("pluginList", "豆子的高度: " + scaleRatio);
            } else {
                // This reads bm.getHeight() directly, so the decode must have produced a bitmap.
                bm = scaleBitmap(bm, scaleRatio / bm.getHeight(), scaleRatio/ bm.getHeight());
            }
            return bm;
        }

        /**
         * Same height-fitting rule as loadScaledBitmap, applied to a bitmap the caller already
         * holds. bm must be non-null whenever the target is not near zero.
         */
        public static Bitmap scaleBitmapToHeight(Bitmap bm,float scaleRatio) {
            if (isNearZero(scaleRatio)) {
                HFLogger.e("pluginList", "豆子的高度: " + scaleRatio);
            } else {
                bm = scaleBitmap(bm, scaleRatio / bm.getHeight(), scaleRatio/ bm.getHeight());
            }
            return bm;
        }

        /**
         * Adds the "rym_" prefix and lowercases the name with Locale.CHINA, then looks it up in
         * the app's own package. For example, "Icon_Home" of type "drawable" resolves drawable
         * rym_icon_home. The result is -1 when there is no context or no resources, and 0 when
         * getIdentifier finds nothing.
         */
        private static int getResIdByName(Context context, String typeName,String resName) {
            if (context == null || context.getResources() == null) {
                return -1;
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            return context.getResources().getIdentifier("rym_" + resName.toLowerCase(Locale.CHINA),typeName,appInfo.packageName);
        }

        /**
         * Fills a widthPixels x heightPixels rounded rectangle with color, then draws the old
         * bitmap at oldW x oldH into a layer. The corner radius is roundPixels. Any part of the
         * image beyond the target size is cut off at the right and bottom. Wherever the image is
         * transparent, the fill color shows through.
         */
        public static Bitmap createRoundedBitmap(int oldW, int oldH, int widthPixels,int heightPixels,
                                       Bitmap oldBitmap, float roundPixels, int color) {
            BitmapDrawable imgDrawable = new BitmapDrawable(oldBitmap);
            Bitmap circleBitmap = Bitmap.createBitmap(widthPixels, heightPixels,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            RectF rect = new RectF(0, 0, widthPixels, heightPixels);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, roundPixels, roundPixels, paint);
            // SRC_ATOP keeps the destination's alpha. When the layer is merged back at restore(),
            // image pixels therefore land only inside the rounded rectangle, and the corners stay
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            imgDrawable.setBounds(0, 0, oldW, oldH);
            // The layer is composited with this paint only when restore() runs. Drawing the image
            // straight onto the canvas would skip the SRC_ATOP mask.
            canvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);
            imgDrawable.draw(canvas);
            canvas.restore();
            return circleBitmap;
        }

        /**
         * Returns null for a missing view or a zero width or height; otherwise draws the view into
         * a new w x h ARGB_8888 bitmap. The view is drawn from its own top-left corner, so
         * anything outside w x h is cut off.
         */
        public static Bitmap createViewBitmap(View view, int w, int h, float dx,
                                              float dy, int color) {
            if (view == null) {
                return null;
            }
            if (w == 0 || h == 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) (float) w,
                    (int) (float) h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-0.0F, -0.0F);
            view.draw(canvas);
            return bitmap;
        }
    }


    /**
     * Holds the notification table SQL, together with helpers that read or change screen
     * brightness through Settings.System and the current window.
     */
    public class NotificationTable {

        private static String TABLE_NOTIFICATION = "t_notification";
        private static String COLUMN_PULL_MESSAGE_ID = "pullMessageId";
        private static String COLUMN_APP_ID = "appId";
        private static String COLUMN_MSG_TITLE = "msgTitle";
        private static String MSG_CONTENT = "msgContent";
        private static String COLUMN_BUSINESS_TYPE = "businessType";
        private static String MSG_TYPE = "msgType";
        private static String COLUMN_IMG_URL = "imgUrl";
        private static String COLUMN_TAG = "tag";
        private static String COLUMN_ACTION_TYPE = "actionType";
        private static String COLUMN_ACTION_VALUE = "actionValue";
        private static String COLUMN_IS_READED = "isReaded";
        private static String MSG_TIME = "msgTime";
        private static String COLUMN_SDK_IS_READED = "sdkIsReaded";
        private static String COLUMN_BUSINESS_TYPE_TXT = "businessTypeTxt";
        private static String COLUMN_USER_TYPE = "userType";
        private static String COLUMN_EX = "ex";
        private static String COLUMN_EX_PARAMS = "exParams";
        private static String COLUMN_USER_ID = "userId";
        private static String COLUMN_IS_DISPLAYED = "isDisplayed";

        /**
         * Every column stores text except isReaded, which is an INT. The read flag is therefore
         * compared as a number, unlike the rest.
         */
        private static String CREATE_TABLE_NOTIFICATION = "create table if not exists "
                + TABLE_NOTIFICATION
                + "("
                + COLUMN_PULL_MESSAGE_ID
                + " PRIMARYKEY VARCHAR NOT NULL,"
                + COLUMN_APP_ID
                + " TEXT,"
                + COLUMN_MSG_TITLE
                + " TEXT,"
                + MSG_CONTENT
                + " TEXT,"
                + COLUMN_BUSINESS_TYPE
                + " TEXT,"
                + MSG_TYPE
                + " TEXT ,"
                + COLUMN_IMG_URL
                + " TEXT,"
                + COLUMN_TAG
                + " TEXT,"
                + COLUMN_ACTION_TYPE
                + " TEXT,"
                + COLUMN_ACTION_VALUE
                + " TEXT,"
                + COLUMN_IS_READED
                + " INT,"
                + MSG_TIME
                + " VARCHAR,"
                + COLUMN_SDK_IS_READED
                + " VARCHAR,"
                + COLUMN_BUSINESS_TYPE_TXT
                + " VARCHAR,"
                + COLUMN_USER_TYPE
                + " VARCHAR,"
                + COLUMN_EX
                + " TEXT,"
                + COLUMN_EX_PARAMS
                + " TEXT,"
                + COLUMN_USER_ID + " VARCHAR" + ")";

        private static String DROP_TABLE_NOTIFICATION = "drop table if exists "
                + TABLE_NOTIFICATION;

        private AnydoorDbHelper parent;

        public NotificationTable() {
        }

        private NotificationTable(AnydoorDbHelper parent) {
        }

        /**
         * 判断是否开启了自动亮度调节
         */
        public static boolean isAutoBrightnessEnabled(
                ContentResolver contentResolver) {
            // This default is returned when the brightness-mode setting does not exist, so a
            // missing setting reads as manual mode.
            boolean mode = false;
            try {
                mode = Settings.System.getInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (Settings.SettingNotFoundException ex) {
                HFLogger.e(ex.toString());
            }
            return mode;
        }

        /**
         * 获取屏幕亮度
         */
        public static int getScreenBrightness(Activity activity) {
            // Returned when reading the system brightness fails for any reason, so callers cannot
            // tell a failure from a real value of 0. activity must be non-null.
            int screenBrightness = 0;
            ContentResolver contentResolver = activity.getContentResolver();
            try {
                screenBrightness = Settings.System.getInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                HFLogger.e(e.toString());
            }
            return screenBrightness;
        }

        /**
         * 设置当前屏幕亮度值 0--255，并使之生效
         */
        public static void setScreenBrightness(Activity activity,
                                               int screenBrightness) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Maps a 0–255 brightness to the window's 0.0–1.0 scale; for example, 128 gives about
            // 0.502. Only this window changes, not the system setting. A negative input yields a
            // negative value, which the window treats as "no override".
            Float brightness = screenBrightness * (1 / 255f);
            lp.screenBrightness = brightness;
            HFLogger.d("lxy", "set  lp.screenBrightness == " + lp.screenBrightness);
            // Changes to the LayoutParams take effect only once they are passed back through
            // setAttributes.
            window.setAttributes(lp);
        }

        /**
         * 关闭自动亮度调节
         */
        public static void disableAutoBrightness(Activity activity) {
            // Writes the system-wide mode, not just this app's. Writing Settings.System requires
            // the WRITE_SETTINGS permission, and the call throws without it.
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        /**
         * 开启自动亮度调节
         */
        public static void enableAutoBrightness(Activity activity) {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }

        /**
         * Writes the brightness setting, then notifies observers registered on that setting's URI
         * so they can react to the new value. As with the other writes, WRITE_SETTINGS is
         * required.
         */
        private static void notifySystemBrightness(ContentResolver cr,int value) {//调用该函数可以改变系统亮度
            Uri uri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
                    value);
            cr.notifyChange(uri, null);
        }

    }

    /**
     * Holds the plugin table SQL and a helper that closes Closeable resources.
     */
    public class PluginTable {

        private static String TABLE_PLUGIN = "t_plugin";
        private static String COLUMN_PLUGIN_UID = "pluginUid";
        private static String COLUMN_DETAIL = "detail";
        private static String COLUMN_ICON = "icon";
        private static String COLUMN_ICON_COLOR = "iconColor";
        private static String COLUMN_H5_BASE_URL = "h5BaseUrl";
        private static String COLUMN_H5_CACHEABLE = "h5Cacheable";
        private static String COLUMN_UPDATED_DATE = "updatedDate";
        private static String COLUMN_COL_SPAN = "colSpan";
        private static String COLUMN_BG_IMGS = "bgImgs";
        private static String COLUMN_ICON_IMG = "iconImg";
        private static String COLUMN_HAS_MESSAGE = "hasMessage";

        private static String CATEGORY = "category";
        private static String COMPANY = "company";
        private static String NAME = "name";
        private static String PLUGIN_SET = "pluginSet";
        private static String TITLE = "title";
        private static String TYPE = "type";
        private static String URL = "url";
        private static String VERSION = "version";
        private static String COLUMN_ICON_TYPE = "iconType";
        private static String COLUMN_ICON_TIME_SPAN = "iconTimeSpan";
        private static String COLUMN_ICON_START_TIME = "iconStartTime";
        private static String COLUMN_ICON_END_TIME = "iconEndTime";
        private static String COLUMN_PLUGIN_VERSION = "pluginVersion";
        private static String COLUMN_ICON_VERSION = "iconVersion";
        private static String COLUMN_H5_TIME = "h5Time";
        private static String COLUMN_MD5_SIGN = "md5Sign";
        private static String COLUMN_NEED_LOGIN = "needLogin";
        private static String COLUMN_USER_SYSTEM = "userSystem";
        private static String COLUMN_SHAPE = "shape";
        private static String COLUMN_TITLE_COLOR = "titleColor";
        private static String COLUMN_DETAIL_COLOR = "detailColor";
        private static String COLUMN_ALIAS = "alias";
        private static String COLUMN_URL_BAD_NETWORK = "url4BadNetWork";
        private static String COLUMN_DISPLAY_SCENARIOS = "displayScenarios";
        private static String COLUMN_IS_HIDE = "isHide";
        private static String COLUMN_MESSAGE_URL = "messageUrl";
        private static String COLUMN_IS_OPERATION_MAGENT = "isOperationMagent";
        private static String COLUMN_IS_NEW_PLUGIN = "isNewPlugin";
        private static String COLUMN_NAVIGATION_VERSION = "navigationVersion";
        private static String COLUMN_AUTO_DOWNLOAD = "autoDownload";
        private static String COLUMN_IS_JUMPING_APP = "isJumpingApp";
        private static String COLUMN_IS_PROMPT_INSTALLATION = "isPromptInstallation";
        private static String COLUMN_JUMPING_LINK = "jumpingLink";
        private static String COLUMN_DOWNLOAD_TIME = "downloadTime";
        private static String COLUMN_JUMP_APP_PACKAGE = "jumpAppPackageAndroid";
        private static String COLUMN_JUMP_APP_VERSION = "jumpAppVersionAndroid";

        private AnydoorDbHelper parent;

        public PluginTable() {
        }

        private PluginTable(AnydoorDbHelper parent) {
        }

        /**
         * Accepts null and logs any exception from close() instead of throwing. It can therefore
         * run in a finally block without replacing an exception already in flight.
         */
        public static void close(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ex) {
                    HFLogger.e("IOUtils", ex.toString());
                }
            }
        }

        /**
         * Besides the autoincrement id, every plugin field is stored as TEXT, including flags,
         * colors, versions and times. Readers must parse these values themselves. The column order
         * here is the table's physical order.
         */
        private static String CREATE_TABLE_PLUGIN = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PLUGIN
                + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_PLUGIN_UID
                + " TEXT,"
                + NAME
                + " TEXT,"
                + TYPE
                + " TEXT,"
                + CATEGORY
                + " TEXT,"
                + COMPANY
                + " TEXT,"
                + VERSION
                + " TEXT,"
                + TITLE
                + " TEXT,"
                + COLUMN_DETAIL
                + " TEXT,"
                + URL
                + " TEXT,"
                + COLUMN_ICON
                + " TEXT,"
                + COLUMN_ICON_COLOR
                + " TEXT,"
                + COLUMN_H5_BASE_URL
                + " TEXT,"
                + COLUMN_H5_CACHEABLE
                + " TEXT,"
                + COLUMN_UPDATED_DATE
                + " TEXT,"
                + COLUMN_ICON_IMG
                + " TEXT,"
                + COLUMN_BG_IMGS
                + " TEXT,"
                + COLUMN_COL_SPAN
                + " TEXT,"
                + COLUMN_HAS_MESSAGE
                + " TEXT,"
                + COLUMN_H5_TIME
                + " TEXT,"
                + COLUMN_MD5_SIGN
                + " TEXT,"
                + COLUMN_NEED_LOGIN
                + " TEXT,"
                + COLUMN_USER_SYSTEM
                + " TEXT,"
                + PLUGIN_SET
                + " TEXT,"
                + COLUMN_ALIAS
                + " TEXT,"
                + COLUMN_TITLE_COLOR
                + " TEXT,"
                + COLUMN_DETAIL_COLOR
                + " TEXT,"
                + COLUMN_SHAPE
                + " TEXT,"
                + COLUMN_URL_BAD_NETWORK
                + " TEXT,"
                + COLUMN_MESSAGE_URL
                + " TEXT,"
                + COLUMN_IS_OPERATION_MAGENT
                + " TEXT,"
                + COLUMN_ICON_VERSION
                + " TEXT,"
                + COLUMN_ICON_TYPE
                + " TEXT,"
                + COLUMN_ICON_TIME_SPAN
                + " TEXT,"
                + COLUMN_ICON_START_TIME
                + " TEXT,"
                + COLUMN_ICON_END_TIME
                + " TEXT,"
                + COLUMN_IS_HIDE
                + " TEXT,"
                + COLUMN_DISPLAY_SCENARIOS
                + " TEXT,"
                + COLUMN_IS_NEW_PLUGIN
                + " TEXT,"
                + COLUMN_PLUGIN_VERSION
                + " TEXT,"
                + COLUMN_AUTO_DOWNLOAD
                + " TEXT,"
                + COLUMN_IS_JUMPING_APP
                + " TEXT,"
                + COLUMN_IS_PROMPT_INSTALLATION
                + " TEXT,"
                + COLUMN_JUMPING_LINK
                + "  TEXT,"
                + COLUMN_DOWNLOAD_TIME
                + "  TEXT,"
                + COLUMN_JUMP_APP_PACKAGE
                + " TEXT,"
                + COLUMN_JUMP_APP_VERSION
                + " TEXT,"
                + COLUMN_NAVIGATION_VERSION
                + " TEXT)";

        private static String DROP_TABLE_PLUGIN = "drop table if exists "
                + TABLE_PLUGIN;
    }

    /**
     * The pull-time table pairs a mamcId with a pullMsgTime, both VARCHAR, and declares no key, so
     * duplicate rows are possible. The class also carries the debounce helpers.
     */
    public class PullTimeTable {
        private static String TABLE_PULL_TIME = "t_pull_time";

        private static String CREATE_TABLE_PULL_TIME = "create table if not exists "
                + TABLE_PULL_TIME
                + "("
                + "mamcId"
                + " VARCHAR ,"
                + "pullMsgTime" + " VARCHAR" + ")";

        private static String DROP_TABLE_PULL_TIME = "drop table if exists "
                + TABLE_PULL_TIME;

        private AnydoorDbHelper parent;

        public PullTimeTable() {
        }

        private PullTimeTable(AnydoorDbHelper parent) {
        }

        /**
         * True only when the gap is strictly between 100 ms and range. For example, last 1000 and
         * new 1500 with range 700 gives 500, so true. A 50 ms gap, a gap of range or more, or a
         * negative gap gives false.
         */
        private static boolean isWithinRange(long newPressTime,
                                             long lastPressTime, long range) {
            long duration = newPressTime - lastPressTime;
            if (100 < duration && duration < range) {
                return true;
            }
            return false;
        }

        /**
         * Time of the last call that was not treated as a repeat, shared by isRapidRepeat and
         * isRapidRepeatWithin. Because it starts at 0, the first call sees a huge duration and is
         * never a repeat. It is public, so outside code can reset it.
         */
        public static long lastCallTime = 0;

        /**
         * A call within 700 ms of the last accepted call is a repeat and leaves lastCallTime
         * unchanged, so the window is measured from the last accepted call. With calls at 0, 500
         * and 900 ms, the 500 ms call is a repeat and the 900 ms call is accepted. A zero or
         * negative duration (same millisecond, or the clock moved back) counts as not a repeat.
         */
        private static boolean isRapidRepeat() {
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - lastCallTime;
            if (0 < duration && duration < 700) {
                return true;
            }
            lastCallTime = currentTime;
            return false;
        }

        /**
         * Same rule as isRapidRepeat with a caller-chosen window in milliseconds. Since both share
         * lastCallTime, an accepted call to either one restarts the window for the other.
         */
        public static boolean isRapidRepeatWithin(long val) {
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - lastCallTime;
            if (0 < duration && duration < val) {
                return true;
            }
            lastCallTime = currentTime;
            return false;
        }
    }

    public class InitialConfigTable {

        private static String TABLE_INITIAL_CONFIG = "t_initial_config";


        /**
         * The initial config table has an autoincrement id and one TEXT column holding the whole
         * configuration.
         */
        private static String CREATE_TABLE_INITIAL_CONFIG = "CREATE TABLE IF NOT EXISTS "
                + TABLE_INITIAL_CONFIG
                + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "initialConfigInfo" + " TEXT)";

        private static String DROP_TABLE_INITIAL_CONFIG = "drop table if exists "
                + TABLE_INITIAL_CONFIG;

        private AnydoorDbHelper parent;

        public InitialConfigTable() {
        }

        private InitialConfigTable(AnydoorDbHelper parent) {
        }

        private static void prepareContext(Context context) {
        }

        /**
         * False for a null context or an empty name. GET_UNINSTALLED_PACKAGES also finds packages
         * that were uninstalled but kept their data, so those count as installed.
         */
        public static boolean isPackageInstalled(Context context, String packageName) {
            boolean installed = false;
            if (context != null) {
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        context.getPackageManager()
                                .getApplicationInfo(packageName,
                                        PackageManager.GET_UNINSTALLED_PACKAGES);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        installed = false;
                    } catch (NullPointerException e) {//maybe context pms is null
                        installed = false;
                    }
                }
            }
            return installed;
        }

        /**
         * Reads the cursor's current row, so the caller must position the cursor first. The result
         * is "" when the cursor is null or the name is empty, and null when the column does not
         * exist. Otherwise it is the decrypted value, which is also null if decryption fails.
         */
        private static synchronized String getDecryptedColumn(Cursor cursor, String columnName) {
            String strColumnValue = "";
            if (cursor != null
                    && !TextUtils.isEmpty(columnName)) {
                int index = cursor.getColumnIndex(columnName);
                if (index >= 0) {
                    // This takes OprMsgTable's class lock while holding this class's lock, so
                    // decryption is serialized with every encrypt and decrypt call.
                    String temp = OprMsgTable.decrypt(cursor.getString(index));
                    strColumnValue = temp;
                } else {
                    strColumnValue = null;
                }
            }
            return strColumnValue;
        }

        /**
         * All six device and app fields must be non-empty. userId is not checked, so info without
         * a user still counts as complete.
         */
        public static boolean isInfoComplete(AnydoorInfo anydoorInfo) {
            return anydoorInfo != null
                    && !TextUtils.isEmpty(anydoorInfo.devicedId)
                    && !TextUtils.isEmpty(anydoorInfo.deviceType)
                    && !TextUtils.isEmpty(anydoorInfo.osVersion)
                    && !TextUtils.isEmpty(anydoorInfo.appId)
                    && !TextUtils.isEmpty(anydoorInfo.appVersion)
                    && !TextUtils.isEmpty(anydoorInfo.sdkVersion);
        }

        /**
         * A null info gives an empty parameter set. Otherwise seven parameters are added,
         * including userId, which isInfoComplete does not require. The field devicedId is sent
         * under the key "deviceId".
         */
        public static HFRequestParam buildRequestParam(AnydoorInfo anydoorInfo) {
            HFRequestParam baseRequestParam = new HFRequestParam();
            if (anydoorInfo != null) {
                baseRequestParam.addParams("userId", anydoorInfo.userId);
                baseRequestParam.addParams("deviceId", anydoorInfo.devicedId);
                baseRequestParam.addParams("deviceType", anydoorInfo.deviceType);
                baseRequestParam.addParams("osVersion", anydoorInfo.osVersion);
                baseRequestParam.addParams("appId", anydoorInfo.appId);
                baseRequestParam.addParams("appVersion", anydoorInfo.appVersion);
                baseRequestParam.addParams("sdkVersion", anydoorInfo.sdkVersion);
            }
            return baseRequestParam;
        }

        /**
         * Walks the top-level plugins of the SDK plugin data, one level deep. For a "SET" category
         * plugin, only its sub-plugins are checked and the set's own hasMessage is ignored. Any
         * other plugin is added when its hasMessage is "Y". Both comparisons ignore case. The
         * result is never null, and ids are not de-duplicated.
         */
        public static List<String> getPluginIdsWithMessage() {
            List<String> pluginIds = new ArrayList<String>();
            List<PluginInfo> allPlugins = null;
            final PluginData pluginData = com.pingan.anydoor.module.plugin.PluginManager.getInstance()
                    .getSdkPluginData();
            if (pluginData != null) {
                allPlugins = pluginData.getData();
            }
            if (allPlugins != null) {
                for (PluginInfo plugin : allPlugins) {
                    if (plugin != null
                            && "SET"
                            .equalsIgnoreCase(plugin.category)) {
                        List<PluginInfo> plugins = plugin.subPluginInfos;
                        if (plugins != null && plugins.size() > 0) {
                            for (PluginInfo p : plugins) {
                                if ("Y"
                                        .equalsIgnoreCase(p.hasMessage)) {
                                    pluginIds.add(p.pluginUid);
                                }
                            }
                        }
                    } else if (plugin != null
                            && "Y"
                            .equalsIgnoreCase(plugin.hasMessage)) {
                        pluginIds.add(plugin.pluginUid);
                    }
                }
            }
            return pluginIds;
        }

        /**
         * Decodes twice: the first pass only reads the image size, and the second decodes with a
         * sample size. requestWidth and requestHeight must be positive, since they are used as
         * divisors.
         */
        public static Bitmap decodeSampledBitmap(int resId, int requestWidth, int requestHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeResource(JarResources.getResources(), resId, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int widthScale = width / requestWidth;
            int heightScale = height / requestHeight;
            // Takes the smaller of the two integer ratios, so both decoded dimensions stay at
            // least as large as requested. For example, 1000x600 requested at 200x200 gives ratios
            // 5 and 3, so 3. The decoder rounds that down to 2 and produces 500x300. A ratio of 0
            // or 1 decodes at full size.
            int scale = widthScale >= heightScale ? heightScale : widthScale;
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            return NBSBitmapFactoryInstrumentation.decodeResource(JarResources.getResources(), resId, options);
        }
    }

    public class IconTable {
        private static String TABLE_ICON = "t_icon";
        private static String COLUMN_PLUGIN_UID = "pluginUid";
        private static String COLUMN_ICON_VERSION = "iconVersion";
        private static String COLUMN_ICON_TYPE = "iconType";
        private static String COLUMN_ICON_TIME_SPAN = "iconTimeSpan";
        private static String COLUMN_ICON_START_TIME = "iconStartTime";
        private static String COLUMN_ICON_END_TIME = "iconEndTime";
        private static String COLUMN_ICON_CLICKED = "iconClicked";
        private static String COLUMN_IS_ANIMA_PLAYED = "isAnimaPlayed";
        private static String COLUMN_PLUGIN_VERSION = "pluginVersion";
        /**
         * The icon table has an autoincrement id and eight TEXT columns per plugin icon, including
         * display window times and whether it was clicked and animated.
         */
        private static String CREATE_TABLE_ICON = "CREATE TABLE IF NOT EXISTS "
                + TABLE_ICON
                + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_PLUGIN_UID
                + " TEXT,"
                + COLUMN_ICON_VERSION
                + " TEXT,"
                + COLUMN_ICON_TYPE
                + " TEXT,"
                + COLUMN_ICON_TIME_SPAN
                + " TEXT,"
                + COLUMN_ICON_START_TIME
                + " TEXT,"
                + COLUMN_ICON_END_TIME
                + " TEXT,"
                + COLUMN_ICON_CLICKED
                + " TEXT,"
                + COLUMN_IS_ANIMA_PLAYED + " TEXT," + COLUMN_PLUGIN_VERSION
                + " TEXT)";
        private static String DROP_TABLE_ICON = "drop table if exists "
                + TABLE_ICON;

        private static String TALKING_DATA_APP_ID = "talkingDataAppId";
        private static String APP_ID_KEY = "APPid";
        private static String USER_TYPE_KEY = "UserType";
        private static String MAMC_ID_KEY = "MAMCid";
        private static String VERSION_KEY = "Version";
        private static String PLUGIN_NAME_KEY = "pluginName";

        private AnydoorDbHelper parent;

        public IconTable() {
        }

        private IconTable(AnydoorDbHelper parent) {
        }
    }

    /**
     * 运营消息表
     */
    public class OprMsgTable {
        /**
         * This is the name of a config entry, not the key itself. Its value's first 16 characters
         * become the AES key, read again on every encrypt and decrypt call.
         */
        private static final String KEY = "pcenterrsapublickey";
        private static String TABLE_OPR_MSG = "t_oprmsg";

        private static String COLUMN_ID = "id";
        private static String COLUMN_CONTENT = "content";
        private static String COLUMN_MSG_INDEX = "msgIndex";
        private static String COLUMN_URL = "url";
        private static String COLUMN_START_COLOR = "startColor";
        private static String COLUMN_END_COLOR = "endColor";

        /**
         * The autoincrement _id is the row key. id is a separate TEXT column holding the message's
         * own id.
         */
        private static String CREATE_TABLE_OPR_MSG = "CREATE TABLE IF NOT EXISTS "
                + TABLE_OPR_MSG
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COLUMN_ID
                + " TEXT,"
                + COLUMN_CONTENT
                + " TEXT,"
                + COLUMN_MSG_INDEX
                + " TEXT,"
                + COLUMN_URL
                + " TEXT,"
                + COLUMN_START_COLOR
                + " TEXT,"
                + COLUMN_END_COLOR + " TEXT)";

        private static String DROP_TABLE_OPR_MSG = "drop table if exists "
                + TABLE_OPR_MSG;

        private AnydoorDbHelper parent;

        public OprMsgTable() {
        }

        private OprMsgTable(AnydoorDbHelper parent) {
        }

        /**
         * Returns "" for a null result set or an empty key. Otherwise the column is found by name
         * and its string is decrypted, so the result can be null if decryption fails.
         */
        public static String getDecryptedString(HFDBResultSet result,
                                                String key) {
            String strResult = "";
            if (result != null && !TextUtils.isEmpty(key)) {
                int index = result.getColumnIndexByKey(key);
                strResult = decrypt(result.getStringValue(index));
            }
            return strResult;
        }

        /**
         * An empty string maps to itself without touching the cipher. Any exception returns null;
         * this includes a config value that is missing or shorter than 16 characters, which makes
         * substring throw. The method is synchronized on the same class lock as decrypt, so the
         * two never run at once.
         */
        public static synchronized String encrypt(String originString) {
            String encryptString = "";
            if ("".equals(originString)) {
                encryptString = "";
            } else {
                try {
                    encryptString = AESCoder.encrypt(originString, ADConfigManager.getInstance().getConfig(KEY).substring(0, 16));
                } catch (Exception e) {
                    encryptString = null;
                    HFLogger.e(e);
                }
            }
            return encryptString;
        }

        /**
         * Same empty-string and failure rules as encrypt. The plaintext is trimmed, so leading and
         * trailing whitespace does not survive a round trip: " a " comes back as "a".
         */
        public static synchronized String decrypt(String encryptedString) {
            String decryptString = "";
            if ("".equals(encryptedString)) {
                decryptString = "";
            } else {
                try {
                    decryptString = AESCoder.decrypt(encryptedString, ADConfigManager.getInstance().getConfig(KEY).substring(0, 16)).trim();
                } catch (Exception e) {
                    decryptString = null;
                    HFLogger.e(e);
                }
            }

            return decryptString;
        }
    }

}
