/*
 * Builds a white error panel entirely in code, with an icon, two lines of text, a retry button
 * with a pressed-state background and a network-settings label. The children are stacked top to
 * bottom with RelativeLayout BELOW rules that point at the fixed ids 1 to 5. All sizes come from
 * the resources returned by JarResources, and if those are null the panel stays empty. The icon
 * image is attached only by applyVisibility, and only when the bitmap's estimated size is below
 * 80% of the free heap.
 */
package com.pingan.anydoor.hybrid.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;

import java.io.IOException;
import java.io.InputStream;

/**
 *  WebView failed to load 
 */
public final class NetworkErrorView extends RelativeLayout {

    private String TAG = "WebViewNetworkView";
    /**
     * Left without an image by init; applyVisibility sets its drawable when the panel is shown and
     * the memory check passes.
     */
    private ImageView iconView;
    private TextView retryButton;
    private TextView settingsButton;
    private int retry;
    private int pendingState;
    
    private void init(Context context) {

        // If no resources are available, init returns before adding any child, so iconView,
        // retryButton and settingsButton all stay null.
        Resources resources = JarResources.getResources();
        if (resources == null) return;

        InputStream inputStream = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            opts.inJustDecodeBounds = true;
            inputStream = resources.openRawResource(R.drawable.rym_icon_nowifi);
            NBSBitmapFactoryInstrumentation.decodeStream(inputStream, null, opts);
            int height = opts.outHeight;
            int width = opts.outWidth;
            // freeMemory is the unused part of the heap the runtime has already reserved, not the
            // maximum heap it could grow to.
            long memory = Runtime.getRuntime().freeMemory();
            // The estimate assumes 4 bytes per pixel, as in ARGB_8888. For example, a 300 by 300
            // icon needs 360,000 bytes and passes only when free memory exceeds 450,000 bytes.
            if (width * height * 4 >= memory * 0.8) {
                opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
            } else {
                HFLogger.i(TAG, "memorry++" + (width * height * 4) + "<?" + memory);
            }

        } catch (OutOfMemoryError e) {
            HFLogger.e(TAG, e.toString());
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    // A failure to close is ignored, so the layout below is still built.
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // getDimension already returns pixels for the current display as a float, and the int cast
        // truncates the fraction.
        int width = (int) resources.getDimension(R.dimen.rym_icon_nowifi_layout_width);
        int height = (int) resources.getDimension(R.dimen.rym_icon_nowifi_layout_height);
        int marginTop = (int) resources.getDimension(R.dimen.rym_icon_nowifi_marginTop);
        int tvContent1MarginTop = (int) resources.getDimension(R.dimen.rym_tv_content1_marginTop);
        int tvContent1TextSize = (int) resources.getDimension(R.dimen.rym_tv_content1_textSize);
        int tvContent2MarginTop = (int) resources.getDimension(R.dimen.rym_tv_content2_marginTop);
        int tvContent2TextSize = (int) resources.getDimension(R.dimen.rym_tv_content2_textSize);
        int btnWidth = (int) resources.getDimension(R.dimen.rym_btn_retry_layout_width);
        int btnHeight = (int) resources.getDimension(R.dimen.rym_btn_retry_layout_height);
        int btnRetryMarginTop = (int) resources.getDimension(R.dimen.rym_btn_retry_marginTop);
        int btnRetryTextSize = (int) resources.getDimension(R.dimen.rym_btn_retry_textSize);
        int btnRetryMarginBottom = (int) resources.getDimension(R.dimen.rym_tv_btn_setting_marginTop);
        int tvSettingTextSize = (int) resources.getDimension(R.dimen.rym_tv_btn_setting_textSize);

        this.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams icoLyPm =
                new RelativeLayout.LayoutParams(width, height);
        icoLyPm.addRule(CENTER_HORIZONTAL);
        icoLyPm.topMargin = marginTop;
        iconView = new ImageView(context);
        // The ids 1 to 5 tie the stack together because each child's BELOW rule names the id of
        // the one above it. Changing an id here means updating the rule that refers to it.
        iconView.setId(1);
        addView(iconView, icoLyPm);

        TextView tvContent1 = new TextView(context);
        RelativeLayout.LayoutParams tv1LyPm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv1LyPm.addRule(CENTER_HORIZONTAL);
        tv1LyPm.addRule(BELOW, 1);
        tv1LyPm.topMargin = tvContent1MarginTop;
        tvContent1.setText("请求失败");
        tvContent1.setTextColor(Color.BLACK);
        // The size is already in pixels, so COMPLEX_UNIT_PX is used here to stop TextView from
        // scaling it a second time as sp.
        tvContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvContent1TextSize);
        tvContent1.setId(2);
        addView(tvContent1, tv1LyPm);

        TextView tvContent2 = new TextView(context);
        RelativeLayout.LayoutParams tv2LyPm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv2LyPm.addRule(CENTER_HORIZONTAL);
        tv2LyPm.addRule(BELOW, 2);
        tv2LyPm.topMargin = tvContent2MarginTop;
        tvContent2.setText("请查看您的网络设置或重试");
        tvContent2.setTextColor(Color.parseColor("#999999"));
        tvContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvContent2TextSize);
        tvContent2.setId(3);
        addView(tvContent2, tv2LyPm);

        this.retryButton = new TextView(context);
        RelativeLayout.LayoutParams btn1Pm = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        btn1Pm.addRule(CENTER_HORIZONTAL);
        btn1Pm.addRule(BELOW, 3);
        btn1Pm.topMargin = btnRetryMarginTop;
        this.retryButton.setGravity(Gravity.CENTER);
        this.retryButton.setText("重 试");
        this.retryButton.setTextColor(Color.parseColor("#ff6c00"));
        this.retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnRetryTextSize);
        // The background is a fresh state-list drawable built for this button, so the normal and
        // pressed looks come from createButtonBackground.
        this.retryButton.setBackgroundDrawable(createButtonBackground(context));
        this.retryButton.setId(4);
        addView(this.retryButton, btn1Pm);

        settingsButton = new TextView(context);
        RelativeLayout.LayoutParams btn2Pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btn2Pm.addRule(CENTER_HORIZONTAL);
        btn2Pm.addRule(BELOW, 4);
        // The variable holding this margin is named btnRetryMarginBottom, but its value is the
        // settings label's top-margin dimension.
        btn2Pm.topMargin = btnRetryMarginBottom;
        settingsButton.setText("网络设置");
        settingsButton.setId(5);
        settingsButton.setTextColor(Color.parseColor("#999999"));
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSettingTextSize);
        addView(settingsButton, btn2Pm);

    }

    /**
     * The constructors are public so that callers and layout inflation can create the view.
     */
    public NetworkErrorView(Context context) {
        super(context);
        // init runs after super, so every constructor produces the same child layout. Any
        // AttributeSet passed in is not read.
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
       
    /**
     * Builds two rounded rectangles with the same corner radius and a 1.5 dp stroke of the same
     * colour. They differ only in fill, and the pressed one is the darker of the two.
     */
    private static StateListDrawable createButtonBackground(Context context) {
        int circleradius = (int) JarResources.getResources().getDimension(R.dimen.rym_circleradius);
        StateListDrawable bg = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(circleradius);
        normal.setStroke(CommonTools.dp2px(context, 1.5f), Color.parseColor("#ff9000"));
        normal.setColor(Color.parseColor("#ffeed9"));
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(circleradius);
        pressed.setStroke(CommonTools.dp2px(context, 1.5f), Color.parseColor("#ff9000"));
        pressed.setColor(Color.parseColor("#ffd8a6"));
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, and StateListDrawable uses the first match it
        // finds. This entry must therefore stay after the pressed entry, or the pressed look would
        // never appear.
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * For VISIBLE, this re-measures the icon and loads its drawable only if the memory check
     * passes. Any other value just changes the visibility. If the load is skipped or throws, the
     * icon keeps whatever image it had before.
     */
    private void applyVisibility(int visibility) {
        if (visibility == VISIBLE) {
            Drawable drawable = null;
            InputStream inputStream = null;
            try {
                inputStream = JarResources.getResources().openRawResource(R.drawable.rym_icon_nowifi);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeStream(inputStream, null, opts);
                int height = opts.outHeight;
                int width = opts.outWidth;
                long memory = Runtime.getRuntime().freeMemory();
                // only load the icon when there is enough free memory for it
                if (width * height * 4 < memory * 0.8) {
                    HFLogger.i(TAG, "memorry++" + (width * height * 4) + "<?" + memory);
                    // The drawable comes through getDrawable, not from the bounds-only stream,
                    // which is used for measuring alone.
                    drawable = JarResources.getResources().getDrawable(R.drawable.rym_icon_nowifi);
                }

            } catch (OutOfMemoryError e) {
                HFLogger.e(TAG, e.toString());
            } catch (Exception e) {
                HFLogger.e(TAG, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (drawable != null) {
                this.iconView.setImageDrawable(drawable);
            }
        }
        // The visibility is applied in every case, even when the icon could not be loaded.
        setVisibility(visibility);
    }
}
