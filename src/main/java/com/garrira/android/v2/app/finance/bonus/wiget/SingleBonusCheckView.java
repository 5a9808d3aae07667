/*
 * Draws one single-choice coupon row around a RadioButton: it binds a BonusItem's prefix, amount,
 * units, brand, extra text, expiry and rule texts, and hides those that are empty. Items with
 * category "JX" and couponType "COIN" also get a question icon. Tapping it shows the loading
 * indicator, fetches the rule through BonusRuleLoader, and displays the result in an alert. The
 * view needs an Activity because the loading helper and the response callback are both bound to
 * it. The Checkable methods forward to the RadioButton.
 */
package com.garrira.android.v2.app.finance.bonus.wiget;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.bonus.BonusRuleModel;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection.BonusItem;
import com.garrira.android.v2.app.finance.bonus.request.BonusRuleLoader;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.json.JSONObject;

public class SingleBonusCheckView extends FrameLayout implements Checkable {
    private RadioButton radioButton;
    private TextView amountView;
    private TextView prefixView;
    private TextView unitView;
    private TextView nextUnitView;
    private TextView brandView;
    private TextView fanxianView;
    private TextView validDateView;
    private TextView ruleDescView;
    private ImageView bottomLine;
    private TextView questionView;
    private RelativeLayout titleLayout;
    private LinearLayout questionRoot;
    private View topDivider;
    private TextView rightTitleView;
    private BonusItem bonusItem;

    private Activity activity = null;


    /**
     * Only an Activity is accepted; initView keeps it for the loading indicator and the rule
     * request.
     */
    public SingleBonusCheckView(Activity activity) {
        super(activity);
        initView(activity);
    }

    /**
     * Replaces the radio button's drawable; initView has already run in the constructor, so this
     * can be called any time after construction.
     */
    public void setRadioButtonPressShape(StateListDrawable shape) {
        radioButton.setButtonDrawable(shape);
    }

    private void initView(Activity context) {
        this.activity = context;
        View.inflate(context, R.layout.singal_bonus_choose_item_layout, this);
        radioButton = (RadioButton) findViewById(R.id.chkEnable);
        amountView = (TextView) findViewById(R.id.bonus);
        prefixView = (TextView) findViewById(R.id.bonus_pre);
        unitView = (TextView) findViewById(R.id.bonus_unit);
        nextUnitView = (TextView) findViewById(R.id.bonus_unit_next);
        brandView = (TextView) findViewById(R.id.brand);
        ruleDescView = (TextView) findViewById(R.id.rule_desc_tv);
        fanxianView = (TextView) findViewById(R.id.fanxian_tv);
        validDateView = (TextView) findViewById(R.id.valid_date);
        bottomLine = (ImageView) findViewById(R.id.bottom_line);
        titleLayout = (RelativeLayout)findViewById(R.id.title_rl);
        questionView = (TextView)findViewById(R.id.question_tv);
        rightTitleView = (TextView)findViewById(R.id.title_right_tv);
        questionRoot = (LinearLayout)findViewById(R.id.question_root);
        topDivider = findViewById(R.id.top_devider);

        questionView.setTypeface(GlobalApp.iconFont);

        // An empty click listener makes the title bar consume taps so they do not reach the row.
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setData(BonusItem item) {
        this.bonusItem = item;
        bindData();

    }

    /**
     * Requires setData first, because the field reads below dereference bonusItem directly.
     */
    public void bindData() {
        setTextOrHide(prefixView, bonusItem.prefixText);
        setTextOrHide(amountView, getAmountText());
        setTextOrHide(unitView, bonusItem.unitText);
        setTextOrHide(nextUnitView, bonusItem.nextUnitText);
        setTextOrHide(brandView, bonusItem.brandName);
        setTextOrHide(fanxianView, bonusItem.fanxianText);
        // The appended suffix makes this text non-empty even when expireDate is null, so the date
        // view is always shown.
        setTextOrHide(validDateView, bonusItem.expireDate + "到期");
        setTextOrHide(ruleDescView ,bonusItem.ruleDescription);

        // Only the combination of both codes enables the rule dialog; any other item hides the
        // icon.
        if ("JX".equals(bonusItem.category) && "COIN".equals(bonusItem.couponType)) {
            questionView.setVisibility(View.VISIBLE);
            questionRoot.setClickable(true);
            questionRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRuleDialog(v);
                }
            });
        } else {
            questionView.setVisibility(View.GONE);
            // Rows can be rebound to other items, so clearing clickable stops a listener left from
            // an earlier item from opening a dialog for this one.
            questionRoot.setClickable(false);
        }
    }

    private void setTextOrHide(TextView textView, String text) {
        if (StringUtils.isNotEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private String getAmountText() {
        if (bonusItem == null) {
            return null;
        } else {
            return bonusItem.amountText;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }

    public void setBottomLine(int margin) {
        // New params replace the layout's own: full width, 2 px tall, with the dp margin converted
        // to pixels on the left, so any other rules the layout set on the line are dropped.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        lp.leftMargin = DensityUtil.dip2px(margin);
        bottomLine.setLayoutParams(lp);
    }

    public void setBottomLineVisible(boolean visible){
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    public void setTitleViewVisible(boolean visible){
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }


    public void setRightTitleViewVisible(int visible){
        rightTitleView.setVisibility(visible);
    }

    /**
     * Sets the click handler for the right-hand title text; setRightTitleViewVisible controls
     * whether that text is shown.
     */
    public void setTitleViewRightListenr(OnClickListener listener){
        rightTitleView.setOnClickListener(listener);
    }

    /**
     * Runs only when the item has a non-empty configId. The request body is a JSON object holding
     * that configId, passed as the loader's string argument.
     */
    private void showRuleDialog(View view) {
        if (bonusItem!=null&&!StringUtils.isEmpty(bonusItem.configId)) {
            LoadingHelper.getInstance().show(activity);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("configId", bonusItem.configId);
            } catch (Exception ex) {
                return;
            }

            // The callback is bound to the activity. afterResponse dismisses the loading indicator
            // shown above, and a successful non-null model is shown as an alert.
            BonusRuleLoader.load(jsonObject.toString(), new ResponseCallback<BonusRuleModel>(activity) {
                @Override
                public void onMappSuccess(BonusRuleModel data, ResponseInfo info) {
                    if (data != null) {
                        showRule(data, info);
                    }
                }

                @Override
                public void afterResponse() {
                    if(SingleBonusCheckView.this.activity!=null) {
                        LoadingHelper.getInstance().dismiss(SingleBonusCheckView.this.activity);
                    }
                }

                @Override
                public void onMappFailure(BonusRuleModel data, ResponseInfo info) {
                    if (data != null) {
                        onRuleFailed(data, info);
                    }
                }

                public void onRuleFailed(BonusRuleModel data, ResponseInfo info) {
                }

                // The alert takes its title, message and button label straight from the model's
                // fields.
                public void showRule(BonusRuleModel data, ResponseInfo info) {
                    AlertHelper.newBuilder(SingleBonusCheckView.this.getContext()).setTitle(data.title)
                            .setMessage(data.ruleDescription).setButtonText((CharSequence) data.btnLabel).show();
                }


            });
        }


    }

    /**
     * Takes a View visibility constant for the divider above the row.
     */
    public void setTopDeviderVisibilty(int hide){
        topDivider.setVisibility(hide);
    }

}
