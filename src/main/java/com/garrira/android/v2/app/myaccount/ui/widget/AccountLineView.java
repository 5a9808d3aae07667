/*
 * Renders one account-menu row from XML attributes. The constructor reads the title, two promotion
 * texts, the content, the url and the mode from the styled attributes, inflates the row layout and
 * then shows or hides each part. Each text view is hidden when its text is empty, and mode 0 hides
 * the right arrow. A non-empty url makes the whole row clickable, and a click records a tracking
 * event with the title and url before routing to the url through JumpRouter. The text setters only
 * change the stored strings, so the views show new values only after bindViews runs again.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class AccountLineView extends LinearLayout implements View.OnClickListener{
    private TextView titleView;
    private TextView promotionHeadView;
    private TextView promotionDetailView;
    private TextView contentView;
    private View arrowView;

    private String titleText = "";// 标题
    private String promotionHeadText = "";
    private String promotionDetailText = "";
    private String contentText = "";// 内容
    private String url = "";
    private int mode;
    private Context context;

    public AccountLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AccountLineView, defStyle, 0);

        // The indices are positions in the R.styleable.AccountLineView array, so they must follow
        // that array's order: url is read at 5 and mode at 4. getString returns null for an
        // attribute left unset.
        this.titleText = typedArray.getString(0);
        this.promotionHeadText = typedArray.getString(1);
        this.promotionDetailText = typedArray.getString(2);
        this.contentText = typedArray.getString(3);
        this.url = typedArray.getString(5);
        // When the mode attribute is absent it defaults to 1, which keeps the arrow visible.
        this.mode = typedArray.getInt(4, 1);
        this.context = context;

        // recycle comes after every value has been copied into fields, because a recycled
        // TypedArray must not be read again.
        typedArray.recycle();

        // initView must run first, since bindViews uses the child views that initView looks up.
        initView(context);
        setUrl(url);
        bindViews();
    }

    public AccountLineView(Context context) {
        this(context, null);
    }

    public AccountLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView getmTitle() {
        return titleView;
    }

    public void setmTitle(TextView mTitle) {
        this.titleView = mTitle;
    }

    public TextView getmPromotionHead() {
        return promotionHeadView;
    }

    public void setmPromotionHead(TextView mPromotionHead) {
        this.promotionHeadView = mPromotionHead;
    }

    public TextView getmPromotionDetail() {
        return promotionDetailView;
    }

    public void setmPromotionDetail(TextView mPromotionDetail) {
        this.promotionDetailView = mPromotionDetail;
    }

    public TextView getmContent() {
        return contentView;
    }

    public void setmContent(TextView mContent) {
        this.contentView = mContent;
    }

    public String getmTextTitle() {
        return titleText;
    }

    public void setmTextTitle(String mTextTitle) {
        this.titleText = mTextTitle;
    }

    public String getmTextPromotionHead() {
        return promotionHeadText;
    }

    public void setmTextPromotionHead(String mTextPromotionHead) {
        this.promotionHeadText = mTextPromotionHead;
    }

    public String getmTextPromotionDetail() {
        return promotionDetailText;
    }

    public void setmTextPromotionDetail(String mTextPromotionDetail) {
        this.promotionDetailText = mTextPromotionDetail;
    }

    public String getmTextContent() {
        return contentText;
    }

    public void setmTextContent(String mTextContent) {
        this.contentText = mTextContent;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_account_line, this);
        promotionHeadView = (TextView) findViewById(R.id.accountline_promotion_head);
        promotionDetailView = (TextView) findViewById(R.id.accountline_promotion_detail);
        contentView = (TextView) findViewById(R.id.accountline_content);
        titleView = (TextView) findViewById(R.id.accountline_title);
        arrowView = findViewById(R.id.accountline_arrow_right);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Registers this view as its own click listener only for a non-empty url. An empty url leaves
     * any listener registered earlier in place, and onClick reads whatever the url field holds at
     * click time. Returns this so calls can be chained.
     */
    public AccountLineView setUrl(String url) {
        this.url = url;
        if (StringUtils.isNotEmpty(url))
            this.setOnClickListener(this);
        return this;
    }

    /**
     * Empty text collapses the view with GONE so it takes no space. Otherwise the text is set and
     * the view is made visible again, so a later bindViews can both hide a view and show it again.
     */
    private void bindText(TextView view, String text) {
        if (StringUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void bindViews() {
        bindText(promotionHeadView, promotionHeadText);
        bindText(promotionDetailView, promotionDetailText);
        bindText(contentView, contentText);
        bindText(titleView, titleText);
        // mode 0 hides the right arrow
        if (mode == 0) {
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit tracing calls bracket the whole handler body.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Tracking is recorded before navigation starts.
        trackClick(titleText, url);
        JumpRouter.jump(GarriraUtils.findActivityContext(this.context, 20), url);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds a map under category "my_account" with the given title, and the url stored as
     * "url_point", and passes it to EventTracker.
     */
    public void trackClick(String trackTitle, String trackPoint){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", "my_account");
        map.put("title", trackTitle);
        map.put("url_point", trackPoint);
        EventTracker.trackEvent("category", "title", null, null, map);
    }
}
