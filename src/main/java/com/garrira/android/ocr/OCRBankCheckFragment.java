/*
 * Shows the bank card number read by OCR so the user can confirm or correct it, then verifies it
 * and sends the user on to a card-binding flow. onCreate reads the OCR result and its ids from the
 * arguments. ensureUI then calls setupViews, which shows the cropped number image and builds one
 * editable field per digit group; CardDigitWatcher moves focus between those fields. The confirm
 * click joins the groups and calls validateBankInfo. Its callback picks the quick-bind popup, a
 * direct quick bind or gotoStandardBind from the response's adviceChannel and quickAuthChannel.
 * digitEditTexts is shared by setupViews, onClick and every watcher, indexed by group position.
 */
package com.garrira.android.ocr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.authentication.AuthBase;
import com.garrira.android.authentication.AuthenticationRouter;
import com.garrira.android.authentication.SmsAuthController;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.ui.fragment.QuickBindCardFragment;
import com.garrira.android.v2.app.myaccount.ui.widget.BindCardPopWindow;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaViewModel;
import common.util.SoftInputManage;

public class OCRBankCheckFragment extends LuwaViewController {
    private View contentView;

    LinearLayout numberLayer;
    ImageView numberImage;
    /**
     * One field per digit group, in display order; a watcher's index points into this list, so
     * setupViews must rebuild it in the same order it adds fields.
     */
    ArrayList<EditText> digitEditTexts = new ArrayList<EditText>();

    /**
     * OCR result passed under "bankcardresult"; while null, setupViews shows nothing and the ids
     * below stay null.
     */
    GarriraJsonObject cardResult;

    /**
     * These ids come from cardResult and are sent in the verification request and copied into its
     * response.
     */
    private String recordId;
    private String cardPurposeList;
    private String checkBankAccountId;
    private String bankAccountId;
    private String skipIntoPayCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id stays null and validateBankInfo falls back to its defaults.
        Bundle args = getArguments();

        if (args != null) {
            cardResult = args.getParcelable("bankcardresult");
            if (cardResult != null) {
                recordId = cardResult.getString("recordId");
                cardPurposeList = cardResult.getString("cardPurposeList");
                checkBankAccountId = cardResult.getString("checkBankAccountId");
                bankAccountId = cardResult.getString("bankAccountId");
                skipIntoPayCard = cardResult.getString("skipIntoPayCard");
            }

        }
    }

    @Override
    public void ensureUI(ViewGroup root) {
        // Inflated without attaching so the next line can add it to root explicitly.
        contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.ocr_bank_check_fragment, root, false);
        root.addView(contentView);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);

        numberImage = (ImageView) contentView.findViewById(R.id.card_number_image);
        numberLayer = (LinearLayout) contentView.findViewById(R.id.card_number_layer);


        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // setupViews uses numberImage and numberLayer, so it has to run after both are looked up.
        setupViews();
    }

    @Override
    public boolean onKeyBack(boolean dirty) {
        // One of the digit fields may still hold focus and keep the keyboard open, so it is hidden
        // before going back.
        SoftInputManage.hideKeyboard(getActivity());
        AnalyticsTracker.sendEvent("确认银行卡信息", "回退", "", 0l);
        return super.onKeyBack(dirty);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            StringBuffer buffer = new StringBuffer();

            // Each group is trimmed and appended with no separator, so "6222" and "0212" become
            // "62220212".
            for (EditText e : digitEditTexts) {
                buffer.append(e.getText().toString().trim());
            }

            AnalyticsTracker.sendEvent("确认银行卡信息", "确认", "", 0l);
            // Empty only when every field is blank after trimming.
            if (StringUtils.isEmpty(buffer)) {

                Toasts.showText("请输入银行卡号");
            } else {
                validateBankInfo(buffer.toString());
            }

        } else {
            super.onClick(v);
        }

    }


    /**
     * Lets the user choose quick or standard binding; the response's quickBankLimitAmount is shown
     * in the popup and passed on to QuickBindCardFragment.
     */
    private void showQuickBindPopWindow(final GarriraMappJson json) {

        final String limitAmount = json.getString("quickBankLimitAmount");
        BindCardPopWindow popWindow = new BindCardPopWindow(getActivity(), contentView, limitAmount, new BindCardPopWindow.BindCardListener() {
            @Override
            public void onQuickBind() {

                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("category", "select_bind");
                eventMap.put("title", "fast_bind");
                EventTracker.trackEvent("category", "title", null, null, eventMap);

                // Account, bank code and bank name come from the verification response, which
                // validateBankInfo has already filled with the entered number.
                JumpRouter.from(getActivity()).withBundle(QuickBindCardFragment.createArguments(json.getString("bankAccount"), json.getString("bankCode"), json.getString("bankName"), "1", limitAmount, null)).withFragment(QuickBindCardFragment.class).startActivity(RootControllerActivity.class);
            }

            @Override
            public void onStandardBind() {

                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("category", "select_bind");
                eventMap.put("title", "transfer_bind");
                EventTracker.trackEvent("category", "title", null, null, eventMap);
                gotoStandardBind(json);
            }

            @Override
            public void onClose() {

                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("category", "select_bind");
                eventMap.put("title", "close");
                EventTracker.trackEvent("category", "title", null, null, eventMap);
            }
        });
        // The height is the smaller of 480dp and 75% of the screen height; on a 1920 px screen at
        // density 2 this gives min(960, 1440) = 960 px.
        final double maxDimen = AppStateCache.getInstance().getScreenHeight() * 0.75;
        int s = (int) Math.min(DensityUtil.dpToPx(480.0F), maxDimen);
        popWindow.setHeight(s);
        popWindow.show();
    }

    /**
     * Does nothing for a null json. A card allowed only transfer recharge either gets an alert
     * text and the confirm event (adviceChannel 3) or a hint dialog. Any other card publishes the
     * confirm event for channel 3 or is routed by advice channel.
     */
    private void gotoStandardBind(final GarriraMappJson json) {

        if (json != null) {
            int adviceChannel = json.getInt("adviceChannel");
            boolean isOnlyTransfer = json.getBoolean("isRechargeByTransfer");

            if (isOnlyTransfer) {//if this bankCard just support transfer , recharge_transfer only
                String bankAccount = json.getString("bankAccount");
                String bankName = json.getString("bankName");
                if (adviceChannel == 3) {
                    // The fixed prefix and the transfer string resource are joined and formatted
                    // with the bank name and formatted card number, then stored under
                    // "alerContent" for whoever handles the confirm event.
                    json.put("alerContent", String.format("1|返回修改,确认无误|-1,99||" + getResources().getString(R.string.recharge_transfer_and_authchannel_transfer), bankName, FinanceUtils.formatCardNumber(bankAccount)));
                    EventBus2.getInstance().publishWithData("_ocr_bank_check_fragment_confirm_", null, json);

                } else {
                    View.OnClickListener closeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing only dismisses the dialog, leaving the user on this screen
                            // to edit the number.
                            PopupManager.getInstance().dismissSafely(getActivity());
                        }
                    };

                    View.OnClickListener confirmClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupManager.getInstance().dismissSafely(getActivity());

                            // The dialog is dismissed first, then routing uses the same response
                            // json.
                            AuthenticationRouter.navigateByAdviceChannel(getActivity(), null, json);
                        }
                    };

                    String message = String.format(getResources().getString(R.string.only_recharge_transfer), bankName);

                    PopupManager.getInstance().showHintDialog(getActivity(), R.layout.view_popupwindow2, R.layout.fragment_singlewebview, (String) null, message, "返回修改", "确定", closeClickListener, confirmClickListener, (Handler) null);

                }
            } else {
                if (adviceChannel == 3) {
                    EventBus2.getInstance().publishWithData("_ocr_bank_check_fragment_confirm_", null, json);
                } else {
                    AuthenticationRouter.navigateByAdviceChannel(getActivity(), null, json);
                }
            }
        }

    }

    /**
     * Unset ids are sent as empty strings and cardPurposeList defaults to "1". The callback acts
     * only on a successful response and does nothing otherwise.
     */
    public void validateBankInfo(final String bankAccount) {
        GarriraJsonObject json = new GarriraJsonObject()
                .put("bankAccount", bankAccount).put("terminal", "2")
                .put("cardPurposeList", cardPurposeList != null ? cardPurposeList : "1")
                .put("checkBankAccountId", checkBankAccountId != null ? checkBankAccountId : "")
                .put("recordId", recordId != null ? recordId : "");
        SmsAuthController.getInstance(getActivity()).requestAuth(json.toJsonString(), "adviceChannel", new AuthBase.ResultCallback() {

            @Override
            public void onResult(String status, GarriraMappJson json, String desc) {
                if (json.isSuccess()) {
                    // The entered number is stored under both key spellings; gotoStandardBind and
                    // the quick-bind arguments read "bankAccount".
                    json.put("bankAccount", bankAccount).put("bank_account", bankAccount);
                    // Here the raw ids are copied, which may be null, unlike the defaults used in
                    // the request.
                    if (cardResult != null) {
                        json.put("bankAccountId", bankAccountId);
                        json.put("checkBankAccountId", checkBankAccountId);
                        json.put("cardPurposeList", cardPurposeList);
                        json.put("skipIntoPayCard", skipIntoPayCard);
                    }
                    // -1 marks a field absent from the response.
                    int adviceChannel = json.optInt("adviceChannel", -1);
                    String bankCode = json.getString("bankCode");
                    String bankName = json.getString("bankName");
                    int quickAuthChannel = json.optInt("quickAuthChannel", -1);


                    // adviceChannel 3 with quickAuthChannel 0 opens the popup. No adviceChannel
                    // with quickAuthChannel 0 goes straight to quick bind. Any other pair, such as
                    // 3 and 1, goes to gotoStandardBind.
                    if (adviceChannel == 3 && quickAuthChannel == 0) {//quick bind popwindow
                        showQuickBindPopWindow(json);
                    } else if (adviceChannel == -1 && quickAuthChannel == 0) {//direct quick
                        JumpRouter.from(getActivity()).withBundle(QuickBindCardFragment.createArguments(bankAccount, bankCode, bankName, "1", json.getString("quickBankLimitAmount"), null)).withFragment(QuickBindCardFragment.class).startActivity(RootControllerActivity.class);
                    } else {
                        gotoStandardBind(json);
                    }
                }
            }
        }, true);
    }


    /**
     * Does nothing without an OCR result; it can run again because it clears the old fields first.
     */
    public void setupViews() {
        if (cardResult != null) {
            String numberImageString = cardResult.getString("number_image");
            if (StringUtils.isNotEmpty(numberImageString)) {
                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(numberImageString);
                // The image is shown at full screen width with its aspect ratio kept. For a
                // 600x150 bitmap the ratio is 4, so on a 1080 px wide screen the height is 270 px.
                float rate = bitmap.getWidth() / (float) bitmap.getHeight();

                int targetHeight = (int) (AppStateCache.getInstance().getScreenWidth() / rate);
                ViewGroup.LayoutParams layoutParams = numberImage.getLayoutParams();

                layoutParams.height = targetHeight;
                layoutParams.width = AppStateCache.getInstance().getScreenWidth();
                numberImage.setLayoutParams(layoutParams);
                numberImage.setImageBitmap(bitmap);
            }

            // Clearing both keeps list indices starting at 0 and in step with the views, so
            // watcher indices stay correct.
            digitEditTexts.clear();
            numberLayer.removeAllViews();
            String numberString = cardResult.getString("bank_account");
            // Splits on single whitespace characters: "6222 0212 3456 7890 123" gives five groups,
            // and two spaces in a row would give an empty group.
            String[] items = numberString.split("\\s");

            for (int idx = 0; idx <= items.length - 1; idx++) {

                // A 1 px divider goes before every group except the first.
                if (numberLayer.getChildCount() > 0) {
                    View dotView = new View(getActivity());
                    dotView.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

                    numberLayer.addView(dotView, dotParams);
                }

                EditText editText = new EditText(getActivity());
                editText.setText(items[idx]);
                editText.setGravity(Gravity.CENTER);
                editText.setTextColor(getResources().getColor(R.color.color_strong_2));
                editText.setTextSize(18);
                editText.setSingleLine();
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setBackgroundColor(Color.WHITE);
                // Every group but the last is capped at 4 characters, so the last group can hold a
                // tail of any length.
                if (idx < items.length - 1) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                }
                CardDigitWatcher textWatcher = new CardDigitWatcher(idx);
                editText.addTextChangedListener(textWatcher);
                editText.setOnKeyListener(textWatcher);
                // The weight equals the group's length, so field widths are in proportion to their
                // digit counts; an empty group gets weight 0.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, items[idx].length());
                numberLayer.addView(editText, cardParams);

                digitEditTexts.add(editText);
                // Each new field takes focus, so the last group ends up focused.
                editText.requestFocus();


            }
        }

    }

    @Override
    public void refreshData(LuJson json, String tag) {
    }

    /**
     * Ignores key and returns a controller configuration with navigation bar style "1" and this
     * screen's title.
     */
    @Override
    public String getIocString(String key) {
        LuwaViewModel vm = new LuwaViewModel();
        vm.setDefaultValue();
        vm.naviBarStyle = "1";
        vm.naviBarTitle = "确认银行卡号";
        return vm.toControllerJsonString();
    }

    @Override
    public void pullFromEndData(LuJson json, String tag) {

    }

    /**
     * Attached to one digit field as both text and key listener; index is that field's position in
     * digitEditTexts.
     */
    public class CardDigitWatcher implements TextWatcher, View.OnKeyListener {
        int index;


        public CardDigitWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {


            // Using >= rather than == means text pasted past four characters still moves focus
            // forward.
            if (s.toString().length() >= 4) {
                try {
                    digitEditTexts.get(index + 1).requestFocus();
                } catch (Exception e) {
                    // the last group has no next field
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // A delete key release with the cursor at the start of any field but the first moves
            // focus to the end of the previous field. Returning false lets the key event be
            // handled as usual.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && digitEditTexts.get(index).getSelectionStart() == 0 && index > 0) {
                EditText targetEditText = digitEditTexts.get(index - 1);
                targetEditText.requestFocus();
                targetEditText.setSelection(targetEditText.getText().length());
            }
            return false;
        }
    }

}
