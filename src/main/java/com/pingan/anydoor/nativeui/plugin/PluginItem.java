/*
 * A plugin tile view that binds a PluginInfo and draws a background. The background is a colored
 * shape, a bundled drawable or a downloaded bitmap or GIF. It also loads the plugin icon under
 * time and version rules and fills the title, subtitle and message badge. bind keeps the
 * PluginInfo as the view tag, and the bus handler, onAttachedToWindow and refreshInfoViews read it
 * back from there. Per-plugin icon records are comma-joined strings saved under the plugin uid,
 * laid out as version,type,span in hours,start,shown-flag. Subclasses create the child views in
 * initViews, with child 0 always an ImageView used as the background container.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfbitmapfun.util.ImageFetcher;
import com.garnonia.hyperion.core.hfbitmapfun.util.SimpleImageLoadingListener;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.bizmsg.BizMessageManager;
import com.pingan.anydoor.common.bizmsg.model.BizData;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.common.utils.uikit.UiKit;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Needs initViews to have set pointView, messageView, detailView and titleView before the first
 * measure, because onMeasure dereferences them without null checks; applyBackground and fitText
 * both call measure(0, 0) themselves.
 */
public abstract class PluginItem extends ViewGroup {
    private static final String TAG = "PluginItem";

    /**
     * 600,000 ms, the same value bind compares a type-1 icon span against.
     */
    private static final int TEN_MINUTES_MS = 600 * 1000;

    /**
     * 3,600,000 ms; stored icon spans are in hours and are scaled by this.
     */
    private static final int ONE_HOUR_MS = 3600 * 1000;

    /**
     * Prefix used to build the drawable name for backgrounds that are not URLs; when it is null,
     * those backgrounds are skipped.
     */
    public String packageName;

    /**
     * Inset subtracted twice, once per side, from the measured size when the shape drawable is
     * sized.
     */
    public int circleMargin;

    /**
     * Badge dot; only refreshInfoViews and the bus handler toggle it between VISIBLE and
     * INVISIBLE, together with messageView.
     */
    protected View pointView;

    protected TextView messageView;

    protected TextView detailView;

    protected TextView titleView;

    protected TextView bannerView;

    protected ImageView iconView;

    protected ImageView cornerIcon;

    /**
     * Parses the icon start and end time strings of type-2 icons; SimpleDateFormat is not
     * thread-safe, and this instance is used only from bind.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void setPluginInfo(PluginInfo info) {
        // Alias of bind.
        bind(info);
    }

    /**
     * A null info leaves the view untouched. Otherwise the tag is set first, because the badge
     * handlers and onAttachedToWindow read it back, and then the background is applied. The icon
     * is loaded only when iconImg contains "http" in any case; otherwise iconView is left as it
     * was. The text views and badge are refreshed last.
     */
    public void bind(final PluginInfo info) {
        if (info == null) {
            return;
        }
        //影响badge显示
        setTag(info);
        applyBackground(info);

        // icon logic
        String iconUrl = info.iconImg;
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.toLowerCase(Locale.CHINA).contains("http")) {
            final long now = System.currentTimeMillis();
            if (!TextUtils.isEmpty(info.getIconType()) && !"".equals(info.getIconType())) {
                // Type "2" uses an absolute window. Both time strings must parse with the
                // yyyy-MM-dd HH:mm:ss pattern, and the icon loads only when now falls between
                // them, inclusive. A parse error is caught and logged and the icon is not loaded.
                if ("2".equals(info.getIconType())) {
                    try {
                        final Long starttime = dateFormat.parse(info.getIconStartTime()).getTime();
                        final Long overTime = dateFormat.parse(info.getIconEndTime()).getTime();
                        // 是否在显示时间范围内
                        if (starttime <= now && now <= overTime) {
                            final ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                            if (imageFetcher != null) {
                                imageFetcher.loadImage(iconUrl, iconView);
                            }
                        }
                    } catch (Exception e) {
                        HFLogger.i("PluginItem", "PluginItem " + e.toString());
                    }
                } else if ("1".equals(info.getIconType())) {
                    final Context context = getContext();
                    final String pluginUid = info.getPluginUid();
                    String icon;
                    if (context == null) {
                        // With no context the record counts as empty; "".split(",") gives one
                        // element, so the length check below stores a new record.
                        icon = "";
                    } else {
                        final SharedPreferences preferences = context.getSharedPreferences(
                                "anyDoor_preferences", Context.MODE_PRIVATE);
                        icon = preferences.getString(pluginUid, "nan");
                    }
                    final String[] splitStr = icon.split(",");
                    // splitStr[0]version,splitStr[1]type,splitStr[2]time
                    // span,splitStr[3]start time
                    if ("nan".equals(icon)) {
                        saveIconRecord(info);
                        final ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                        if (imageFetcher != null) {
                            imageFetcher.loadImage(iconUrl, iconView);
                        }
                    } else if (splitStr.length < 5) {
                        saveIconRecord(info);
                        final ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                        if (imageFetcher != null) {
                            imageFetcher.loadImage(iconUrl, iconView);
                        }
                    } else if (!TextUtils.isEmpty(info.getIconVersion()) && info.getIconVersion().equals(splitStr[0])) {
                        try {
                            // Field 3 is the start in epoch milliseconds and field 2 the span in
                            // hours. Example: span "2" and start S give an end of S + 7,200,000,
                            // so the icon shows for two hours after S.
                            final double startTime = Double.valueOf(splitStr[3]);
                            final double endTime = Double.valueOf(splitStr[2]) * (ONE_HOUR_MS) + startTime;
                            // 是否在显示周期内
                            if (startTime <= now && now <= endTime) {
                                final ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                                if (imageFetcher != null) {
                                    imageFetcher.loadImage(iconUrl, iconView);
                                }
                            }
                        } catch (Exception e) {
                            HFLogger.e("PluginItem  " + e.toString());
                        }
                    } else {
                        saveIconRecord(info);
                        final ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                        if (imageFetcher != null) {
                            imageFetcher.loadImage(iconUrl, iconView);
                        }
                    }
                    // Runs after every type-1 branch and uses the span from the record read above,
                    // not the one just saved. When that record is "nan" there is no field 2, and
                    // the index exception is caught and logged.
                    try {
                        final double timespan = Double.valueOf(splitStr[2]);
                        final long timespanMs = (long) (timespan * (ONE_HOUR_MS));
                        // 时间小于10分钟时，到期后隐藏图标
                        if (timespanMs < 600 * 1000) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    iconView.setVisibility(View.GONE);
                                }
                            }, timespanMs);
                        }
                    } catch (Exception e) {
                        HFLogger.e("PluginItem  " + e.toString());
                    }
                } else if ("0".equals(info.getIconType())) {
                    final Context context = getContext();
                    String pluginUid = info.getPluginUid();
                    String icon;
                    if (context == null) {
                        icon = "";
                    } else {
                        final SharedPreferences preferences = context.getSharedPreferences(
                                "anyDoor_preferences", Context.MODE_PRIVATE);
                        icon = preferences.getString(pluginUid, "nan");
                    }
                    // splitStr[0]version,splitStr[1]type,splitStr[2]time
                    // span,splitStr[3]start
                    // time,splitStr[4]显示状态(Y/N)
                    if ("nan".equals(icon)) {
                        saveIconRecord(info);
                        ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                        if (imageFetcher != null) {
                            imageFetcher.loadImage(iconUrl, iconView);
                        }
                    } else {
                        // Only split here, after the "nan" case is handled, so the "nan" default
                        // is never indexed.
                        String splitStr[] = icon.split(",");
                        if (splitStr.length < 5) {
                            saveIconRecord(info);
                            ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                            if (imageFetcher != null) {
                                imageFetcher.loadImage(iconUrl, iconView);
                            }
                        } else {
                            // 版本不相同则替换，图标显示，保存当前信息
                            if (!TextUtils.isEmpty(info.getIconVersion()) && info.getIconVersion().equals(splitStr[0])) {
                                // 消息提醒完成则不显示图标
                                if (!"Y".equals(splitStr[4])) {
                                    ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                                    if (imageFetcher != null) {
                                        imageFetcher.loadImage(iconUrl, iconView);
                                    }
                                }
                            } else {
                                saveIconRecord(info);
                                ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
                                if (imageFetcher != null) {
                                    imageFetcher.loadImage(iconUrl, iconView);
                                }
                            }
                        }
                    }
                }
            } else {
                // 没有设置图标类型，直接加载网络图片
                if (PAAnydoor.getInstance().getImageFetcher() != null) {
                    PAAnydoor.getInstance().getImageFetcher().loadImage(iconUrl, iconView);
                }
            }
        }
        // 刷新标题、副标题和角标
        refreshInfoViews(info);

    }

    /**
     * 除了 bind接口 对外提供的几个方法
     * 
     * 其他功能都放到消息响应里面
     */

    public void onEventMainThread(BusEvent evt) {
        // Dispatches on the bus event type. Events arrive only between onAttachedToWindow, which
        // registers, and onDetachedFromWindow, which unregisters. Each case reads the PluginInfo
        // back from the tag that bind set.
        switch (evt.getType()) {
            // Type 1 clears the badge for one plugin uid, or for every item when the param is
            // "ALL". It acts only when this item's plugin is in the database list of plugins with
            // messages. The title and detail are reset from the PluginInfo rather than from
            // business data.
            case 1: {
                String pluginUid = (String) evt.getParam();
                PluginInfo tag = (PluginInfo) getTag();

                // Checked before the uid comparison, so an item whose plugin is not in this list
                // keeps its badge even for "ALL".
                List<String> pluginsHavingMsg = AnydoorDbHelper.InitialConfigTable
                        .getPluginIdsWithMessage();

                if (tag == null || !pluginsHavingMsg.contains(tag.pluginUid)) {
                    break;
                }

                // The param is cast to String and dereferenced, so a type-1 event must carry a
                // non-null uid.
                if (pluginUid.equals(tag.pluginUid) || "ALL".equals(pluginUid)) {
                    if (tag != null && !TextUtils.isEmpty(tag.title)) {
                        String text = fitText(tag.title, titleView);
                        titleView.setText(text);
                    }
                    if (tag != null && !TextUtils.isEmpty(tag.detail)) {
                        String text = fitText(tag.detail, detailView);
                        detailView.setText(text);
                    }
                    pointView.setVisibility(View.INVISIBLE);
                    messageView.setVisibility(View.INVISIBLE);
                }
                break;
            }

            // Type 4 refreshes the title, subtitle and badge from business data. It does so only
            // when BizMessageManager reports a message for this plugin and the event uid matches;
            // hasPendingMessage also returns false for a null tag.
            case 4: {
                String pluginUid = (String) evt.getParam();
                PluginInfo tag = (PluginInfo) getTag();
                // Judge whether current pugin receives a message
                boolean hasMessage = hasPendingMessage(tag);
                if (hasMessage && pluginUid.equals(tag.pluginUid)) {
                    refreshInfoViews(tag);

                }
                break;
            }

            // Type 65 calls loadWebContent, which is empty here and left for subclasses to
            // override.
            case 65: {
                loadWebContent();
                break;
            }

            // Type 63 hides the icon for the matching plugin uid and stores the "Y" record. A
            // later type-0 bind with the same icon version then skips loading the icon.
            case 63: {
                PluginInfo tag = (PluginInfo) getTag();
                String pluginUid = evt.getStrParam();
                if (tag != null && !TextUtils.isEmpty(pluginUid) && pluginUid.equals(tag.getPluginUid())) {
                    if (iconView != null) {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                    markIconShown(tag);
                }
            }
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (((ImageView) getChildAt(0)) != null) {
            ((ImageView) getChildAt(0)).setBackgroundDrawable(null);
        }
        if (iconView != null) {
            iconView.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        pointView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        messageView.measure(0, 0);
        detailView.measure(0, 0);
        titleView.measure(0, 0);
        ((ImageView) getChildAt(0)).measure(0, 0);
        if (bannerView != null) {
            bannerView.measure(0, 0);
        }
        // Example: LayoutParams of 240 x 240 px make getMeasuredWidth() and getMeasuredHeight()
        // 240, which applyBackground and fitText then use.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
    }

    /**
     * 加载后台背景图
     * 
     * @param bgImgs
     */
    private void loadBackgroundImage(String bgImgs, final String shapeType, final String bgColor) {
        if (TextUtils.isEmpty(bgImgs) || TextUtils.isEmpty(shapeType)
                || TextUtils.isEmpty(bgColor)) {
            return;
        }
        ImageFetcher imageFetcher = PAAnydoor.getInstance().getImageFetcher();
        if (imageFetcher == null) {
            return;
        }
        // Captured before the async load, so the result goes to the container that existed at
        // request time.
        final ImageView childAt = ((ImageView) getChildAt(0));
        imageFetcher.loadImage(bgImgs, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCompleteWithStream(String imageUri, final Bitmap loadedImage,
                    final FileInputStream stream) {
                super.onLoadingCompleteWithStream(imageUri, loadedImage, stream);
                if (childAt != null) {
                    UiKit.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Tried first; when the stream opens as a GIF it is already set as
                            // background and the static bitmap is not used.
                            if (isGifView(childAt, stream)) {
                                return;
                            }
                            final int width = loadedImage.getWidth();
                            final int height = loadedImage.getHeight();
                            // 将图片绘制在背景色之上
                            if ("1".equals(shapeType) && width >= height) {
                                // Example: a 300 x 200 image with shapeType "1" gives a 300 x 200
                                // ARGB_8888 bitmap filled with bgColor and the image drawn at 0,0.
                                // The container background is then set transparent so only the
                                // composite shows.
                                Bitmap bitmap = Bitmap.createBitmap(width, height,
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                final int iColor = CommonTools.parseRgbColor(bgColor);
                                canvas.drawColor(iColor);
                                canvas.drawBitmap(loadedImage, 0, 0, null);
                                childAt.setImageBitmap(bitmap);
                                childAt.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                childAt.setImageBitmap(loadedImage);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 应用背景图片
     * 
     * @param info
     */
    private void applyBackground(final PluginInfo info) {
        if (info == null) {
            return;
        }
        ImageView bgcontainer = ((ImageView) getChildAt(0));
        if (bgcontainer == null) {
            return;
        }
        String bgImg = "";
        List<String> bgImgs = info.getBgImgs();
        if (bgImgs != null && bgImgs.size() > 0) {
            bgImg = bgImgs.get(0);
        }
        if ("Circular".equals(info.shape) || "RoundedCorner".equals(info.shape)) {
            if (!TextUtils.isEmpty(bgImg)) {
                if (bgImg.toLowerCase(Locale.CHINA).contains("http")) {
                    // The second argument is the item's column span, which loadBackgroundImage
                    // compares with "1", and the third is the icon color used as fill.
                    loadBackgroundImage(bgImg, info.getColSpan(), info.getIconColor());
                } else {
                    if (packageName != null) {
                        String bgStr = bgImg.toLowerCase(Locale.CHINA);
                        // A non-URL name is looked up as the drawable
                        // "<packageName>.R.drawable.rym_<lowercased name>". A failed lookup is
                        // logged and leaves the current background.
                        final String res = packageName + ".R.drawable.rym_" + bgStr;
                        int i = JarResources.getInnerRIdValue(res);
                        try {
                            Drawable default_diff_bg = JarResources.getResources().getDrawable(i);
                            if (default_diff_bg != null) {
                                bgcontainer.setBackgroundDrawable(default_diff_bg);
                            }
                        } catch (Exception e) {
                            HFLogger.e(TAG, "not foundException Resources " + e);
                        }
                    }
                }
            }
            // 按形状绘制图形块
            measure(0, 0);
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(CommonTools.parseRgbColor(info.iconColor));
            if ("Circular".equals(info.shape)) {
                shapeDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                // Example: a 120 x 120 item with circleMargin 10 gives a 100 x 100 shape with
                // corner radius 60, half the height, which makes a circle. A RoundedCorner item of
                // the same size gets radius 30, a quarter of the height.
                shapeDrawable.setSize(measuredWidth - circleMargin * 2, measuredHeight - circleMargin * 2);
                shapeDrawable.setCornerRadius(measuredHeight / 2.0F);
            } else {
                shapeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                shapeDrawable.setSize(measuredWidth - circleMargin * 2, measuredHeight - circleMargin * 2);
                shapeDrawable.setCornerRadius(measuredHeight / 4.0F);
            }
            // Set as the image, so it draws over any background drawable set just above.
            bgcontainer.setImageDrawable(shapeDrawable);
        } else {
            // The color is set before the image load starts, so it shows until the download
            // arrives and stays behind an image that does not cover it.
            bgcontainer.setBackgroundColor(CommonTools.parseRgbColor(info.iconColor));
            if (!TextUtils.isEmpty(bgImg)) {
                if (bgImg.toLowerCase(Locale.CHINA).contains("http")) {
                    loadBackgroundImage(bgImg, info.getColSpan(), info.getIconColor());
                } else {
                    if (packageName != null) {
                        String bgStr = bgImg.toLowerCase(Locale.CHINA);
                        final String res = packageName + ".R.drawable.rym_" + bgStr;
                        int i = JarResources.getInnerRIdValue(res);
                        try {
                            Drawable default_diff_bg = JarResources.getResources().getDrawable(i);
                            if (default_diff_bg != null) {
                                bgcontainer.setBackgroundDrawable(default_diff_bg);
                            }
                        } catch (Exception e) {
                            HFLogger.e(TAG, "not foundException Resources " + e);
                        }
                    }
                }

            }
        }
    }

    /**
     * Creates no child views; a subclass's initViews must add them, with an ImageView first.
     */
    public PluginItem(Context context) {
        super(context);
    }

    /**
     * Shortens title to the characters that fit in the item width minus twice the left title
     * margin. A null title gives "", a null view returns the title unchanged, and text that
     * measures zero or less width gives "". Any exception is logged and returns the title as it
     * was at that point.
     */
    private String fitText(String title, TextView text) {
        if (title == null) {
            title = "";
        } else if (text != null) {
            try {
                float dstSize = text.getTextSize();
                Paint p = new Paint();
                p.setTextSize(dstSize);
                float textLength = p.measureText(title);
                if (textLength <= 0) {
                    return "";
                }
                // 可用宽度为控件宽度减去左右边距
                final ScreenScale screenScale = ScreenScale.getInstance();
                measure(0, 0);
                float dstWidth = getMeasuredWidth()
                        - (screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_to_left) << 1);
                if (textLength <= dstWidth) {
                    return title;
                }
                // Proportional first guess, then at most a single step down or up. Example: width
                // 200, text width 400 and 20 characters give length 10. If the first 10 characters
                // measure over 200 it keeps 9; otherwise it keeps 11 if those fit, else 10.
                int length = (int) (dstWidth / textLength * title.length());
                float textLength2 = p.measureText(title.substring(0, length));
                if (textLength2 > dstWidth) {
                    length--;
                    title = title.substring(0, length);
                } else {
                    if (length + 1 <= title.length()) {
                        float textLength3 = p.measureText(title.substring(0, length + 1));
                        if (textLength3 <= dstWidth) {
                            length++;
                            title = title.substring(0, length);
                        } else {
                            title = title.substring(0, length);
                        }
                    } else {
                        title = title.substring(0, length);
                    }
                }

            } catch (Exception e) {
                HFLogger.e("PluginItem", e.toString());
            }
        }
        return title;
    }

    /**
     * Opens the stream's file descriptor as a GifDrawable and sets it as the background of
     * childAt, returning true. A null stream returns false, and an IOException from GifDrawable is
     * logged and returns false.
     */
    static boolean isGifView(ImageView childAt, FileInputStream stream) {
        if (stream == null) {
            return false;
        }
        GifDrawable gifDrawable;
        try {
            gifDrawable = new GifDrawable(stream.getFD());
            childAt.setBackgroundDrawable(gifDrawable);
            return true;

        } catch (IOException e) {
            HFLogger.i(TAG, e.toString());
        }
        return false;
    }

    /**
     * Must create the child views; child 0 has to be an ImageView because every background and
     * onMeasure cast it.
     */
    public abstract void initViews();

    /**
     * Called for bus event 65; empty unless a subclass overrides it.
     */
    public void loadWebContent() {
    }

    /**
     * Title, subtitle and badge count come from the plugin's BizData when present and not empty,
     * with title and detail from the PluginInfo as the fallback. A failed BizData lookup is logged
     * and treated as no data. Colors come only from the PluginInfo. Null title, detail or badge
     * views are skipped.
     */
    private void refreshInfoViews(PluginInfo tag) {
        if (tag == null) {
            return;
        }
        // 获取该插件的业务消息
        BizData bizData = null;
        try {
            bizData = BizMessageManager.getInstance().getBizData(tag.getPluginUid());
        } catch (Exception e) {
            HFLogger.e(TAG, "Exception=" + e.toString());
        }
        String disTitle = null;
        String disSubTitle = null;
        String disMsgCount = null;
        if (bizData != null) {
            disTitle = bizData.getDisTitle();
            disSubTitle = bizData.getDisSubTitle();
            disMsgCount = bizData.getDisMsgCount();
        }
        // get the title
        if (TextUtils.isEmpty(disTitle)) {
            disTitle = tag.getTitle();
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(disTitle)) {
                String text = fitText(disTitle, titleView);
                titleView.setText(text);
            }

            // get the title color
            if (!TextUtils.isEmpty(tag.getTitleColor())) {
                titleView.setTextColor(CommonTools.parseRgbColor(tag.titleColor));
            }
        }

        // get the sub title
        if (TextUtils.isEmpty(disSubTitle)) {
            disSubTitle = tag.getDetail();
        }
        if (detailView != null) {
            if (!TextUtils.isEmpty(disSubTitle)) {
                String text = fitText(disSubTitle, detailView);
                detailView.setText(text);
            }
            // get the sub title color
            if (!TextUtils.isEmpty(tag.getDetailColor())) {
                detailView.setTextColor(CommonTools.parseRgbColor(tag.detailColor));
            }
        }
        // show badge,don't show badge if the badge message is 0
        if (pointView != null && messageView != null) {
            // An empty or "0" count hides both the dot and the number.
            if (TextUtils.isEmpty(disMsgCount) || "0".equals(disMsgCount)) {
                pointView.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
            } else {
                // The tracking event fires only when the count differs from the number already
                // shown. Redrawing the same count, for example "3" over "3", sends nothing.
                if (messageView.getText() != null
                        && !disMsgCount.equalsIgnoreCase(messageView.getText().toString().trim())) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Pluginid", tag.pluginUid);
                    map.put("Loc", tag.getLoc());
                    TalkingDataTracker.setTalkingData("通知", "红点提醒", map);
                }
                pointView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(disMsgCount);
                messageView.getText();

            }
        }
    }

    /**
     * Sets the fitted title and detail from info when they are not empty and then hides the badge.
     * titleView, detailView, pointView and messageView must be non-null.
     */
    private void applyTextAndHideBadge(PluginInfo info) {
        // make sure the text not more than the max width
        if (info != null && !TextUtils.isEmpty(info.title)) {
            String text = fitText(info.title, titleView);
            titleView.setText(text);
        }
        if (info != null && !TextUtils.isEmpty(info.detail)) {
            String text = fitText(info.detail, detailView);
            detailView.setText(text);
        }
        pointView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.INVISIBLE);
    }

    /**
     * False for a null tag or uid, so case 4 can call it before checking the tag.
     */
    private static boolean hasPendingMessage(PluginInfo tag) {
        return tag != null && tag.pluginUid != null && BizMessageManager.getInstance().hasMessage(tag.pluginUid);
    }

    /**
     * Stores the five-field record with flag "Y", reusing the plugin's start time string. The
     * same-version type-0 branch of bind reads that flag to decide the icon was already shown.
     */
    private void markIconShown(PluginInfo tag) {
        if (tag != null) {
            final String icon = tag.getIconVersion() + "," + tag.getIconType() + ","
                    + tag.getIconTimeSpan() + "," + tag.getIconStartTime() + ","
                    + "Y";
            PreferencesUtils.saveString(getContext(), tag.getPluginUid(), icon);
        }
    }

    /**
     * For type "1" the start field is the current time, so the display window counts from this
     * first recording, and the flag is "y". For type "0" it is the configured start time and the
     * flag field is empty. Other types store an empty string under the plugin uid.
     */
    private void saveIconRecord(PluginInfo tag) {
        if (tag != null) {
            String value = "";
            if ("1".equals(tag.getIconType())) {
                // splitStr[0]version,splitStr[1]type,splitStr[2]time
                // span,splitStr[3]start time
                value = System.currentTimeMillis() + "";
                value = tag.getIconVersion() + "," + tag.getIconType() + "," + tag.getIconTimeSpan()
                        + ","
                        + value + "" + "," + "y";
            } else if ("0".equals(tag.getIconType())) {
                // splitStr[0]version,splitStr[1]type,splitStr[2]time
                // span,splitStr[3]start
                // time,splitStr[4]显示状态(Y/N)
                value = tag.getIconVersion() + "," + tag.getIconType() + "," + tag.getIconTimeSpan()
                        + ","
                        + tag.getIconStartTime() + ""
                        + ",";
            }

            PreferencesUtils.saveString(getContext(), tag.getPluginUid(), value);
        }
    }

    /**
     * Needs pointView to have been created by initViews.
     */
    public final boolean hasNotice() {
        return pointView.getVisibility() == View.VISIBLE;
    }

    /**
     * The background container that bind, onMeasure and the background loaders use.
     */
    public final ImageView getImageView() {
        return (ImageView) getChildAt(0);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        applyBackground((PluginInfo) getTag());
    }

    /**
     * Each call adds a new child; bannerView then refers only to the newest one, which is the one
     * onMeasure measures.
     */
    public final void setVersion(final String version) {
        // Red text on a white background; an empty version leaves the new view with no text.
        bannerView = new TextView(getContext());
        bannerView.setTextColor(0xffff0000);
        if (!TextUtils.isEmpty(version)) {
            bannerView.setText(version);
        }
        bannerView.setBackgroundColor(Color.WHITE);
        addView(bannerView);
    }

}
