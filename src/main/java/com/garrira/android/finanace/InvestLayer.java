/*
 * Builds an investment-amount input panel. bindData reads a JSON config to fill the labels, the
 * amount field, an optional expandable list of balance lines and a fee line, then wires listeners
 * that report back through InvestLayerListener. Typed text is filtered in the text watcher to a
 * non-negative amount with at most two decimals, shown in Chinese capital form, and forwarded with
 * inputCallback so the host can compute a fee, which updateExtra later writes in. onFinishInflate
 * must run before bindData, since bindData uses the views it looks up, and hasFocus, shared by the
 * focus and text listeners, limits filtering to times when the field has focus.
 */
package com.garrira.android.finanace;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.finance.util.TrackingHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestLayer extends LinearLayout {
    private TextView accountTotal; //可用总额
    private BasicEditItem editItem; //输入金额
    private TextView maxInvest, arrow, inputNote, fee; //最大值，开关，输入投资额 大写 手续费
    private TextView unit, note; //金额单位，提示 
    private Button investButton;
    private RelativeLayout maxLayout;
    private InputMethodManager inputMethodManager;
    /**
     * Copied from the edit field's focus listener; the text watcher only filters and reports input
     * while this is true.
     */
    private boolean hasFocus;
    private LinearLayout availableAmountLayout;
    private LinearLayout investLayer;
    /**
     * Key passed back in onAmountChanged; when empty, amount changes are not reported and the fee
     * line is not switched to its loading text.
     */
    private String inputCallback;
    /**
     * Fee line pieces set by bindData or updateExtra: the fee shows extraText followed by
     * extraLoadingText while a new amount is pending, and by extraValue once updateExtra finds
     * inputValue equal to the field.
     */
    private String extraText;
    private String extraValue;
    private String extraLoadingText;
    private String inputValue;

    /**
     * May stay null; every place that calls it checks first.
     */
    InvestLayerListener listener;

    public interface InvestLayerListener {
        /**
         * Receives the callback string, the amount field and the whole object given to bindData,
         * from both the button and the keyboard Done action.
         */
        void onInvestClicked(String callback, final EditText editText, JSONObject data);
        void onAmountChanged(String inputCallback, String amount);
        void onFilterToggled(boolean isShown);
        void onInputFocused();
    }

    public void setOnInvestLayerListener(InvestLayerListener listener) {
        this.listener = listener;
    }

    public InvestLayer(Context context) {
        super(context);
    }

    public InvestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvestLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id must exist in the inflated layout, otherwise the field stays null and bindData
        // throws a NullPointerException when it uses it.
        accountTotal = (TextView) findViewById(R.id.invest_layer_account_total);
        maxInvest = (TextView) findViewById(R.id.invest_layer_max_invest);
        arrow = (TextView) findViewById(R.id.invest_layer_arrow);
        inputNote = (TextView) findViewById(R.id.invest_layer_input_note);
        fee = (TextView) findViewById(R.id.invest_layer_fee);
        availableAmountLayout = (LinearLayout) findViewById(R.id.available_amount_ly);
        editItem = (BasicEditItem) findViewById(R.id.invest_layer_edit);
        investButton = (Button) findViewById(R.id.invest_layer_invest_btn);
        note = (TextView) findViewById(R.id.invest_layer_note);
        unit = (TextView) findViewById(R.id.invest_layer_unit);
        maxLayout = (RelativeLayout) findViewById(R.id.invest_layer_max_ly);
        investLayer = (LinearLayout) findViewById(R.id.invest_layer);
        this.inputMethodManager = (InputMethodManager) getContext()
                                          .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check covers a panel built without inflation, where onFinishInflate never ran and
        // editItem is still null.
        if (editItem != null) {
            InputMethodUtil.showSoftInput(editItem.getEditText());
        }
    }

    public void bindData(JSONObject fields) {
        boolean maxInvestLabelVisible = fields.optBoolean("maxInvestmentLabelVisible"); // 最大投资额
        String placeHolder = fields.optString("inputPlaceHolder"); //投入金额 的占位文
        String button = fields.optString("buttonText");   //按钮文字
        String limitInfo = fields.optString("investLimitInformation");  //提示用户的小Label
        final String callback = fields.optString("callback");
        final String amountMaximum = fields.optString("amountMaximum");
        String label = fields.optString("maxInvestmentLabel");
        String unit = fields.optString("maxInvestmentUnit");
        String keyboardType = fields.optString("keyboardType");
        String extAmount = fields.optString("extAmount");
        this.inputCallback = fields.optString("inputCallback");

        this.extraText = fields.optString("extraText");
        this.extraValue = fields.optString("extraValue");
        this.extraLoadingText = fields.optString("extraLoadingText");
        this.inputValue = fields.optString("inputValue");

        JSONArray property = null;
        try {
            // getJSONArray throws when dataItems is missing, which jumps to the catch with
            // property still null, so the arrow below stays hidden.
            property = fields.getJSONArray("dataItems");
            if (property != null && property.length() > 0) {
                for(int i = 0;i < property.length(); i++) {
                    JSONObject jList = property.getJSONObject(i);
                    if (jList != null) {
                        String key = jList.optString("key");
                        String value = jList.optString("value");
                        String u = jList.optString("unit");
                        // The first item fills accountTotal; each later item becomes an 11sp line
                        // in availableAmountLayout, e.g. three items give one header and two
                        // hidden lines.
                        if (i == 0) {
                            accountTotal.setText(key + value + u); //可用总额
                        }else {
                            TextView text = new TextView(getContext());
                            text.setText(key + value + u);
                            text.setTextColor(getResources().getColor(R.color.color_697d91));
                            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                            availableAmountLayout.addView(text);
                            LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams)text.getLayoutParams();
                            // The first added line (i == 1) sits flush at the top; each following
                            // one gets a 5dp gap.
                            if (i != 1) {
                                lp.topMargin = DensityUtil.dipToPixels(5.0F);
                            }
                            // The extra lines start collapsed; only the arrow toggle opens them.
                            availableAmountLayout.setVisibility(GONE);
                        }
                    }
                }
                accountTotal.setPadding(0, DensityUtil.dipToPixels(15.0F), 0, DensityUtil.dipToPixels(15.0F));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        arrow.setTypeface(GlobalApp.iconFont);
        arrow.setText(getResources().getString(R.string.arrow_filter));
        // With zero or one item there is nothing to expand.
        arrow.setVisibility((property != null && property.length() > 1) ? View.VISIBLE : View.GONE); //数据项不多于一项时，不显示开关

        if (maxInvestLabelVisible) { //是否显示最大投资额
            maxInvest.setVisibility(VISIBLE);
            maxInvest.setText(label);
            maxInvest.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    TrackingHelper.trackCategoryTitle("investlayer", "max_invest");
                    if (StringUtils.isNotEmpty(amountMaximum)) {
                        // Commas are stripped so the value can match isValidAmount, e.g.
                        // "10,000.00" becomes "10000.00"; the cursor then goes to the end.
                        editItem.getEditText().setText(amountMaximum.replace(",",""));
                        editItem.getEditText().setSelection(editItem.getEditText().length());
                    }
                }
            });
        }else {
            maxInvest.setVisibility(GONE);
        }

        this.unit.setText(StringUtils.isNotEmpty(unit) ? unit : "元");
        editItem.setHint(StringUtils.isNotEmpty(placeHolder) ? placeHolder : "");

        // Only "decimal", in any case, allows a point and a sign; otherwise the keyboard offers
        // digits only. A minus sign is still removed by the text watcher's check.
        if("decimal".equalsIgnoreCase(keyboardType)){
            editItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }else{
            editItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        investButton.setText(StringUtils.isNotEmpty(button) ? button : investButton.getText());

        if (StringUtils.isNotEmpty(limitInfo)) {
            note.setVisibility(View.VISIBLE);
            note.setText(limitInfo);
        } else {
            note.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(this.extraText)){
            ViewUtils.setVisibilityIfChanged(this.fee, VISIBLE);
            fee.setText(extraText+ "--");
        }else{
            ViewUtils.setVisibilityIfChanged(this.fee, GONE);
        }

        // Prefills extAmount or clears the field; this runs before the watcher below is registered
        // in this call, so the prefill is not filtered or reported by it.
        if(StringUtils.isNotEmpty(extAmount)){
            editItem.getEditText().setText(extAmount);
            moveCursorToEnd();
        }else
            editItem.getEditText().setText("");

        arrow.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Flips the extra lines, then matches arrow glyph, paddings and tracking to the
                // new state: 5dp bottom padding when open so the list follows closely, 15dp when
                // closed.
                availableAmountLayout.setVisibility(availableAmountLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                arrow.setText(availableAmountLayout.getVisibility() == View.VISIBLE ? getResources().getString(R.string.arrow_filter_up)
                        : getResources().getString(R.string.arrow_filter));
                if (listener != null) {
                    listener.onFilterToggled(availableAmountLayout.getVisibility() == View.VISIBLE);
                }
                arrow.setPadding(DensityUtil.dipToPixels(15.0F), DensityUtil.dipToPixels(15.0F), DensityUtil.dipToPixels(15.0F),
                                    (DensityUtil.dipToPixels(availableAmountLayout.getVisibility() == View.VISIBLE ? 5.0F : 15.0F)));
                accountTotal.setPadding(0, DensityUtil.dipToPixels(15.0F), 0, DensityUtil.dipToPixels(availableAmountLayout.getVisibility() == View.VISIBLE ? 5.0F : 15.0F));
                TrackingHelper.trackCategoryTitle("investlayer", availableAmountLayout.getVisibility() == View.VISIBLE ? "open" : "close");
            }
        });


        editItem.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isFinish = false;
                // Done on the keyboard submits like the button, but without the empty-input check;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isFinish = true;
                    if (listener != null) {
                        listener.onInvestClicked(callback, editItem.getEditText(), fields);
                    }
                }
                return isFinish;
            }
        });

        editItem.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                InvestLayer.this.hasFocus = hasFocus;
                if (hasFocus) {
                    if (listener != null) {
                        listener.onInputFocused();
                    }
                    // The clear icon is shown only while the field is focused and non-empty.
                    editItem.setClearIconVisibleByManual((editItem.getEditString().length() > 0));
                } else {
                    editItem.setClearIconVisibleByManual(false);
                }
            }
        });

        editItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus) {
                    // A leading point is completed with a zero, e.g. ".5" becomes "0.5".
                    if (s.toString().startsWith(".")) {
                        editItem.setEditText("0" + s.toString());
                        moveCursorToEnd();

                    } else if (StringUtils.isNotEmpty(s.toString())
                            && !isValidAmount(s.toString())) {
                        // Drops the last inserted character, or the final one when nothing was
                        // inserted, e.g. "1.234" becomes "1.23" and "0123" becomes "012", which
                        // is then trimmed again.
                        String text = s.toString();
                        int end = count > 0 ? start + count : text.length();
                        // With a paste only the last pasted character goes, e.g. pasting "99"
                        // after "1.2" gives "1.299", start 3, count 2, end 5, leaving "1.29".
                        editItem.setEditText(text.substring(0, end - 1) + text.substring(end));
                        moveCursorToEnd();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (hasFocus) {
                    String txt = editItem.getEditText().getText().toString();
                    editItem.setClearIconVisibleByManual(txt.length() > 0);
                    // inputNote shows the amount in Chinese capital form as returned by
                    // NumberUtils.
                    String amount = NumberUtils.toChineseAmount(txt);
                    inputNote.setText(amount);
                    if (StringUtils.isNotEmpty(inputCallback) && listener != null) {
                        listener.onAmountChanged(inputCallback, txt);
                        // Shows the loading text until updateExtra gets a reply whose inputValue
                        // equals the field.
                        fee.setText(extraText + extraLoadingText);
                    }
                }
            }
        });

        investButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                TrackingHelper.trackCategoryTitle("investlayer", "invest_now");
                // Empty input shows a prompt and neither calls the listener nor hides the
                // keyboard.
                if (StringUtils.isEmpty(editItem.getEditString())) {
                    Toasts.showText("请输入投资金额");
                } else {
                    if (listener != null) {
                        listener.onInvestClicked(callback, editItem.getEditText(), fields);
                    }
                    // The keyboard closes only after the listener has been told.
                    inputMethodManager.hideSoftInputFromWindow(editItem.getWindowToken(), 0);
                }
            }
        });
    }

    private void moveCursorToEnd() {
        if(editItem != null ){
            // Posted so the selection is set after the current text change has finished, not while
            // the watcher callback is still running.
            editItem.post(new Runnable() {
                @Override
                public void run() {
                    editItem.getEditText().setSelection(editItem.getEditText().getText().toString().length());
                }
            });
        }
    }

    private boolean isValidAmount(String amount) {
        // The integer part is a single 0 or up to 12 digits without a leading zero, optionally
        // followed by a point and up to two decimals: "0", "12." and "12.34" pass; "0123",
        // "1.234", "-1" and any 13-digit number fail.
        return amount.matches("^(([1-9]{1}(\\d{0,11}))|0{1})(\\.\\d{0,2})?$");
    }

    /**
     * Takes the host's fee reply; null is ignored and an empty extraText hides the fee line.
     */
    public void updateExtra(JSONObject json){
        if(json != null){
            this.extraText = json.optString ("extraText");

            if (StringUtils.isNotEmpty(this.extraText)) {
                ViewUtils.setVisibilityIfChanged(this.fee, VISIBLE);
                this.extraValue = json.optString ("extraValue");
                this.extraLoadingText= json.optString ("extraLoadingText");
                this.inputValue = json.optString ("inputValue");
                // Only the reply for the amount still in the field is written, so a late reply for
                // an older amount leaves the loading text in place.
                if(TextUtils.equals(editItem.getEditText().getText().toString(), inputValue)){
                    fee.setText(extraText + extraValue);
                }
            }else{
                ViewUtils.setVisibilityIfChanged(this.fee, GONE);
            }
        }
    }

}
