/*
 * Builds a title bar from an inflated layout, with back and close buttons, a centered title and a
 * share/menu button. Clicks are passed to a PAKitchenTitleListener. The menu button fills a
 * PASharePopupWindow from that listener and shows it, recreating the popup if clear() has dropped
 * it. Text and background colors are static and shared by all titles; they are read while a title
 * is being built, and setting the text color also recolors the icon views. The title registers
 * with EventBus while attached and closes its popup when it receives an event of type 92.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;

public class PAKitchenTitle extends RelativeLayout {
    public static final String TAG = PAKitchenTitle.class.getSimpleName();
    private TextView mTitleTextView;
    private View mBackView;
    private View mRightShareBtn;
    private Button mLeftCloseBtn;
    private PASharePopupWindow paSharePopupWindow;
    private PAKitchenTitleListener mPAKitchenTitleListener;
    private PASharePopupWindow.PopWindowListener mPopWindowListener;
    /**
     * These hold the last values computed by the width helpers; they are -1 until the first
     * computation.
     */
    private int mBackViewWidth = -1;
    private int mCloseViewWidth = -1;
    private Activity mActivty;

    /**
     * Static values shared by all titles. A bgColor of 0 counts as unset, so the checks below skip
     * a zero color.
     */
    private static int textColor = Color.parseColor("#333333");
    private static int bgColor;

    public PAKitchenTitle(Context context) {
        super(context);
        initView(context);
    }

    public PAKitchenTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PAKitchenTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only titles and popups configured after this call use the new color, because it is read in
     * initView and when the menu opens.
     */
    public static void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * Also sets the static color of the back, close and more icons, and the shared icon views use
     * it on their next draw.
     */
    public static void setTxtColor(int color) {
        textColor = color;
        PaKitchenBackMenu.setColor(color);
        PAKitchenCloseMenu.setColor(color);
        PAKitchenMoreMenu.setColor(color);
    }

    public int getLeftCloseBtnVisible() {
        return mLeftCloseBtn.getVisibility();
    }

    /**
     * 隐藏右上角的分享按钮
     */
    public void hideShareBtn() {
        mRightShareBtn.setVisibility(GONE);
    }

    /**
     * 右上角的分享按钮
     */
    public void showShareBtn() {
        mRightShareBtn.setVisibility(VISIBLE);
    }

    /**
     * 显示最终菜单
     */
    public void showFinalMenu() {
        // Needs the popup; after clear() the field is null until the menu button is tapped again.
        paSharePopupWindow.finalShow();
    }

    /**
     * 手动设置左上角关闭按钮是否显示
     */
    public void setLeftCloseBtnVisible(int closeVisible) {
        mLeftCloseBtn.setVisibility(closeVisible);
    }

    /**
     * 清理分享弹窗资源
     */
    public void clear() {

        if (paSharePopupWindow != null) {
            paSharePopupWindow.clear();
            // Dropping the reference lets the menu click handler build a fresh popup on the next
            // tap.
            paSharePopupWindow = null;
        }
    }

    private void initView(Context context) {
        HFLogger.e("debug===", "startcreateTitle=" + System.currentTimeMillis());
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mActivty = (Activity) context;
        View view = JarResources.inflate(mActivty, R.layout.rym_title_bar, null);
        int titleHeight = (int) JarResources.getResources().getDimension(R.dimen.rym_share_title_height);

        // The bar fills the width and takes its height from the dimension resource. Adding it here
        // lets the findViewById call on this layout further down find child views.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        mTitleTextView = (TextView) view.findViewById(R.id.rym_title_textview);
        mBackView = view.findViewById(R.id.rym_kitchen_left_back_layout);
        mLeftCloseBtn = (Button) view.findViewById(R.id.rym_left_close_btn);
        mRightShareBtn = view.findViewById(R.id.rym_kitchen_right_menu_layout);
        ((TextView)findViewById(R.id.rym_kitchen_back)).setTextColor(textColor);
        // 默认右上角的icon隐藏
        hideShareBtn();
        PAKitchenTitle.this.mBackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPAKitchenTitleListener != null) {
                    mPAKitchenTitleListener.onBackClick();
                }
            }
        });
        PAKitchenTitle.this.mLeftCloseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPAKitchenTitleListener != null) {
                    mPAKitchenTitleListener.onCloseClick();
                }
            }
        });

        // The field is still null while the object is being constructed, so this block builds the
        // popup once for each title.
        if (paSharePopupWindow == null) {
            paSharePopupWindow = new PASharePopupWindow(mActivty);
            // Maps the popup callbacks to the listener: onRefresh goes to onShareClick, onMyInfo
            // goes to onShareMenuClick, and trackEvent's label goes to setTitle. The listener is
            // kept in a field so a recreated popup gets the same one.
            mPopWindowListener = new PASharePopupWindow.PopWindowListener() {

                @Override
                public void onRefresh() {
                    if (mPAKitchenTitleListener != null) {
                        mPAKitchenTitleListener.onShareClick();
                    }
                }

                @Override
                public void onMyInfo() {
                    if (mPAKitchenTitleListener != null) {
                        mPAKitchenTitleListener.onShareMenuClick();
                    }
                }

                @Override
                public void trackEvent(String categroy, String label) {
                    if (mPAKitchenTitleListener != null) {
                        mPAKitchenTitleListener.setTitle(label);
                    }
                }
            };
            paSharePopupWindow.setPASharePopWindowListener(mPopWindowListener);
            if (bgColor != 0) {
                paSharePopupWindow.setTitleBGColor(bgColor);
            }

            mLeftCloseBtn.setTextColor(textColor);
            paSharePopupWindow.setTitleTextColor(textColor);
        }

        view.findViewById(R.id.rym_kitchen_right_menu_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the popup after clear(). This path takes the view's context and sets
                // only the listener, and the colors are applied further down.
                if (paSharePopupWindow == null) {
                    paSharePopupWindow = new PASharePopupWindow(getContext());
                    paSharePopupWindow.setPASharePopWindowListener(mPopWindowListener);
                }
                // Taps are ignored while the popup is already open.
                if (paSharePopupWindow.isShowing()) {
                    return;
                }

                // Without a listener, nothing is shown.
                if (mPAKitchenTitleListener != null) {
                    // 统计数据
                    JarResources.getResources().getString(R.string.rym_talkingdata_title_more);
                    mPAKitchenTitleListener.setTitle(JarResources.getResources().getString(R.string.rym_talkingdata_title_more_str));

                    // initView must run first, with the more-menu flag. The popup header then
                    // copies the bar's text, layout params and gravity so it lines up with the
                    // bar, and the popup opens anchored to the root view.
                    paSharePopupWindow.initView(mPAKitchenTitleListener.isMoreMenuVisible());
                    paSharePopupWindow.setShareEntity(mPAKitchenTitleListener.getShareEntity());
                    paSharePopupWindow.setPopTitle(mTitleTextView.getText().toString(), (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams(), mTitleTextView.getGravity());
                    if (bgColor != 0) {
                        paSharePopupWindow.setTitleBGColor(bgColor);
                    }
                    paSharePopupWindow.setTitleTextColor(textColor);
                    paSharePopupWindow.show(v.getRootView());
                }
            }
        });
        if (bgColor != 0) {
            findViewById(R.id.rym_kitchen_container).setBackgroundColor(bgColor);
        }
        mTitleTextView.setTextColor(textColor);

        HFLogger.e("debug===", "endcreateTitle=" + System.currentTimeMillis());
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the view's natural size.
     * The result is both margins, plus that width, plus the left-edge padding dimension.
     */
    private int getBackViewWidth() {
        // 只有对控件进行measure以后才会有实际的宽高！
        mBackView.measure(0, 0);
        LayoutParams params = (LayoutParams) mBackView.getLayoutParams();
        //title栏距离左侧边缘的距离
        int leftEdge = (int) JarResources.getResources().getDimension(R.dimen.comm_padding_size_2);
        mBackViewWidth = params.leftMargin //
                + mBackView.getMeasuredWidth()//
                + params.rightMargin //
                + leftEdge;

        return mBackViewWidth;
    }

    /**
     * Measures the close button in the same unconstrained way, but without the edge padding; the
     * margins come from the params read on the next line.
     */
    private int getCloseViewWidth() {
        mLeftCloseBtn.measure(0, 0);
        LayoutParams params = (LayoutParams) mBackView.getLayoutParams();
        mCloseViewWidth = params.leftMargin //
                + mLeftCloseBtn.getMeasuredWidth() //
                + params.rightMargin;

        return mCloseViewWidth;
    }

    /**
     * Returns the width of the text's tight glyph bounds with the TextView's paint, without
     * padding.
     */
    private int getTitleWidth() {
        String mTitleTxt = mTitleTextView.getText().toString();
        Rect bounds = new Rect();
        TextPaint mPaint = mTitleTextView.getPaint();
        mPaint.getTextBounds(mTitleTxt, 0, mTitleTxt.length(), bounds);
        return bounds.width();
    }

    /**
     * 设置监听
     */
    public void setPAKitchenTitleListener(PAKitchenTitleListener paKitchenTitleListener) {
        this.mPAKitchenTitleListener = paKitchenTitleListener;
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        // Margins are recomputed on every call. Only INVISIBLE counts as a hidden close button;
        // GONE goes to the else branch.
        mTitleTextView.setText(title);
        LayoutParams params = (LayoutParams) mTitleTextView.getLayoutParams();
        // 两个返回， 为了保证居中
        if (mLeftCloseBtn.getVisibility() == View.INVISIBLE) {
            params.leftMargin = getBackViewWidth();
            params.rightMargin = getBackViewWidth();

            mTitleTextView.setGravity(Gravity.CENTER);
        } else {
            // 两个返回， 为了保证居中
            int margin = getBackViewWidth() + getCloseViewWidth();
            int titleWidth = getTitleWidth();
            int displayWidth = CommonTools.getDisplayWidth(getContext());
            if (titleWidth < displayWidth - (margin << 1)) {
                params.leftMargin = margin;
                params.rightMargin = margin;

                mTitleTextView.setGravity(Gravity.CENTER);
            } else {
                params.leftMargin = margin;
                params.rightMargin = getCloseViewWidth();
                mTitleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }

        mTitleTextView.setLayoutParams(params);
    }

    /**
     * Passes the flag to the popup, so the popup must not have been cleared.
     */
    public void isShowShare(boolean isShowShare) {
        paSharePopupWindow.setShareVisibility(isShowShare);
    }

    /**
     * Passes the flag to the popup, so the popup must not have been cleared.
     */
    public void isShowPersonalInfo(boolean isShowPersonalInfo) {
        paSharePopupWindow.setPersonalInfoVisibility(isShowPersonalInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached means a detached title receives no events. The calls
        // stay paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every event type other than 92 is ignored, and 92 does nothing when the popup is null or
     * already closed.
     */
    public void onEventMainThread(BusEvent busEvent) {
        switch (busEvent.getType()) {
            case 92:
                if (paSharePopupWindow != null && paSharePopupWindow.isShowing()) {
                    paSharePopupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 标题和按钮的监听
     */
    public interface PAKitchenTitleListener {
        void onBackClick();

        void onCloseClick();

        void onShareClick();

        void onShareMenuClick();

        /**
         * Read each time the menu opens and passed to the popup's initView.
         */
        boolean isMoreMenuVisible();

        /**
         * Called with the popup's trackEvent label, and with a fixed string each time the menu
         * opens.
         */
        void setTitle(String title);

        /**
         * Fetched again on every opening of the menu, so the popup always gets the current entity.
         */
        ShareEntity getShareEntity();

    }

}
