/*
 * Runs the last step of a non-mainland real-name check, where the user proves identity with either
 * a passport (left tab) or an ID card with front and back images (right tab). onCreateView reads
 * the step id, region code and example images from the arguments, wires the tabs, inputs and
 * upload views, and shows the passport tab first. Text watchers and onImagesChanged keep
 * submitButton enabled only when the active tab has both a number and its uploaded image ids. On
 * submit, validateInput checks the length, the inherited submitRealNameAuth sends the JSON built
 * by getAuthUrl, and onAuthResult moves on to GATAuthenticationApplySuccess with the returned
 * message. For HK and MC regions an extra watcher inserts the parentheses of the card number as
 * the user types.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.RegionCode;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.util.SoftInputManage;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields inherited from AuthBaseFragment (userType, currentKey, exampleImages,
 * frontImageView, backImageView, uploadedImageIds). The selected state of leftTab is what every
 * method checks to decide which document is active.
 */
public class GATIDCardAuthentication extends AuthBaseFragment implements View.OnClickListener {
    private TextView leftTab;
    private TextView rightTab;

    private Button submitButton;
    private CustomEditItem passportInput;
    private CustomEditItem idCardInput;
    private LeftGravityTextItem inputTip;
    private CustomTextItem uploadTitle;
    private List<GATRealNameAuthJsonDataModel.ExampleImages> examples;
    /**
     * isDeleting and previousLength are used only by the HK/MC formatter. previousLength holds the
     * length before an edit, and isDeleting records whether that edit shortened the text.
     */
    private boolean isDeleting = false;
    private int previousLength = 0;
    /**
     * Image ids are filled in by onImagesChanged from uploadedImageIds. They stay empty until an
     * upload completes, which keeps submit disabled.
     */
    private String passportPicUrl = "";
    private String idCardFrontUrl = "";
    private String idCardBackUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gat_idcard_authentication_layout, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userType = bundle.getString("stepId");
            currentKey = bundle.getString("regionCode");
            // The full list is kept so that a tab switch can filter it again. exampleImages starts
            // out filtered with "0" for the passport tab.
            examples = (List<GATRealNameAuthJsonDataModel.ExampleImages>) bundle.getSerializable("examples");
            exampleImages = filterExamples(examples, currentKey, "0");
        }

        leftTab = (TextView) view.findViewById(R.id.left_tab);
        rightTab = (TextView) view.findViewById(R.id.right_tab);
        // The passport tab is selected by hand here because switchToPassport only acts when the
        // left tab is not yet selected. The title and tip set below match this state.
        leftTab.setSelected(true);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        passportInput = (CustomEditItem) view.findViewById(R.id.passport_no);
        idCardInput = (CustomEditItem) view.findViewById(R.id.id_card);
        bindEditListeners();
        inputTip = (LeftGravityTextItem) view.findViewById(R.id.input_tip);
        // Only HK and MC numbers get the parenthesis formatter. TW numbers are kept exactly as
        // typed.
        if (TextUtils.equals(currentKey, RegionCode.HK.getCode()) || TextUtils.equals(currentKey, RegionCode.MC.getCode())) {
            bindIdCardFormatter();
        }
        uploadTitle = (CustomTextItem) view.findViewById(R.id.upload_title);
        uploadTitle.getRightTextView().setTypeface(GlobalApp.iconFont);
        uploadTitle.setRightText(getString(R.string.search_edit_in) + " 范例");
        uploadTitle.setOnClickListener(this);

        frontImageView = (UploadImageView) view.findViewById(R.id.upload_image_view);
        backImageView = (UploadImageView) view.findViewById(R.id.upload_image_view2);
        uploadTitle.setTitle("上传护照图片");
        updateInputTip(true);
        setupFrontUpload();
        setupBackUpload();

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        TitleView titleBar = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleBar);
        return view;
    }

    private void bindEditListeners() {
        // After every change, each field re-evaluates the submit state for its own document type:
        // true for passport, false for ID card.
        passportInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(true);
            }
        });
        idCardInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(false);
            }
        });

        // Touching a field makes it focusable in touch mode again, which undoes the
        // setFocusable(false) done in onClick. Returning false lets the touch reach the EditText
        // as usual.
        passportInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passportInput.getEditText().setFocusableInTouchMode(true);
                return false;
            }
        });
        idCardInput.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                idCardInput.getEditText().setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    @Override
    protected List<UploadImageView.ImageItem> getFrontPhotos() {
        // The passport tab has a single upload slot with no caption. Its index comes from
        // IdDocumentType.fromLabel.
        List<UploadImageView.ImageItem> photos = new ArrayList<>();
        // passport
        UploadImageView.ImageItem passport = new UploadImageView.ImageItem();
        passport.index = IdDocumentType.fromLabel("");
        photos.add(passport);
        return photos;
    }

    @Override
    protected List<UploadImageView.ImageItem> getBackPhotos() {
        // There are two slots, front then back. Each is captioned with its IdDocumentType label
        // and indexed by looking that label back up.
        String[] cards = new String[]{IdDocumentType.FRONT.getLabel(), IdDocumentType.BACK.getLabel()};
        List<UploadImageView.ImageItem> photos = new ArrayList<>();
        // idCard
        for (int i = 0; i < cards.length; i++) {
            UploadImageView.ImageItem idCard = new UploadImageView.ImageItem();
            idCard.text = cards[i];
            idCard.index = IdDocumentType.fromLabel(cards[i]);
            photos.add(idCard);
        }
        return photos;
    }

    @Override
    protected String getUploadTip() {
        return "请上传彩色原件图片，需完整且易识别。";
    }

    @Override
    protected int[] getImageSizes() {
        // Two images share the screen width minus a 45dp margin and keep a 137:120 ratio. For
        // example, with a 1080px screen and dp2px(45) = 135, width = 945 / 2 = 472 and height =
        // 472 * 120 / 137 = 413 (integer division).
        int width = (AppStateCache.getInstance().getScreenWidth() - DensityUtil.dp2px(45.0F)) / 2;
        int height = (width * 120) / 137;
        return new int[]{width, height};
    }

    @Override
    String getAuthUrl() {
        JSONObject object = new JSONObject();
        try {
            // The payload is step 3 with submit "true". It carries the step id from the arguments
            // and the region converted from its code to a numeric code.
            object.put("step", "3");
            object.put("stepId", userType);
            object.put("submitType", "0");
            object.put("submit", "true");
            object.put("region", RegionCode.numericCodeByCode(currentKey));
            // The passport branch sends the number twice, as passportNo and idNo, and uses type
            // "2" for both paperType and idType.
            if (leftTab.isSelected()) {
                object.put("passportNo", passportInput.getEditString());
                object.put("passportPic", passportPicUrl);
                object.put("paperType", "2");
                object.put("idType", "2");
                object.put("idNo", passportInput.getEditString());
            } else {
                object.put("paperType", "1");
                object.put("idType", "1");
                String idNo = idCardInput.getEditString().trim();
                // For HK and MC, idNo and idNoSuffix are added only when the trimmed number has at
                // least 10 characters. idNoSuffix is the character at index 8, so "A123456(7)"
                // gives "7".
                if (TextUtils.equals(currentKey, RegionCode.HK.getCode()) || TextUtils.equals(currentKey, RegionCode.MC.getCode())) {
                    if (StringUtils.isNotEmpty(idNo) && idNo.length() >= 10) {
                        object.put("idNo", idNo);
                        object.put("idNoSuffix", idNo.substring(8, 9));
                    }
                } else {
                    object.put("idNo", idNo);
                }
                object.put("idCardFrontPic", idCardFrontUrl);
                object.put("idCardBackPic", idCardBackUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // object is always a JSONObject here, so the instrumentation toString branch is the one
        // taken.
        return object instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(object) : object.toString();
    }

    @Override
    public void onImagesChanged() {
        // Only the ids for the active tab are read, and the other tab's stored ids stay as they
        // were. A null uploadedImageIds leaves the fields unchanged but still refreshes the
        // button.
        if (leftTab.isSelected()) {
            if (uploadedImageIds != null) {
                passportPicUrl = uploadedImageIds.get(IdDocumentType.SINGLE.getCode());
            }
            updateSubmitState(true);
        } else {
            if (uploadedImageIds != null) {
                idCardFrontUrl = uploadedImageIds.get(IdDocumentType.FRONT.getCode());
                idCardBackUrl = uploadedImageIds.get(IdDocumentType.BACK.getCode());
            }
            updateSubmitState(false);
        }
    }

    /**
     * Enables submit only when the chosen document has all its images and a non-empty number. A
     * passport needs one image; an ID card needs both front and back. This is called from the text
     * watchers, onImagesChanged and both tab switches.
     */
    private void updateSubmitState(boolean isPassport) {
        if (isPassport) {
            if (StringUtils.isNotEmpty(passportPicUrl) && StringUtils.isNotEmpty(passportInput.getEditString())) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            if (StringUtils.isNotEmpty(idCardFrontUrl) && StringUtils.isNotEmpty(idCardBackUrl) && StringUtils.isNotEmpty(idCardInput.getEditString())) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    void onAuthResult(GATRealNameAuthJsonDataModel resp) {
        // A null response does nothing, so the user stays on this screen.
        if (resp != null) {
            Bundle bundle = new Bundle();
            bundle.putString("successInfo", resp.successInfo);
            JumpRouter.from(this).extras(bundle).jumpTo(GATAuthenticationApplySuccess.class);
        }
    }

    /**
     * Adds a second watcher on the ID field that shapes input like A123456(7). At 7 characters "("
     * is appended; at 8 characters without "(", the last character is wrapped as "(x)"; at 9
     * characters ")" is appended. setEditText fires the watcher again, but each rewrite lands on a
     * length where no branch matches (8 containing "(", or 10), so the rewriting stops.
     */
    private void bindIdCardFormatter() {
        idCardInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // previousLength is updated only when the field is not blank, so after the field
                // is cleared it keeps the last non-blank length.
                if (StringUtils.isNotEmpty(idCardInput.getEditText().getText().toString().trim())) {
                    previousLength = idCardInput.getEditText().getText().length();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (StringUtils.isNotEmpty(s.toString())) {
                    // An edit counts as a deletion when the new length is below the length before
                    // the edit.
                    if (s.toString().length() < previousLength) {
                        isDeleting = true;
                    } else {
                        isDeleting = false;
                    }
                    if (isDeleting) {
                        // Deleting down to 9 characters keeps only the first 8. For example,
                        // removing ")" from "A123456(7)" gives "A123456(7", which is then cut to
                        // "A123456(", so the last digit goes together with the bracket.
                        if (s.length() == 9) {
                            idCardInput.setEditText(s.toString().substring(0, 8));
                            moveCursorToEnd();
                        }
                    } else {
                        if (s.length() == 7) {
                            idCardInput.setEditText(s.toString() + "(");
                            moveCursorToEnd();
                        } else if (s.length() == 8 && !s.toString().contains("(")) {
                            idCardInput.setEditText(s.toString().substring(0, 7) + "(" + s.toString().substring(7, 8) + ")");
                            moveCursorToEnd();
                        } else if (s.length() == 9) {
                            idCardInput.setEditText(s.toString() + ")");
                            moveCursorToEnd();
                        }
                    }
                }
            }
        });
        // Tapping a non-blank ID field puts the cursor at the end, so typing continues after the
        // inserted brackets.
        idCardInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (StringUtils.isNotEmpty(idCardInput.getEditString().trim())) {
                    moveCursorToEnd();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * The selection is posted to the view, so it runs after the current event and text update have
     * finished. It uses the length of the text at that moment.
     */
    private void moveCursorToEnd() {
        idCardInput.post(new Runnable() {
            @Override
            public void run() {
                idCardInput.getEditText().setSelection(idCardInput.getEditString().length());
            }
        });

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Every click routed here hides the keyboard and makes each input unfocusable unless it is
        // the clicked view. The touch listeners turn focus back on.
        SoftInputManage.hideKeyboard(getActivity());
        if (R.id.passport_no == v.getId()) {
            passportInput.getEditText().requestFocus();
        } else {
            passportInput.getEditText().setFocusable(false);
        }

        if (R.id.id_card == v.getId()) {
            idCardInput.getEditText().requestFocus();
        } else {
            idCardInput.getEditText().setFocusable(false);
        }

        if (R.id.left_tab == v.getId()) {
            switchToPassport();
        } else if (R.id.right_tab == v.getId()) {
            switchToIdCard();
        } else if (R.id.upload_title == v.getId()) {
            showExampleDialog();
        } else if (R.id.btn_submit == v.getId()) {
            if (validateInput()) {
                submitRealNameAuth();
                trackEvent("submit");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private boolean validateInput() {
        boolean result = false;
        // A passport needs at least 9 characters. An ID card needs at least 10 in every region,
        // and with the formatter that count includes the two brackets, as in "1234567(8)". Only
        // the toast text changes by region.
        if (leftTab.isSelected() && passportInput.getEditString().length() < 9) {
            Toasts.showText("请输入9位护照号码");
        } else if (rightTab.isSelected() && idCardInput.getEditString().length() < 10) {
            if (TextUtils.equals(currentKey, RegionCode.TW.getCode())){
                Toasts.showText("请输入10位身份证号码");
            }else{
                Toasts.showText("请输入8位身份证号码");
            }
        } else {
            result = true;
        }
        return result;
    }

    private void switchToPassport() {
        // Does nothing if the passport tab is already active, so repeated taps neither filter the
        // examples again nor send another tracking event.
        if (!leftTab.isSelected()) {
            leftTab.setSelected(true);
            rightTab.setSelected(false);
            uploadTitle.setTitle("上传护照图片");
            updateInputTip(true);
            frontImageView.setVisibility(View.VISIBLE);
            passportInput.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.GONE);
            idCardInput.setVisibility(View.GONE);
            // Examples are filtered with "0" for the passport tab here and with "1" for the ID
            // card tab in switchToIdCard.
            exampleImages = filterExamples(examples, currentKey, "0");
            updateSubmitState(true);
            trackEvent("passport");
        }
    }

    private void switchToIdCard() {
        if (!rightTab.isSelected()) {
            leftTab.setSelected(false);
            rightTab.setSelected(true);
            uploadTitle.setTitle("上传身份证图片");
            updateInputTip(false);
            frontImageView.setVisibility(View.GONE);
            passportInput.setVisibility(View.GONE);
            backImageView.setVisibility(View.VISIBLE);
            idCardInput.setVisibility(View.VISIBLE);
            exampleImages = filterExamples(examples, currentKey, "1");
            updateSubmitState(false);
            trackEvent("ID");
        }
    }

    private void updateInputTip(boolean passport) {
        String tip;
        // The tip depends on both region and tab. Any region other than TW or HK gets the MC text.
        if (TextUtils.equals(currentKey, RegionCode.TW.getCode())) {
            tip = passport ? "台湾护照格式123456789" : "台湾身份证格式A123456789";

        } else if (TextUtils.equals(currentKey, RegionCode.HK.getCode())) {
            tip = passport ? "香港护照格式A12345678" : "香港身份格式A123456(B)\n仅支持香港永久性居民身份证";
        } else {
            tip = passport ? "澳门护照格式MA1234567" : "澳门身份证格式1234567(8)";
        }
        inputTip.setRightText(tip);
    }

    @Override
    public String getScreenName() {
        // Before onCreateView runs, leftTab is null and the passport screen name is returned.
        if (leftTab != null && !leftTab.isSelected()) {
            return "Non-mainland_auth_upload_ID";
        } else {
            return "Non-mainland_auth_upload_passport";
        }


    }
}
