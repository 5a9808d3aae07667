/*
 * Shows a bank card panel: a logo, a bank name, a background name text, a grouped card number and
 * an optional action button, inflated from bank_logo_view in the constructor. Logo and name
 * resources are found by building a resource name from "bank" plus the lowercased bank code, with
 * bank9999 as the fallback. When attached, the panel hides itself and 20 ms later slides
 * bank_layer up from below with an overshoot, becoming visible when the animation starts.
 */
package com.garrira.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;

import extra.view.IconFontTextView;

public class BankLogoView extends RelativeLayout {
    private ImageView logoView;
    private TextView bankNameView;
    private TextView bankNoView;
    private IconFontTextView bgLogoView;
    private RelativeLayout changeCardButton;
    private TextView buttonView;

    public BankLogoView(Context context) {
        this(context, null, 0);
    }

    public BankLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onFinishInflate is called directly after inflating, so the child lookups and the empty
        // reset run for instances created in code.
        init(context);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.logoView = ((ImageView) findViewById(R.id.l_logo));
        this.bankNameView = ((TextView) findViewById(R.id.l_bank_name));
        this.bgLogoView = ((IconFontTextView) findViewById(R.id.l_bg_logo));
        this.bankNoView = ((TextView) findViewById(R.id.l_bank_no));
        this.buttonView = ((TextView) findViewById(R.id.button_tv));
        this.changeCardButton = ((RelativeLayout) findViewById(R.id.change_card_button));
        // Resets to an empty state: no logo, blank name and number, and the button hidden.
        setBankCode(null);
        setBankName("");
        setBankNo("");
        setChangeCardButton(null, null);
    }

    protected void init(Context context) {
        inflate(context, R.layout.bank_logo_view, this);
    }

    public void setBankCode(String bankCode) {
        setLogo(bankCode);
        setBgLogo(bankCode);
    }

    public void setLogo(String bankCode) {
        if (StringUtils.isEmpty(bankCode)) {
            this.logoView.setImageDrawable(null);
        } else {
            int bankLogo = getLogoResId(bankCode);
            // getIdentifier returns 0 for an unknown name, and getLogoResId returns -1 on an
            // exception; both fall back to the bank9999 drawable.
            this.logoView.setImageResource(bankLogo <= 0 ? R.drawable.bank9999 : bankLogo);
        }
    }

    public void setLogo(int logo) {
        this.logoView.setImageResource(logo <= 0 ? R.drawable.bank9999 : logo);
    }

    public void setBankName(String bankName) {
        if (StringUtils.isEmpty(bankName))
            this.bankNameView.setText(null);
        else {
            this.bankNameView.setText(bankName);
        }
    }

    public static String formatCardNo(String cardNo) {
        if (StringUtils.isEmpty(cardNo)) {
            cardNo = "";
        } else if (!cardNo.trim().contains(" ")) {
            // Inserts a space after each group of four characters and appends the remainder, e.g.
            // "1234567890123" (13 characters, 3 groups, remainder 1) becomes "1234 5678 9012 3".
            int groups = cardNo.length() / 4;
            int remainder = cardNo.length() % 4;
            StringBuffer newCardNo = new StringBuffer();
            for (int i = 0; i < groups; i++) {
                newCardNo.append(cardNo.substring(i * 4, (i + 1) * 4));
                newCardNo.append(" ");
                if (i == groups - 1 && remainder != 0) {
                    newCardNo.append(cardNo.substring((i + 1) * 4, (i + 1) * 4 + remainder));
                }
            }
            cardNo = newCardNo.toString();
        }

        return cardNo;
    }

    public void setBgLogo(String bankCode) {
        this.bgLogoView.setText(getBankDisplayName(bankCode));
    }

    public void setBgLogo(int resId) {
        this.bgLogoView.setText(getResources().getString(resId));
    }

    public void setBankNo(String bankNo) {
        this.bankNoView.setText(formatCardNo(bankNo));
    }

    public void setChangeCardButton(String text, OnClickListener listener) {
        if (StringUtils.isNotEmpty(text)) {
            this.changeCardButton.setVisibility(View.VISIBLE);
            this.changeCardButton.setOnClickListener(listener);
            this.buttonView.setText(text);
        } else {
            // A hidden button also loses its listener.
            this.changeCardButton.setVisibility(View.GONE);
            this.changeCardButton.setOnClickListener(null);
        }
    }

    public void setActionButton(String text, OnClickListener listener) {
        setChangeCardButton(text, listener);
    }

    public void animateIn() {
        // Moves from the view's height up past 0 to -20, back to 25, then settles at 0 over 900
        // ms.
        ObjectAnimator upMove = ObjectAnimator.ofFloat(findViewById(R.id.bank_layer), "translationY",
                new float[] {getHeight(), -20.0F, 25.0F, 0.0F }).setDuration(900L);
        upMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                BankLogoView.this.setVisibility(View.VISIBLE);
            }
        });
        upMove.start();
    }

    private int getLogoResId(String bankCode) {
        int bankLogo = -1;
        try {
            // A null code throws inside the try and leaves -1.
            bankLogo = getResources().getIdentifier("bank" + bankCode.toLowerCase(), "drawable", getContext().getPackageName());
        } catch (Exception e) {
        }

        return bankLogo;
    }

    private String getBankDisplayName(String bankCode) {
        String displayName = null;
        try {
            displayName = getResources().getString(
                    getResources().getIdentifier("bank" + bankCode.toLowerCase(), "string", getContext().getPackageName()));
        } catch (Exception e) {
            // An unknown name gives id 0, getString(0) throws, and the bank9999 string is used
            // instead.
            displayName = getResources().getString(
                    getResources().getIdentifier("bank9999", "string", getContext().getPackageName()));
        }

        return displayName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // INVISIBLE rather than GONE keeps the view laid out, so animateIn still reads its real
        // height as the start offset.
        setVisibility(View.INVISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BankLogoView.this.animateIn();
            }
        }, 20L);
    }
}
