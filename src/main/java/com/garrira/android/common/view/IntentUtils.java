/*
 * Builds and starts common Android intents: viewing a PDF, dialing or calling a number, opening a
 * URL, sending an SMS, taking or picking an image, opening app settings, installing an APK, and
 * viewing a URI. Several methods first ask DeviceUtils2.canResolveIntent whether any activity
 * handles the intent, and return false, sometimes after a toast, when none does. The start(...,
 * msg) variants instead call startActivity directly and catch ActivityNotFoundException. The image
 * helpers catch any exception. A true result means an activity start was requested, not that the
 * user finished anything.
 */
package com.garrira.android.common.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;

import java.io.File;

/**
 * @description Some common business logic for common clients
 *
 */
public class IntentUtils {

    public static boolean openFile(Activity activity, File file) {
        // A null category and flags of -1 mean that neither a category nor flags are added.
        return openFile(activity, file, (String) null, -1);
    }

    public static boolean openFile(Activity activity, File file, String category, int flags) {
        if (activity != null && file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (StringUtils.isNotEmpty(category)) {
                intent.addCategory(category);
            }
            if (flags != -1) {
                intent.addFlags(flags);
            }
            // The MIME type is always application/pdf, whatever the file's extension.
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            if (DeviceUtils2.canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
                return true;
            }
            // A toast is shown only when the activity and file were given but no app handles the
            // intent. The placeholder in the message is filled in with the file kind.
            Toasts.showText("请安装可以浏览&&&&文件的应用".replace("&&&&", "PDF"));
        }
        return false;
    }

    public static boolean dial(Context context, String numberString) {
        if (context != null && numberString != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // NEW_TASK is needed because the context may not be an Activity. ACTION_DIAL only
            // opens the dialer with the number filled in; it does not place the call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + numberString));
            if (DeviceUtils2.canResolveIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean openUrl(Activity activity, String url) {
        if (activity != null && url != null) {
            // The URL is parsed as given, with no scheme added, so a string without a scheme may
            // resolve to no handler and fall through to the toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (DeviceUtils2.canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
                return true;
            }
            Toasts.showText("请安装可以浏览&&&&文件的应用".replace("&&&&", "网页"));
        }
        return false;
    }

    public static boolean start(Activity activity, Intent intent) {
        // Java picks between this overload and the Context one by the argument's static type, so a
        // variable typed as Activity lands here.
        if (activity != null && intent != null && DeviceUtils2.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean start(Context context, Intent intent) {
        if (context != null && intent != null && DeviceUtils2.canResolveIntent(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean start(Context context, Intent intent, String msg) {
        if (context == null || intent == null) {
            return false;
        }
        // There is no resolve check here. A missing handler surfaces as ActivityNotFoundException,
        // and the toast is shown only for a non-empty msg. Other exceptions propagate to the
        // caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (StringUtils.isNotEmpty(msg)) {
                Toasts.showText(msg);
            }
        }
        return false;
    }

    public static boolean start2(Context context, Intent intent) {
        // Passing a null msg makes a missing handler return false with no toast.
        return start(context, intent, null);
    }

    public static void start(Activity activity, Intent intent, String msg) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (StringUtils.isNotEmpty(msg)) {
                Toasts.showText(msg);
            }
        }
    }

    public static void start2(Activity activity, Intent intent) {
        start(activity, intent, null);
    }

    public static boolean call(Context context, String numberString) {
        if (context != null && numberString != null) {
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission. Without it
            // startActivity throws SecurityException, which is not caught here.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + numberString));
            if (DeviceUtils2.canResolveIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean captureImage(Fragment target, Uri imageUri, int requestCode) {
        boolean result = false;
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is the extra the camera app reads as the place to write the full-size
            // image. Without it, camera apps usually return only a small thumbnail.
            intent.putExtra("output", imageUri);
            target.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean pickImage(Fragment target, int requestCode, String title) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // The chooser shows the title over the list of apps. The picked image comes back to
            // the fragment's onActivityResult under requestCode.
            intent = Intent.createChooser(intent, title);
            target.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean sendSms(Activity activity, String number, String content) {
        // An empty number returns false with no toast. The toast is shown only when no SMS app
        // resolves.
        if (activity == null || StringUtils.isEmpty(number)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("smsto:" + number);
        intent.setData(uri);
        intent.putExtra("sms_body", content);
        if (DeviceUtils2.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
            return true;
        }
        Toasts.showText("抱歉，您的系统不支持该功能");
        return false;
    }

    /**
     * Open third party apps's settings page
     * @param packageName Package name of third party's apps
     * @return true if context and packageName are given
     */
    public static boolean openAppSettings(Context context, String packageName) {
        Intent intent;
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
            // Opens the details screen for the given package. If that screen is missing, the
            // general app list is opened through start2, which swallows a second failure, so the
            // method still returns true.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            start2(context, intent);
        }
        return true;
    }

    /**
     * Install third party APK
     * @param path APK file path
     * @return true if open installing page successful
     */
    public static boolean installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return start2(context, intent);
        }
        return false;
    }

    public static boolean view(Context context, String uri, int flags) {
        if (context == null || StringUtils.isEmpty(uri)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // -1 means no flags; any other value is added to the intent before the resolve-checked
        // start.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        return start(context, intent);
    }
}
