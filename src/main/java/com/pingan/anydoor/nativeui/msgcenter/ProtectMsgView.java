/*
 * Builds a clickable banner that shows how many protected messages the user has, with a lock icon
 * to its left, and opens the message center web view when tapped. addProtectView creates a fresh
 * banner, adds it to the given parent and keeps it in the static protectView. setProtectVisibility
 * then shows or hides that stored banner. Nothing is built when JarResources has no resources. The
 * count is read once when the banner is built, so the text does not change until addProtectView
 * builds a new banner.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;

/**
 * 跳转到保险理赔中心view
 */
public final class ProtectMsgView extends LinearLayout {
    private static final String TAG = "ProtectMsgView";
    
    private static ProtectMsgView instance;
    
    // 当前单例对象跳转到保险理赔中心view，只有一个实例
    private static View protectView;
    /**
     * 父view的高度
     */
    private static final Integer mParentHeight = null;
    /**
     * 父view的宽度
     */
    private static final Integer mParentWidth = null;

    static {
        Integer.valueOf(3);
        Integer.valueOf(4);
    }


    /**
     * 要对view实例化，必须要初始化一个内容区域的context
     */
    private ProtectMsgView(Context context) {
        super(context);
        createProtectView(context);
    }

    /**
     * 立即创建msgview
     * 
     * @return 单例对象
     */
    private static ProtectMsgView getInstance(Context context) {
        if (null == instance) {
            instance = new ProtectMsgView(context);
        }
        return instance;
    }

    /**
     * 创建跳转到理赔保险中心的view
     * 
     * @return 创建的view，资源不可用时为null
     */
    private static View createProtectView(Context context){
        // Stays null when resources are unavailable, and that null is what callers get back.
        RelativeLayout layout = null;
        RelativeLayout.LayoutParams lpmpp;
        if(JarResources.getResources()!=null){
            layout = new RelativeLayout(context);
            layout.setBackgroundColor(Color.parseColor("#de407a"));
            // Margins and lock sizes are cast straight from getDimension, truncating any fraction,
            // while the text size goes through ScreenScale.
            int margin_t_b = (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_top_and_bottom_protect_msg);
            int text_size = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_text_size_protect_msg);
            int margin_lock_msg = (int)  JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_lock_between_msg_protect_msg);
            int rym_msgcenter_lock_width = (int)  JarResources.getResources().getDimension(R.dimen.rym_msgcenter_lock_width);
            int rym_msgcenter_lock_height = (int)  JarResources.getResources().getDimension(R.dimen.rym_msgcenter_lock_height);
            
            HFLogger.i(TAG, "margin_t_b"+margin_t_b+",text_size"+text_size+"margin_lock_msg"+margin_lock_msg+"rym_msgcenter_lock_width"+rym_msgcenter_lock_width+"rym_msgcenter_lock_height"+rym_msgcenter_lock_height);
            
            // The listener is on the whole banner, so a tap anywhere on it opens the message
            // center web view, not only a tap on the text.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgCenterManager.getInstance().openMsgCenterWebview();
                }
            });
            
            Drawable drawable= JarResources.getResources().getDrawable(R.drawable.lock);
            lpmpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, so the text view is centred both ways in the banner.
            lpmpp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            // The banner wraps its content, so these equal top and bottom margins around the
            // one-line text set the banner's height.
            lpmpp.setMargins(0, margin_t_b, 0, margin_t_b);
            
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            // The count is put before the string resource; for example, a count of 3 gives "3"
            // followed by that string's text.
            textView.setText(MsgCenterManager.getInstance().getSelfProtectedMsgNum()+JarResources.getResources().getString(R.string.rym_msgCenter_protectMsg));
            textView.setGravity(Gravity.CENTER);
            // setCompoundDrawables draws using the drawable's existing bounds, so the lock is
            // sized here to the lock width and height dimensions first.
            if(null != drawable)
                drawable.setBounds(0, 0, rym_msgcenter_lock_width, rym_msgcenter_lock_height);
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(margin_lock_msg);
            textView.setTextColor(0xffffffff);
            textView.setLines(1);
            layout.addView(textView, lpmpp);
        }
        
        return layout;
    }
    
    /**
     * 隐藏或者显示跳转到保险理赔中心的按钮
     */
    public static void setProtectVisibility(int visibility) {
        // Stays null until addProtectView has built a banner, so earlier calls change nothing.
        if (null != protectView) {
            protectView.setVisibility(visibility);
        }
    }
    
    /**
     * 此方法是添加跳转到理赔保险中心的view
     * 
     * @param view 父view
     */
    public static void addProtectView(ViewGroup view) {
        // Returns without touching protectView, so any banner stored earlier is kept.
        if (null == view || JarResources.getResources() == null) {
            return;
        }

        FrameLayout.LayoutParams lp = null;

        // The banner fills the parent's width less the side margins and is as tall as its content.
        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int leftMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
        int rightMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;

        // Each call builds a new banner and replaces the static reference; a banner added by an
        // earlier call stays in its parent but is no longer changed by setProtectVisibility.
        protectView = createProtectView(view.getContext());
        if(protectView != null)
            view.addView(protectView, lp);

    }
}
