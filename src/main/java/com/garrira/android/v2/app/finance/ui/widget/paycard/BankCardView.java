/*
 * Shows one bank card as a compound view. Card data comes either from XML attributes in the
 * three-argument constructor or from one of the setCardInfo overloads, and is kept in the string
 * fields. updateViews copies whatever is non-empty into the child views inflated from
 * bank_card_layout. initViews must run before any update, because updateViews writes straight into
 * the child view fields it fills in. setActionButton separately sets up the bottom button for a
 * numeric action type and sends its clicks to an OnCardActionListener.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.BankCode;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

public class BankCardView extends RelativeLayout {

    /**
     * Kept only for inflating in initViews. With the one-argument constructor all the string
     * fields below stay null until a setCardInfo call.
     */
    private Context context;
    /**
     * Card data read by updateViews. For name, type, number and code, an empty or null value
     * leaves the matching view's current content as it was rather than clearing it.
     */
    private String bankCode;
    private String bankName;
    private String bankType;
    private String bankNo;
    private String financeCardText;
    private String payCardText;
    private String creditCardText;
    private String tagText;
    /**
     * Child views, each looked up once in initViews from the inflated layout.
     */
    private TextView bankNameView;
    private TextView bankTypeView;
    private TextView bankCodeView;
    private TextView financeCardTagView;
    private TextView payCardTagView;
    private TextView creditCardTagView;
    private TextView tagTextView;
    private View lineView;
    private ImageView logoView;
    private IconFontTextView iconView;
    private TextView buttonView;

    /**
     * The callback receives the same actionType and canAddNewCard values that were passed to
     * setActionButton.
     */
    public interface OnCardActionListener {
        void onActionClick(final String actionType, final boolean canAddNewCard);
    }

    /**
     * No attributes here, so every field is null and updateViews only hides the tag views.
     */
    public BankCardView(Context context) {
        super(context);

        this.context = context;
        this.initViews();
    }

    public BankCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Reads the BankCardView styleable attributes, passing defStyleAttr through so a theme
        // style can supply defaults.
        TypedArray ary = context.obtainStyledAttributes(attrs, R.styleable.BankCardView, defStyleAttr, 0);
        this.bankName = ary.getString(R.styleable.BankCardView_bank_name);
        this.bankType = ary.getString(R.styleable.BankCardView_bank_type);
        this.bankNo = ary.getString(R.styleable.BankCardView_bank_no);
        this.bankType = ary.getString(R.styleable.BankCardView_bank_type);
        this.bankCode = ary.getString(R.styleable.BankCardView_bank_code);
        this.financeCardText = ary.getString(R.styleable.BankCardView_bank_finance_card);
        this.payCardText = ary.getString(R.styleable.BankCardView_bank_pay_card);
        this.creditCardText = ary.getString(R.styleable.BankCardView_bank_credit_card);
        this.tagText = ary.getString(R.styleable.BankCardView_bank_tag_text);
        // The TypedArray must be recycled once its values are copied into the fields.
        ary.recycle();

        this.initViews();
    }

    private void initViews() {
        // With this view as the root, the layout's children attach directly to this
        // RelativeLayout, and the returned rootView is this view itself.
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.bank_card_layout, this);

        this.bankNameView = (TextView) rootView.findViewById(R.id.bank_name);
        this.bankTypeView = (TextView) rootView.findViewById(R.id.bank_type);
        this.bankCodeView = (TextView) rootView.findViewById(R.id.bank_code);
        this.financeCardTagView = (TextView) rootView.findViewById(R.id.tag_finance_card);
        this.payCardTagView = (TextView) rootView.findViewById(R.id.tag_pay_card);
        this.creditCardTagView = (TextView) rootView.findViewById(R.id.tag_credit_card);
        this.logoView = (ImageView) rootView.findViewById(R.id.bank_logo);
        this.iconView = (IconFontTextView) rootView.findViewById(R.id.bank_icon);
        this.lineView = rootView.findViewById(R.id.line);
        this.buttonView = (TextView) rootView.findViewById(R.id.button);
        this.tagTextView = (TextView) rootView.findViewById(R.id.tag_text);

        // Applies the attribute values. It must come after the lookups because updateViews
        // dereferences the view fields.
        updateViews();
    }

    /**
     * Pushes the stored fields into the child views. For example, with bankName null and bankCode
     * set, the name shown comes from BankCode.getNameByCode(bankCode).
     */
    private void updateViews() {
        if (StringUtils.isNotEmpty(bankName)) {
            this.bankNameView.setText(bankName);
        } else if (StringUtils.isNotEmpty(bankCode)) {
            this.bankNameView.setText(BankCode.getNameByCode(bankCode));
        }

        if (StringUtils.isNotEmpty(bankType)) {
            this.bankTypeView.setText(bankType);
            // The separator line is shown only when both the bank type and the number are
            // non-empty.
            if (StringUtils.isNotEmpty(bankNo)) {
                lineView.setVisibility(VISIBLE);
            }
        }

        if (StringUtils.isNotEmpty(bankNo)) {
            this.bankCodeView.setText(bankNo);
        }

        if (StringUtils.isNotEmpty(bankCode)) {
            this.logoView.setImageResource(BankCode.getIconResByCode(bankCode));

            // A resource id of 0 is not a valid Android resource, so setText is skipped and the
            // icon text stays as it was.
            int stringRes = BankCode.getStringResByCode(bankCode);

            if (stringRes != 0) {
                iconView.setText(stringRes);
            }
        }

        // A non-empty tagText takes precedence: it shows alone and all three card-type tags are
        // hidden. Otherwise each of the three tags shows only when its own text is non-empty.
        if (StringUtils.isNotEmpty(tagText)){
            tagTextView.setText(tagText);
            tagTextView.setVisibility(VISIBLE);

            financeCardTagView.setVisibility(GONE);
            payCardTagView.setVisibility(GONE);
            creditCardTagView.setVisibility(GONE);
        } else {
            tagTextView.setVisibility(GONE);

            if (StringUtils.isNotEmpty(financeCardText)) {
                this.financeCardTagView.setText(financeCardText);
                this.financeCardTagView.setVisibility(VISIBLE);
            } else {
                this.financeCardTagView.setVisibility(GONE);
            }

            if (StringUtils.isNotEmpty(payCardText)) {
                this.payCardTagView.setText(payCardText);
                this.payCardTagView.setVisibility(VISIBLE);
            } else {
                this.payCardTagView.setVisibility(GONE);
            }

            if (StringUtils.isNotEmpty(creditCardText)) {
                this.creditCardTagView.setText(creditCardText);
                this.creditCardTagView.setVisibility(VISIBLE);
            } else {
                this.creditCardTagView.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the three card-type texts but keeps the current tagText. While tagText is
     * non-empty, those three tags stay hidden.
     */
    public void setCardInfo(
            String bankCode,
            String bankName,
            String bankType,
            String bankNo,
            String financeCardText,
            String payCardText,
            String creditCardText) {
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.bankType = bankType;
        this.bankNo = bankNo;
        this.financeCardText = financeCardText;
        this.creditCardText = creditCardText;
        this.payCardText = payCardText;

        updateViews();
    }

    /**
     * Sets tagText and leaves the three card-type texts as they were. They reappear only if a
     * later call makes tagText empty.
     */
    public void setCardInfo(
            String bankCode,
            String bankName,
            String bankType,
            String bankNo,
            String tagText
    ) {
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.bankType = bankType;
        this.bankNo = bankNo;
        this.tagText = tagText;

        updateViews();
    }

    /**
     * 绑卡四种状态的底部操作按钮
     */

    public TextView setActionButton(final String actionType, final boolean canAddNewCard, final OnCardActionListener listener) {
        // Action codes "1" and "2" show the button with fixed labels, "3" shows it only when
        // canAddNewCard is true, and "4" hides it. Any other value, including null, leaves the
        // button's text and visibility unchanged.
        if ("1".equals(actionType)) {
            buttonView.setText("继续绑卡");
            buttonView.setVisibility(VISIBLE);
        } else if ("2".equals(actionType)) {
            buttonView.setText("更换");
            buttonView.setVisibility(VISIBLE);
        } else if ("3".equals(actionType)) {
            if (canAddNewCard) {
                buttonView.setText("撤销更换");
                buttonView.setVisibility(VISIBLE);
            } else {
                buttonView.setVisibility(GONE);
            }
        } else if ("4".equals(actionType)) {
            buttonView.setVisibility(GONE);
        }

        // Visibility is read after the branch, so an unknown type keeps whatever state an earlier
        // call set. The click handler is attached only while the button is visible.
        if (buttonView.getVisibility() == View.VISIBLE) {
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls wrap the handler for the monitoring library's click
                    // tracing.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onActionClick(actionType, canAddNewCard);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // Returns the button so the caller can adjust it further.
        return buttonView;
    }
}
