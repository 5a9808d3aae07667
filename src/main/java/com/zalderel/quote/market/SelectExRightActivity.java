/*
 * Lets the user choose among three modes, stored as status 0, 1 or 2 in the shared
 * MarketTimeCache. onCreate reads the theme's close animations, binds the four text options and
 * colours the current choice. A tap on a mode stores it, recolours the options and finishes, while
 * cancel only finishes. finish plays the theme's close animations instead of the default
 * transition.
 */
package com.zalderel.quote.market;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;

public class SelectExRightActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void setStyle() {
    }

    private TextView noneView;
    private TextView beforeView;
    private TextView laterView;

    private TextView cancelView;

    /**
     * Close-animation resource ids read from the theme in loadAnimations and applied in finish;
     * each is 0 when the theme defines none.
     */
    protected int enterAnim, exitAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_quote_market_detail_kline_select_exright);

        loadAnimations();
        bindViews();
        // Must run after bindViews, since it colours the views that bindViews looks up.
        updateColors();
    }

    /**
     * 根据当前选中复权方式更新颜色
     */
    private void updateColors() {
        // The current choice gets kwl_quote_ex_right_bg and the other two get kwl_blue; any other
        // status leaves the layout's own colours.
        switch (MarketTimeCache.getInstance().getStatus()) {
            case 0: // 不复权
                noneView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
                beforeView.setTextColor(getResources().getColor(R.color.kwl_blue));
                laterView.setTextColor(getResources().getColor(R.color.kwl_blue));
                break;
            case 1: // 前复权
                noneView.setTextColor(getResources().getColor(R.color.kwl_blue));
                beforeView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
                laterView.setTextColor(getResources().getColor(R.color.kwl_blue));
                break;
            case 2: // 后复权
                noneView.setTextColor(getResources().getColor(R.color.kwl_blue));
                beforeView.setTextColor(getResources().getColor(R.color.kwl_blue));
                laterView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
                break;
            default:
                break;
        }
    }

    private void loadAnimations() {
        // Two lookups: the theme's windowAnimationStyle gives a style resource, and that style
        // holds the close enter and exit animations.
        int[] attrs = new int[] {android.R.attr.windowAnimationStyle};
        TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);
        // 0 when the theme sets no windowAnimationStyle.
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
//        activity needs a animation style specified by windowAnimationStyle style property
        typedArray = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] {android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        // Indexes 0 and 1 follow the order of the attribute array passed above.
        enterAnim = typedArray.getResourceId(0, 0);
        exitAnim = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    private void bindViews() {
        noneView = (TextView) findViewById(R.id.tv_ex_right_none);
        beforeView = (TextView) findViewById(R.id.tv_ex_right_before);
        laterView = (TextView) findViewById(R.id.tv_ex_right_later);
        cancelView = (TextView) findViewById(R.id.tv_ex_right_cancel);

        noneView.setOnClickListener(this);
        beforeView.setOnClickListener(this);
        laterView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ex_right_none) {
            // The status is written to the shared MarketTimeCache before finishing, so a screen
            // that reads it later sees the new mode.
            MarketTimeCache.getInstance().setStatus(0);
            noneView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
            beforeView.setTextColor(getResources().getColor(R.color.kwl_blue));
            laterView.setTextColor(getResources().getColor(R.color.kwl_blue));
            finish();
        } else if (view.getId() == R.id.tv_ex_right_before) {
            MarketTimeCache.getInstance().setStatus(1);
            noneView.setTextColor(getResources().getColor(R.color.kwl_blue));
            beforeView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
            laterView.setTextColor(getResources().getColor(R.color.kwl_blue));
            finish();
        } else if (view.getId() == R.id.tv_ex_right_later) {
            MarketTimeCache.getInstance().setStatus(2);
            noneView.setTextColor(getResources().getColor(R.color.kwl_blue));
            beforeView.setTextColor(getResources().getColor(R.color.kwl_blue));
            laterView.setTextColor(getResources().getColor(R.color.kwl_quote_ex_right_bg));
            finish();
        } else if (view.getId() == R.id.tv_ex_right_cancel) {
            // Cancel closes without changing the stored status.
            finish();
        }
    }

    /*
     * 关闭时使用主题定义的关闭动画
     */
    @Override
    public void finish() {
        // super.finish comes first because overridePendingTransition only affects this close when
        // it follows finish; ids of 0 give no animation.
        super.finish();
        // override the defined animation on this activity
        overridePendingTransition(enterAnim, exitAnim);
    }

}
