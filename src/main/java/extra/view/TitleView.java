/*
 * Implements a title bar: it inflates a fixed layout of left, middle and right containers that
 * hold a left icon-font label, a title text, a right text and a corner hint image. These are
 * configured from XML attributes at construction and through setters afterwards. Setters that
 * change text or visibility raise checkNeedRelayout. The next onLayout clears that flag and calls
 * adjustMiddleWidth, which resizes the middle container so the title stays centred between the
 * side containers. When the bar is attached to a window, the left container is passed to
 * GarriraUtils.setTitleLeftClickAsKeyBack, unless setLeftClickAsBack(false) was called beforehand.
 */
package extra.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

/**
 * 该类支持
 * 1.左侧文本
 * 2.中间文本
 * 3.右侧文本
 */
public class TitleView extends RelativeLayout {
    private static final String TAG = TitleView.class.getSimpleName();
    private RelativeLayout rightContainer;
    private RelativeLayout middleContainer;
    private RelativeLayout leftContainer;
    private IconFontTextView leftTv;
    private ImageView cornerHint;
    private TextView rightTv;
    private TextView titleTv;
    /**
     * Shown above the bar content only when the window lays out behind the status bar, as decided
     * in adjustStatusBarHeight.
     */
    private View topPaddingView;
    private View bottomPaddingView;
    /**
     * 是否标记左侧是后退，如果是，则左侧点击的行为与后退键一致
     */
    private boolean isLeftAsBack = true;

    /**
     * inflate 后的根布局
     */
    private ViewGroup rootLayout;
    /**
     * 下次布局时是否需要重新计算中部宽度，避免遮挡
     */
    private boolean checkNeedRelayout = true;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views to this bar and returns the
        // bar itself, so rootLayout is the TitleView and the findViewById calls below search the
        // newly added children.
        rootLayout = (ViewGroup) inflater.inflate(R.layout.widget_titlebar, this);
        topPaddingView = findViewById(R.id.view_top_padding);
        bottomPaddingView = findViewById(R.id.view_bottom_padding);
        leftContainer = (RelativeLayout) findViewById(R.id.title_bar_left_container);
        rightContainer = (RelativeLayout) findViewById(R.id.title_bar_right_container);
        middleContainer = (RelativeLayout) findViewById(R.id.title_bar_middle_container);
        leftTv = (IconFontTextView) findViewById(R.id.title_bar_left_tv);
        rightTv = (TextView) findViewById(R.id.title_bar_right_tv);
        titleTv = (TextView) findViewById(R.id.title_bar_title_tv);
        cornerHint = (ImageView) findViewById(R.id.btn_corner_hint);

        setBackgroundColor(getResources().getColor(R.color.color_title_bar));
        // All attribute reads must come before tArray.recycle() at the end of init; each size and
        // color falls back to a resource default when the XML omits it, and an absent style id
        // reads as 0.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0);
        String titleText = tArray.getString(R.styleable.TitleView_titleText);
        int titleTextSize = tArray.getDimensionPixelSize(R.styleable.TitleView_titleTextSize, getResources().getDimensionPixelSize(R.dimen.title_text_size));
        int titleColor = tArray.getColor(R.styleable.TitleView_titleTextColor, getResources().getColor(R.color.white));
        int titleStyle = tArray.getResourceId(R.styleable.TitleView_titleTextStyle, 0);

        setTitle(titleText);
        setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        setTitleTextColor(titleColor);
        // The appearance is applied after size and color, so a text appearance that defines its
        // own size or color replaces the values just set.
        setTitleTextStyle(context, titleStyle);

        String tempLeftText = tArray.getString(R.styleable.TitleView_leftText);
        // Left text is set only when the XML provides some; otherwise leftTv keeps the visibility
        // and background given by the layout.
        if (StringUtils.isNotEmpty(tempLeftText)) {
            setLeftText(tempLeftText);
        }

        String rightText = tArray.getString(R.styleable.TitleView_rightText);
        int rightTextSize = tArray.getDimensionPixelSize(R.styleable.TitleView_rightTextSize, getResources().getDimensionPixelSize(R.dimen.title_right_text_size));
        int rightColor = tArray.getColor(R.styleable.TitleView_rightTextColor, getResources().getColor(R.color.white));
        int rightStyle = tArray.getResourceId(R.styleable.TitleView_rightTextStyle, 0);

        setRightText(rightText);
        setRightTextColor(rightColor);
        setRightTextStyle(context, rightStyle);
        // Here the size comes after the appearance, so the XML size wins over one in the style,
        // while the color set above can still be replaced by the style.
        setRightTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        tArray.recycle();
        // Runs during construction, so the fullscreen flag is read only once; later changes to the
        // window's system UI flags do not resize the padding view.
        adjustStatusBarHeight();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void adjustStatusBarHeight() {
        int apiVersion = Build.VERSION.SDK_INT;
        // Below API 23 nothing here runs, and the padding view keeps whatever visibility and
        // height the layout gives it.
        if (apiVersion >= Build.VERSION_CODES.M) {
            Activity activity = ViewUtils.getActivity(this);
            // The bitmask is non-zero only when SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is set, meaning
            // content is drawn under the status bar; a null activity is treated as not fullscreen
            // and the padding view is hidden.
            if (activity != null
                    && (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0) {
                // The height is changed on the existing layout params without requestLayout, which
                // takes effect because this happens before the bar's first layout pass.
                this.topPaddingView.getLayoutParams().height = AppStateCache.getInstance().getStatusBarHeight();
                this.topPaddingView.setVisibility(View.VISIBLE);
            } else {
                this.topPaddingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 指定当左侧按钮被点击时，行为是否与后退键一样
     */
    public void setLeftClickAsBack(boolean withBack) {
        // Read only in onAttachedToWindow, so it must be called before the bar is attached;
        // calling it later changes nothing until the view is attached again.
        isLeftAsBack = withBack;
    }

    /**
     * 设置左侧点击事件
     *
     * @param listener 左侧被点击之后事件
     */
    public void setLeftOnClickListener(OnClickListener listener) {
        if (leftContainer != null) {
            leftContainer.setOnClickListener(listener);
        }
    }

    /**
     * 需要时重新计算中部宽度，避免文本过长时遮挡左右两侧
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared before adjustMiddleWidth, whose requestLayout triggers another pass;
        // with the flag already false that pass does not recompute, so layout does not loop.
        if (checkNeedRelayout) {
            checkNeedRelayout = false;
            adjustMiddleWidth();
        }
    }

    /**
     * Called with true by the text and visibility setters; it does not request a layout itself, so
     * the recalculation waits for the next layout pass.
     */
    public void setCheckNeedRelayout(boolean checkNeedRelayout) {
        this.checkNeedRelayout = checkNeedRelayout;
    }

    /**
     * 中部容器宽度为总宽度减去左右可见容器中较宽者的两倍，使其保持居中
     */
    public void adjustMiddleWidth() {
        // Hidden or gone side containers count as width 0. Example: bar width 1080 with left
        // visible at 200 and right visible at 150 gives max 200 and a middle width of 1080 - 2*200
        // = 680, leaving equal 200-pixel margins; with both sides gone the middle gets the full
        // 1080.
        int leftWidth = 0, rightWidth = 0;
        // Widths come from the last layout, which is why onLayout calls this only after
        // super.onLayout has positioned the children.
        if (leftContainer.getVisibility() == View.VISIBLE) {
            leftWidth = leftContainer.getWidth();
        }

        if (rightContainer.getVisibility() == View.VISIBLE) {
            rightWidth = rightContainer.getWidth();
        }

        int maxWidth = Math.max(leftWidth, rightWidth);
        int remWidthForMiddle = getWidth() - 2 * maxWidth;
        middleContainer.getLayoutParams().width = remWidthForMiddle;
        middleContainer.requestLayout();
    }

    /**
     * @return true when title's {@link #middleContainer} right over leftContainer
     */
    public boolean isMiddleCoverLeft() {
        // Compares edges in this bar's coordinates from the last layout, so the result means
        // something only after a layout pass; a hidden left container never counts as covered.
        return leftContainer.getVisibility() == View.VISIBLE && leftContainer.getRight() > middleContainer.getLeft();
    }

    /**
     * @return true when title's middle container's right over {@link #rightContainer}
     */
    public boolean isMiddleCoverRight() {
        return rightContainer.getVisibility() == View.VISIBLE && middleContainer.getRight() > rightContainer.getLeft();
    }

    public void setRightOnClickListener(OnClickListener listener) {
        if (rightContainer != null) {
            rightContainer.setOnClickListener(listener);
        }
    }

    public void setLeftTextStyle(Context context, int textStyle) {
        if (leftTv != null) {
            leftTv.setTextAppearance(context, textStyle);
        }
    }

    public void setRightOnTouchListener(OnTouchListener touchListener) {
        if (rightContainer != null) {
            rightContainer.setOnTouchListener(touchListener);
        }
    }

    public void setLeftVisible(boolean isVisible) {
        if (leftContainer != null) {
            leftContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            setCheckNeedRelayout(true);
        }
    }

    /**
     * isShown also requires every ancestor to be visible and the view to be attached, so this can
     * be false while the container itself is VISIBLE.
     */
    public boolean isLeftShown() {
        return leftContainer.isShown();
    }

    public boolean isRightShown() {
        return rightContainer.isShown();
    }

    public void setRightVisible(boolean isVisible) {
        if (rightContainer != null) {
            rightContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // 右侧容器可见性变化时需要重新计算中部宽度
            setCheckNeedRelayout(true);
            // Schedules the layout pass in which onLayout sees the raised flag and recomputes the
            // middle width.
            requestLayout();
        }
    }

    /**
     * The drawable becomes leftTv's background; a later setLeftText clears it again.
     */
    public void setLeftButtonResource(Drawable leftDrawable) {
        if (leftTv != null) {
            leftTv.setVisibility(View.VISIBLE);
            setCompatBackground(leftTv, leftDrawable);
        }
    }

    public void setLeftTextColor(ColorStateList primaryColor) {
        if (leftTv != null)
            leftTv.setTextColor(primaryColor);
    }

    public void setLeftTextColor(int primaryColor) {
        if (leftTv != null)
            leftTv.setTextColor(primaryColor);
    }

    public void setLeftTextTypeface(Typeface typeface) {
        if (leftTv != null)
            leftTv.setTypeface(typeface);
    }

    public void setMiddleTypeFace(Typeface typeface) {
        if (titleTv != null) {
            titleTv.setTypeface(typeface);
        }

    }

    public void setRightTextColor(int primaryColor) {
        if (rightTv != null)
            rightTv.setTextColor(primaryColor);
    }

    public void setRightTextTypeface(Typeface typeface) {
        if (rightTv != null)
            rightTv.setTypeface(typeface);
    }

    public void setRightButtonResource(int rightDrawable) {
        if (rightTv != null)
            rightTv.setBackgroundResource(rightDrawable);
    }

    public void setRightTextColor(ColorStateList primaryColor) {
        if (rightTv != null)
            rightTv.setTextColor(primaryColor);
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public void setRightTvPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        rightTv.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

    }
    public void setLeftTextSize(float size){
        if (leftTv != null)
            leftTv.setTextSize(size);
    }
    public void setLeftTextSize(int unit, int size){
        if (leftTv != null)
            leftTv.setTextSize(unit,size);
    }

    public IconFontTextView getLeftTextView() {
        return leftTv;
    }

    public void setLeftText(CharSequence text) {
        if (leftTv != null) {
            // Clears any background set by setLeftButtonResource so the label shows only its text.
            setCompatBackground(leftTv, null);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(text);
            setCheckNeedRelayout(true);
        }
    }

    public void setLeftButtonResource(int leftDrawable) {
        if (leftTv != null)
            setLeftButtonResource(getResources().getDrawable(leftDrawable));
    }

    public void setRightText(CharSequence text) {
        if (rightTv != null) {
            // Only non-empty text makes the right container visible; empty or null text clears the
            // label but never hides the container, which takes setRightVisible(false).
            if (StringUtils.isNotEmpty(text)) {
                rightContainer.setVisibility(View.VISIBLE);
            }
            rightTv.setText(text);
            setCheckNeedRelayout(true);
        }
    }

    public void setTitleTextStyle(Context context, int textStyle) {
        if (titleTv != null)
            titleTv.setTextAppearance(context, textStyle);
    }

    /**
     * 设置标题文字大小，单位：sp
     *
     * @param size sp
     */
    public void setTitleTextSize(float size) {
        // The one-argument setTextSize uses scaled pixels, whereas the constructor uses the unit
        // overload with pixels because attribute dimensions are read as pixel sizes.
        if (titleTv != null)
            titleTv.setTextSize(size);
    }

    public void setTitleTextSize(int unit, float size) {
        if (titleTv != null)
            titleTv.setTextSize(unit, size);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * 设置标题容器的点击事件
     *
     * @param clickListener 点击事件
     */
    public void setTitleOnClickListener(OnClickListener clickListener) {
        if (middleContainer != null) {
            middleContainer.setOnClickListener(clickListener);
        }
    }

    /**
     * 获取标题容器
     */
    public RelativeLayout getTitleContainer() {
        return middleContainer;
    }

    /**
     * 获取左侧容器
     */
    public RelativeLayout getLeftContainer() {
        return leftContainer;
    }

    public RelativeLayout getRightContainer() {
        return rightContainer;
    }

    public void setTitleTextColor(int textColor) {
        if (titleTv != null)
            titleTv.setTextColor(textColor);
    }

    public void setTitle(CharSequence title) {
        if (titleTv != null) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
            setCheckNeedRelayout(true);
        }
    }

    public void setTitleBackground(Drawable drawable) {
        if (titleTv != null) {
            setCompatBackground(titleTv, drawable);
        }
    }

    @SuppressLint("NewApi")
    public void setCompatBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public void setRightTextStyle(Context context, int textStyle) {
        if (rightTv != null)
            rightTv.setTextAppearance(context, textStyle);
    }

    /**
     * 设置右侧文字大小，单位由 unit 指定
     *
     * @param size 文字大小
     */
    public void setRightTextSize(int unit, float size) {
        if (rightTv != null)
            rightTv.setTextSize(unit, size);
    }

    /**
     * 设置自定义的中间标题View
     */
    public void setCustomTitle(View customView) {
        if (middleContainer != null) {
            // Removes every child, including titleTv; the titleTv field still refers to the
            // removed view, so title setters called afterwards change a view that is no longer
            // displayed.
            middleContainer.removeAllViews();
            middleContainer.addView(customView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attachment while the flag is true.
        if (isLeftAsBack) {
            GarriraUtils.setTitleLeftClickAsKeyBack(leftContainer);
        }
    }

    public RelativeLayout getMiddleContainer() {
        return middleContainer;
    }

    public void setCorner(boolean isShowCorner) {
        if (cornerHint != null) {
            // Showing the hint forces the right container visible; hiding it hides only the image
            // and leaves the container's visibility as it was.
            if (isShowCorner) {
                rightContainer.setVisibility(View.VISIBLE);
            }
            cornerHint.setVisibility(isShowCorner ? View.VISIBLE : View.GONE);
        }
    }

    public View getCornerView() {
        return cornerHint;
    }

    public boolean isRightCornerShow() {
        return cornerHint.isShown();
    }

    /**
     * @see TextView#setSingleLine(boolean)
     */
    public void setTitleSingleLine(boolean isSingleLine) {
        if (titleTv != null) {
            titleTv.setSingleLine(isSingleLine);
        }
    }

    public View getBottomPaddingView() {
        return bottomPaddingView;
    }
}
