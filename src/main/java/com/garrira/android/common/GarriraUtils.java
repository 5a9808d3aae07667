/*
 * Static helpers for Android views, contexts, WebViews, cookies and device checks. Several methods
 * resolve a Context to its hosting Activity through findActivityContext, which unwraps
 * ContextWrapper layers; isContextAlive, postDoubleClick and setTitleLeftClickAsKeyBack build on
 * that lookup. The key-back helpers fall back to GlobalApp.topActivity when the resolved context
 * is not a BaseActivity2. The WebView helpers walk a view tree depth first, and removeCookie
 * rewrites the CookieManager entries for one URL. The class keeps no state of its own beyond its
 * constants.
 */
package com.garrira.android.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.FileUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GarriraUtils {

    public static final String SERVICE_NUMBER_STR = "4001-2345-67"; // 在线客服数字
    public static final String SERVICE_NUMBER = "4001234567"; // 在线客服数字
    public static final int DEFAULT_COUNT_20 = 20;

    /**
     * Inflates the layout against root so the child gets root's layout params, but attaches it by
     * hand. Root is emptied first, so afterwards the child is its only view, and root is made
     * visible. The cast to T is unchecked, so a mismatched T fails with a ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(LinearLayout root, int viewId) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        View child = inflater.inflate(viewId, root, false);
        if (child != null) {
            // removeAllViewsInLayout drops the old children without requesting a layout pass; the
            // addView call that follows requests one.
            root.removeAllViewsInLayout();
            root.addView(child);
            ViewUtils.setVisibilityIfChanged(root, View.VISIBLE);
        }
        return (T) child;
    }

    /**
     * 拷贝Asset文件到指定目录下
     * @param context 上下文对象
     * @param assetPath 文件路径
     * @param destPath 文件夹
     */
    public static boolean copyAssetTo(Context context, String assetPath, String destPath) {
        // A path containing "." is copied as a single file; any other path is listed as an asset
        // directory and copied recursively. Any exception returns false. For a directory the
        // result is the AND of all children, so one failed entry gives false, while an empty
        // directory gives true.
        try {
            if (assetPath.contains(".")) {
                // A destination without "." is taken as a folder and the asset's file name is
                // appended. For example, asset "fonts/a.ttf" with destination "out" becomes "out"
                // joined with "a.ttf". A destination that contains "." is used as the target file
                // path as it is.
                if (destPath.lastIndexOf(".") == -1) {
                    int separatorIndex = assetPath.lastIndexOf(FileUtils.SEPARATOR);
                    String fileName = separatorIndex == -1 ? assetPath : assetPath.substring(separatorIndex + 1);
                    destPath = FileUtils.joinPath(destPath, fileName);
                }
                FileUtils.copyToFile(context.getAssets().open(assetPath), destPath, false);
            } else {
                boolean copied = true;
                for (String path : context.getAssets().list(assetPath)) {
                    // &= keeps copying the remaining entries after a failure while still recording
                    // that failure.
                    copied &= copyAssetTo(context, FileUtils.joinPath(assetPath, path), FileUtils.joinPath(destPath, path));
                }
                return copied;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the getBaseContext chain of ContextWrapper layers for at most maxTraversDepth levels
     * and returns the first Activity found. It returns null for a null context, a context that is
     * not a wrapper, or when the depth runs out. A depth of 0 checks only the given context.
     */
    @Deprecated
    public static Activity findActivityContext(Context context, int maxTraversDepth) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (maxTraversDepth > 0 && context instanceof ContextWrapper) {
            return findActivityContext(((ContextWrapper) context).getBaseContext(), maxTraversDepth - 1);
        }

        return null;
    }

    /**
     * Same lookup with a depth of 100, but it returns the original context instead of null when no
     * Activity is found, so a non-null input always yields a non-null Context.
     */
    public static Context findActivityContext(Context context) {
        Activity activity = findActivityContext(context, 100);
        if (activity != null) {
            return activity;
        }

        return context;
    }

    /**
     * A context counts as alive only when it resolves to an Activity. A FragmentActivity is
     * checked through its support FragmentManager. Other activities use isDestroyed from API 17,
     * and isFinishing below that, because isDestroyed is not available there. A context with no
     * Activity, such as the application context, returns false.
     */
    @SuppressLint("NewApi")
    public static boolean isContextAlive(Context context) {
        Activity activity = findActivityContext(context, 100);

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            return !fragmentActivity.getSupportFragmentManager().isDestroyed();
        } else if (activity != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isFinishing();
            } else {
                return !activity.isDestroyed();
            }
        }

        return false;
    }

    /**
     * 将标题栏左侧点击按钮热区当做back键点击，点击后调用onKeyBack(true)。
     */
    public static void setTitleLeftClickAsKeyBack(View leftView) {
        Context context = findActivityContext(leftView.getContext());
        
        if (!(context instanceof BaseActivity2)) {
            // Falls back to the current top activity when the view's context does not resolve to a
            // BaseActivity2.
            context = GlobalApp.topActivity;
        }

        // When the top-activity fallback is not a BaseActivity2 either, this ends in the
        // IllegalStateException below.
        if ((leftView != null) && (context instanceof BaseActivity2)) {
            final Context keyContext = context;
            // The listener keeps the activity resolved at this moment, not the one current at
            // click time. Each click runs onKeyBack(true) between the NBSEventTraceEngine enter
            // and exit calls.
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    
                    ((BaseActivity2) (keyContext)).onKeyBack(true);
                    
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            throw new IllegalStateException(leftView.getContext().getClass() + " must implements IAtyCallback");
        }
    }

    /**
     * 主动触发按键的back事件；非强制且未被拦截时调用系统的back。
     */
    public static void invokeKeyBack(Context context, boolean forced) {
        // Only a non-null context is swapped for the top activity; a null context goes straight to
        // the else branch.
        if (context != null && !(context instanceof BaseActivity2)) {
            context = GlobalApp.topActivity;
        }
        if ((context instanceof BaseActivity2)) {
            BaseActivity2 activity = (BaseActivity2) context;
            boolean hasIntercept = activity.onKeyBack(forced);
            // The system back runs only when the call is not forced and onKeyBack did not
            // intercept it. For example, forced false with onKeyBack returning false leads to
            // onBackPressed, while forced true never does.
            if (!(forced || hasIntercept)) {
                ((Activity) context).onBackPressed();
            }
        } else {
            throw new IllegalStateException(context.getClass() + " must implements IAtyCallback");
        }
    }

    /**
     * Only on API levels 11 to 16 (above 10 and below 17), removes the JavaScript interface named
     * "searchBoxJavaBridge_" from the given WebView, or from every WebView found recursively under
     * a ViewGroup. removeJavascriptInterface exists from API 11, which is why TargetApi is set.
     * Null views and other API levels are left alone.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void fixedWebViewInnerBug(View view) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (view instanceof WebView) {
                ((WebView) view).removeJavascriptInterface("searchBoxJavaBridge_");
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    if (child instanceof WebView) {
                        fixedWebViewInnerBug(child);
                    } else if (child instanceof ViewGroup) {
                        fixedWebViewInnerBug(child);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search that returns the root itself if it is a WebView, otherwise the first
     * WebView in child order, or null when there is none.
     */
    public static WebView findWebViewDeeply(View rootView) {
        WebView result = null;
        if (rootView instanceof WebView) {
            result = (WebView) rootView;
        } else if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                result = findWebViewDeeply(vg.getChildAt(i));
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Forwards to postDoubleClick only when the resolved activity is a GarriraBaseActivityV2;
     * otherwise nothing happens.
     */
    public static void postDoubleClick(Context context, final int id) {
        context = findActivityContext(context);
        if (context instanceof GarriraBaseActivityV2) {
            ((GarriraBaseActivityV2) context).postDoubleClick(id);
        }
    }

    /**
     * Returns label unchanged when it is null or already uses the shared GlobalApp.iconFont
     * instance, compared by identity. Otherwise it loads the icon font asset and applies it. A
     * null resources leaves the typeface unchanged. A new Typeface is created from the asset on
     * each such call.
     */
    public static TextView buildIconfontTypeface(TextView label, Resources resources) {
        if (label == null || (GlobalApp.iconFont != null && GlobalApp.iconFont == label.getTypeface())) {
            return label;
        }
        Typeface face = resources == null ? null : Typeface.createFromAsset(resources.getAssets(), "iconfont/iconfont2.ttf");

        if (face != null) {
            label.setTypeface(face);
        }
        return label;
    }
    
    /**
     * Dials the default SERVICE_NUMBER.
     */
    public static void dialCustomerService(Activity activity) {
        dialCustomerService(activity, GarriraUtils.SERVICE_NUMBER);
    }

    /**
     * An empty number falls back to the one-argument overload, which passes the non-empty default,
     * so the recursion ends after one hop.
     */
    public static void dialCustomerService(Activity activity, String customerServiceNumber) {
        if (StringUtils.isEmpty(customerServiceNumber)) {
            dialCustomerService(activity);
        } else {
            IntentUtils.dial(activity, customerServiceNumber);
        }
    }
    

    /**
     * True only on API 16 or lower, when the brand equals the checked string ignoring case, and
     * when the trimmed, lowercased model starts with "mi", optional whitespace, then "2". For
     * example, "Mi2x" becomes "mi2x" and matches, while "MI 3" does not.
     */
    public static boolean isMobileXioMi2() {
        int apiLevel = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        @SuppressWarnings("unused")
        String androidVer = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        if (StringUtils.isNotEmpty(model)) {
            model = model.trim().toLowerCase();
        }
        boolean isMi2 = apiLevel <= 16 && "xiaomi".equalsIgnoreCase(brand) && StringUtils.isNotEmpty(model) && model.matches("mi\\s*2.*");
        return isMi2;
    }

    /**
     * The cookie string looks like "a=1;b=2;c=3". Any entry named name is dropped.
     * That cookie is then expired and the remaining entries are set again one by one. For
     * example, removing "b" leaves "a=1" and "c=3". Returns true only when an entry matched.
     */
    public static boolean removeCookie(String url, String name) {
        // a=1;b=2;c=3
        if (StringUtils.isNotEmpty(url)) {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (StringUtils.isNotEmpty(cookie)) {
                String[] cookies = cookie.split(";");
                // Holds the entries to keep, trimmed and in their original order.
                List<String> noClearCookies = new ArrayList<String>(cookies == null ? 1 : cookies.length + 1);
                boolean clearCookie = false;
                for (int i = 0; cookies != null && i < cookies.length; i++) {
                    String singleCookie = cookies[i].trim();
                    if (StringUtils.isNotEmpty(singleCookie)) {
                        // Matching uses the prefix name + "=", so removing "b" drops "b=2" but
                        // keeps "bb=2". Every entry with that name is dropped, duplicates
                        // included, and empty pieces such as those from ";;" are skipped.
                        if (singleCookie.startsWith(name + "=")) {
                            clearCookie = true;
                        } else {
                            noClearCookies.add(singleCookie);
                        }
                    }
                }
                // Nothing is written back when no entry matched.
                if (clearCookie) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                    int size = noClearCookies.size();
                    if (size > 0) {
                        // Cookie acceptance is switched on before the kept entries are rewritten.
                        cookieManager.setAcceptCookie(true);
                        for (int i = 0; i < size; i++) {
                            cookieManager.setCookie(url, noClearCookies.get(i));
                        }
                    }
                    // sync flushes the cookie changes; it runs only on the path where an entry was
                    // removed.
                    CookieSyncManager.getInstance().sync();
                }
                return clearCookie;
            }
        }
        return false;
    }

    /**
     * Appends "name=value" and a newline for every public field with a non-null value, inherited
     * ones included because getFields returns them. A null sb starts a new builder. An exception
     * stops the loop, and the partly filled builder is returned. For example, public fields x=1
     * and y=null yield "x=1\n".
     */
    public static StringBuilder dumpField(Object obj, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder(16);
        }
        try {
            Class<?> objCls = (Class<?>) obj.getClass();
            Field[] fields = objCls.getFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String fieldName = field.getName();
                Object fieldValue = field.get(obj);
                if (StringUtils.isNotEmpty(fieldName) && fieldValue != null) {
                    sb.append(fieldName + "=" + fieldValue.toString());
                    sb.append("\n");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb;
    }
    
    /**
     * Matches the whole string as "1" followed by exactly 10 digits, 11 digits in all.
     * "12345678901" passes, while a 10-digit string or one with a "+" prefix fails.
     */
    public static boolean isMobileNumber(String chinaMobile) {
        String regex = "1[0-9]{10}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(chinaMobile);
        return m.matches();
    }
}
