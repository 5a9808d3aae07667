/*
 * Collects a travel-permit number, a two-character issue-count suffix, a validity date and
 * uploaded document images for one step of a regional real-name authentication, and turns them
 * into a JSON body. The arguments bundle supplies the step id, region code, a date and example
 * images. The region code decides the number prefix, the upload tip, which JSON key family is sent
 * and whether a back image is required. Text watchers, image callbacks and the date picker all
 * feed onFormChanged, which enables the next button once every required field is filled. Clicking
 * next checks lengths before the inherited submitRealNameAuth runs, and a non-null result in
 * onAuthResult navigates to GATIDCardAuthentication.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.RegionCode;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.DatePicker2;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import common.util.SoftInputManage;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GATPassportAuthentication extends AuthBaseFragment implements View.OnClickListener {

    private TextView passportLabelView;
    private EditText passportNoEditText;
    private CustomEditItem signTimesItem;
    /**
     * Lower bound of the validity-date picker's year range. It keeps this default unless
     * parseBirthYear finds a leading year in currentDate.
     */
    private int birthYear = 1900;
    private TextView passportPrefixView;
    private CustomTextItem uploadTitleItem;
    private Button nextButton;
    /**
     * Starts as the "currentDate" argument and is replaced by each picked date. It is both the
     * picker's preselected date and the source of birthYear, but birthYear is parsed only once, in
     * onViewCreated, so later picks do not move the range.
     */
    private String currentDate;
    /**
     * Both URLs start empty rather than null so the JSON puts and the enable check work before any
     * upload. They are filled from uploadedImageIds in onImagesChanged.
     */
    private String frontPicUrl = "";
    private String backPicUrl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container1, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gat_passport_authentication_layout, null);
        Bundle arguments = getArguments();
        // userType, currentKey, exampleImages and container are inherited fields. currentKey must
        // be set here before setupLabelAndClearIcon and the prefix branch read it; without
        // arguments they keep their inherited values.
        if (arguments != null) {
            userType = arguments.getString("stepId");
            currentDate = arguments.getString("currentDate");
            currentKey = arguments.getString("regionCode");
            exampleImages = (List) arguments.getSerializable("examples");
        }
        // Must be assigned before setupLabelAndClearIcon, which finds the clear icon through
        // container, and before the date picker, which is anchored to it.
        container = (RelativeLayout) view.findViewById(R.id.root_view);

        passportLabelView = (TextView) view.findViewById(R.id.passport_label);
        passportPrefixView = (TextView) view.findViewById(R.id.passport_prefix);
        // HK and MC both force the prefix view visible, while any other region leaves its layout
        // visibility. getAuthUrl prepends the prefix text to the number only in the non-TW branch.
        if (TextUtils.equals(currentKey, RegionCode.HK.getCode())) {
            passportPrefixView.setText("");
            passportPrefixView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(currentKey, RegionCode.MC.getCode())) {
            passportPrefixView.setText("");
            passportPrefixView.setVisibility(View.VISIBLE);
        }
        passportNoEditText = (EditText) view.findViewById(R.id.passport_no);
        // Runs after currentKey and container are set because it reads both. Its watcher on
        // passportNoEditText is registered before the form watcher in addInputListeners.
        setupLabelAndClearIcon();
        signTimesItem = (CustomEditItem) view.findViewById(R.id.sign_times);
        // signTimesItem must be bound before this call registers listeners on its EditText.
        addInputListeners();
        infoItem = (LeftGravityTextItem) view.findViewById(R.id.valid_date);
        infoItem.setOnClickListener(this);
        uploadTitleItem = (CustomTextItem) view.findViewById(R.id.upload_title);
        uploadTitleItem.getRightTextView().setTypeface(GlobalApp.iconFont);
        // The right text uses the icon font, so the string resource renders as a glyph.
        uploadTitleItem.setRightText(getString(R.string.search_edit_in) + "");
        uploadTitleItem.setOnClickListener(this);
        frontImageView = (UploadImageView) view.findViewById(R.id.upload_image_view);
        setupFrontUpload();
        nextButton = (Button) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        TitleView titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        return view;
    }

    /**
     * Both watchers recompute the button state after every edit. The touch listeners exist because
     * onClick calls setFocusable(false) on both fields when another view is clicked, which also
     * clears focusable-in-touch-mode. Restoring it and returning false lets the EditText still
     * handle the touch and take focus.
     */
    private void addInputListeners() {
        passportNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onFormChanged();
            }
        });
        signTimesItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onFormChanged();
            }
        });
        passportNoEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passportNoEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        signTimesItem.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                signTimesItem.getEditText().setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    @Override
    protected List<UploadImageView.ImageItem> getFrontPhotos() {
        // Builds two tiles, front then back. Each tile is labelled with the IdDocumentType label
        // and indexed by the type resolved back from that label.
        String[] pics = {IdDocumentType.FRONT.getLabel(), IdDocumentType.BACK.getLabel()};
        List<UploadImageView.ImageItem> uploadedPics = new ArrayList<UploadImageView.ImageItem>();
        for (int i = 0; i < pics.length; i++) {
            UploadImageView.ImageItem imageItem = new UploadImageView.ImageItem();
            imageItem.text = pics[i];
            imageItem.index = IdDocumentType.fromLabel(pics[i]);
            uploadedPics.add(imageItem);
        }
        return uploadedPics;
    }

    @Override
    protected String getUploadTip() {
        // Only TW gets a hint. It says old-style permits need one opened-out photo, while new ones
        // need front and back, which matches onFormChanged not requiring a back image for TW.
        if (TextUtils.equals(currentKey, RegionCode.TW.getCode())) {
            return "请上传彩色原件图片，需完整且易识别。旧版通行证请摊开朝上拍一张上传即可，新版请分别上传正反面。";
        } else {
            return "";
        }
    }

    /**
     * Builds the JSON body of the passport step.
     */
    @Override
    String getAuthUrl() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("step", "2");
            jsonObject.put("stepId", userType);
            jsonObject.put("submitType", "0");
            jsonObject.put("submit", "false");
            // The region is sent in the numeric form that RegionCode maps from the stored code.
            jsonObject.put("region", RegionCode.numericCodeByCode(currentKey));
            jsonObject.put("validityPeriod", infoItem.getRightTextView().getText().toString());
            // TW uses the tw* keys and the bare number. Other regions use the hm* keys, and their
            // number is the prefix view's text followed by the typed digits.
            if (TextUtils.equals(currentKey, RegionCode.TW.getCode())) {
                jsonObject.put("idType", "");
                jsonObject.put("twPasserNo", passportNoEditText.getText().toString());
                jsonObject.put("twPasserNoSuffix", signTimesItem.getEditString());
                jsonObject.put("twPasserFrontPic", frontPicUrl);
                jsonObject.put("twPasserBackPic", backPicUrl);
                jsonObject.put("", infoItem.getRightTextView().getText().toString());
                jsonObject.put("", passportNoEditText.getText().toString());
            } else {
                jsonObject.put("idType", "");
                jsonObject.put("hmPasserNo", passportPrefixView.getText().toString() + passportNoEditText.getText().toString());
                jsonObject.put("hmPasserNoSuffix", signTimesItem.getEditString());
                jsonObject.put("hmPasserFrontPic", frontPicUrl);
                jsonObject.put("hmPasserBackPic", backPicUrl);
                jsonObject.put("", infoItem.getRightTextView().getText().toString());
                jsonObject.put("", passportPrefixView.getText().toString() + passportNoEditText.getText().toString());
            }
            // Sent for every region, in addition to the region-specific suffix key.
            jsonObject.put("idNoSuffix", signTimesItem.getEditString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onImagesChanged() {
        // uploadedImageIds is inherited and keyed by IdDocumentType code. When it is null both
        // URLs keep their previous values, and the button state is still recomputed below.
        if (uploadedImageIds != null) {
            frontPicUrl = uploadedImageIds.get(IdDocumentType.FRONT.getCode());
            backPicUrl = uploadedImageIds.get(IdDocumentType.BACK.getCode());
        }
        onFormChanged();
    }

    @Override
    protected void onFormChanged() {
        // Only non-emptiness is checked here; length rules wait for validateInputs at click time.
        // Example: a TW form with a front image, a date, number "12345678" and suffix "01" but no
        // back image enables the button, while the same form for HK stays disabled until a back
        // image arrives.
        if (StringUtils.isNotEmpty(frontPicUrl)
                && (TextUtils.equals(currentKey, RegionCode.TW.getCode()) || StringUtils.isNotEmpty(backPicUrl))
                && StringUtils.isNotEmpty(infoItem.getRightTextView().getText().toString())
                && StringUtils.isNotEmpty(passportNoEditText.getText().toString())
                && StringUtils.isNotEmpty(signTimesItem.getEditString())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

    }

    @Override
    void onAuthResult(GATRealNameAuthJsonDataModel gatRealNameAuthJsonDataModel) {
        // A null model leaves the user on this screen. The next step receives the response's
        // stepId and example images plus the current region; currentDate is not forwarded.
        if (gatRealNameAuthJsonDataModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("stepId", gatRealNameAuthJsonDataModel.stepId);
            bundle.putString("regionCode", currentKey);
            bundle.putSerializable("examples", (ArrayList) gatRealNameAuthJsonDataModel.exampleImages);
            JumpRouter.from(this).withExtras(bundle).navigateTo(GATIDCardAuthentication.class);
        }
    }

    /**
     * The label gets one coloured run at size 15, and for TW a second line at size 11 in another
     * colour. The clear icon empties the field only when its trimmed text is non-empty.
     */
    private void setupLabelAndClearIcon() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), spannableStringBuilder, "",
                R.color.color_strong_2, 15);
        if (TextUtils.equals(currentKey, RegionCode.TW.getCode())) {
            spannableStringBuilder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), spannableStringBuilder, "",
                    R.color.color_common_1, 11);
        }
        passportLabelView.setText(spannableStringBuilder);
        final TextView clearIcon = (TextView) container.findViewById(R.id.icon_clear);
        clearIcon.setTypeface(GlobalApp.iconFont);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != passportNoEditText && StringUtils.isNotEmpty(passportNoEditText.getText().toString().trim())) {
                    passportNoEditText.setText("");
                }
            }
        });

        passportNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the untrimmed text after every edit, so a field holding only
                // spaces still shows the icon.
                if (StringUtils.isEmpty(s.toString())) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        passportNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes toggle the icon only when the trimmed text is non-empty. Otherwise
                // the icon keeps whatever state the text watcher last set.
                String editString = passportNoEditText.getText().toString().trim();
                if (StringUtils.isNotEmpty(editString)) {
                    if (hasFocus) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored currentDate, so the argument's year becomes the
        // picker's start year.
        parseBirthYear();
    }

    private void parseBirthYear() {
        String[] birthday = null;
        if (StringUtils.isNotEmpty(currentDate)) {
            // Example: "1990-05-12" splits into "1990", "05", "12", giving birthYear 1990. If the
            // first segment is not an integer, parseInt throws and nothing here catches it.
            birthday = currentDate.split("-");
        }
        if (birthday != null && birthday.length > 0 && StringUtils.isNotEmpty(birthday[0])) {
            birthYear = Integer.parseInt(birthday[0]);
        }
    }

    /**
     * The picker offers years birthYear through 2036 with currentDate preselected. A selection is
     * stored, shown and rechecked by onFormChanged; cancelling changes nothing.
     */
    private void showValidDatePicker() {
        DatePicker2.create(getActivity(), container)
                .setTitle("")
                .setStartYear(birthYear)
                .setEndYear(2036)
                .setSelectedDate(currentDate)
                .show(new DatePicker2.DateCallback() {
                    @Override
                    public void onSelected(String s) {
                        currentDate = s;
                        infoItem.setRightText(currentDate);
                        onFormChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Every click hides the keyboard. Any click other than on a field itself makes that field
        // non-focusable, which drops its focus until the touch listeners restore it.
        SoftInputManage.hideKeyboard(getActivity());//隐藏软键盘
        if (R.id.passport_no == view.getId()) {
            passportNoEditText.requestFocus();
        } else {
            passportNoEditText.setFocusable(false);
        }
        if (R.id.sign_times == view.getId()) {
            signTimesItem.getEditText().requestFocus();

        } else {
            signTimesItem.getEditText().setFocusable(false);
        }
        if (R.id.valid_date == view.getId()) {
            showValidDatePicker();
        } else if (R.id.upload_title == view.getId()) {
            showExampleDialog();
        } else if (R.id.btn_next == view.getId()) {
            // Submission and the "next" event happen only after both length checks pass.
            if (validateInputs()) {
                submitRealNameAuth();
                trackEvent("next");
            }
        }
    }

    private boolean validateInputs() {
        // Lengths are measured untrimmed and the number is checked first, so only one message
        // shows per click. Example: "1234567" has length 7 and fails the first check; a valid
        // number with suffix "1" fails the second.
        if (passportNoEditText.getText().toString().length() < 8) {
            Toasts.showText("");
        } else if (signTimesItem.getEditString().length() < 2) {
            Toasts.showText("请输入2位签发次数");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return "Non-mainland_auth_upload_pass";
    }
}
