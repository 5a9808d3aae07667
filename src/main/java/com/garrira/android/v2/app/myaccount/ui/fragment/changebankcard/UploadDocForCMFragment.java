/*
 * Drives an upload screen for three identity photos (front, back and held in hand) and submits
 * their media ids as a JSON string. onCreate reads the account and flow arguments plus an optional
 * "from" source. ensureUI binds the upload views to UploadDocBaseFragment and requests tips and
 * samples, which come back through the UploadCallback method onDocDataUploaded. The overridden
 * hooks supply the upload labels, the image sizes and the reaction to a changed upload;
 * onUploadChanged reads the inherited uploadedImageIds and enables commit only once all three ids
 * are present. The "from" source decides the screen name, the analytics category, the submit call
 * and the JSON shape.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadDocDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.myaccount.bankcard.BankCardUploadRequests;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.app.user.ui.fragment.UploadDocBaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadDocForCMFragment extends UploadDocBaseFragment<UploadDocDataModel.ExampleImagesEntity> implements View.OnClickListener, BankCardUploadRequests.UploadCallback<Activity> {

    /**
     * When fromSource equals this value, the cancel-quota variant is used throughout; a null or
     * any other value takes the bank-card unbind variant.
     */
    private static final String CANCEL_QUOTA_SOURCE = AccountHelper.FROM_CANCEL_QUOTA;
    private BankCardUploadRequests uploadHelper;
    private UploadImageView frontImageView, backImageView;
    private CustomTextItem sampleItem;
    private Button commitButton;
    private ImageView exampleImageView;
    /**
     * Copied from uploadedImageIds in onUploadChanged and later formatted into the submit JSON.
     */
    private String idFrontPic, idBackPic, holdCardPic;

    private String bankAccountId;
    private String cardPurposeList;
    private String flowId;
    private String fromSource;

    private TextView uploadTipView;
    private TextView notificationView;
    private TextView holdCardTitleView;

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadHelper = new BankCardUploadRequests();
        Bundle args = getArguments();
        if (args != null) {
            bankAccountId = args.getString("bankAccountId");
            cardPurposeList = args.getString("cardPurposeList");
            flowId = args.getString("flowId");
            // This is optional; UnbindBankCardOTPFragment's bundle carries no "from" key, so
            // fromSource stays null on that route.
            fromSource = args.getString("from");
        }
    }

    @Override
    public String getScreenName() {
        if (fromSource != null && CANCEL_QUOTA_SOURCE.equals(fromSource)) {
            return "cancel_quota_upload_idpictures";
        } else {
            return "upload_idpictures";
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // The two-argument inflate attaches the layout to the container and returns the container
        // itself, so the lookups below search the container.
        View rootView = inflater.inflate(R.layout.fragment_upload_doc, container);
        frontImageView = (UploadImageView) rootView.findViewById(R.id.upload_image_view1);
        backImageView = (UploadImageView) rootView.findViewById(R.id.upload_image_view2);
        sampleItem = (CustomTextItem) rootView.findViewById(R.id.upload_title);
        sampleItem.getRightTextView().setTypeface(GlobalApp.iconFont);
        // The right text view uses the icon font, so the string resource in front of the label
        // renders as a glyph.
        sampleItem.setRightText(getString(R.string.search_edit_in) + " 范例");
        sampleItem.setOnClickListener(this);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        uploadTipView = (TextView) rootView.findViewById(R.id.upload_tip);
        notificationView = (TextView) rootView.findViewById(R.id.notification_tip);
        holdCardTitleView = (TextView)rootView.findViewById(R.id.hold_card_in_hand_title);
        holdCardTitleView.setText("手持身份证照片");
        exampleImageView = (ImageView) rootView.findViewById(R.id.image_example);
        exampleImageView.setImageResource(R.drawable.upload_example_cm);

        ArrayList<UploadImageView> uploadImageViews = new ArrayList<>();
        uploadImageViews.add(frontImageView);
        uploadImageViews.add(backImageView);
        // getUploadItems answers tag 0 with the front and back labels and tag 1 with the single
        // in-hand label.
        bindUploadViews(uploadImageViews, 1);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("上传身份资料");
        // The tips and sample images requested here arrive asynchronously in onDocDataUploaded.
        uploadHelper.uploadDocData(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.upload_title) {
            if (fromSource != null && CANCEL_QUOTA_SOURCE.equals(fromSource)) {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("category", "cancel_quota_upload");
                maps.put("title", "sample");
                EventTracker.trackEvent("category", "title", null, null, maps);
            } else {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("category", "my_bankcard_unbund_upload");
                maps.put("title", "sample");
                EventTracker.trackEvent("category", "title", null, null, maps);
            }

            showExamples();
        } else if (v.getId() == R.id.btn_commit) {
            if (fromSource != null && CANCEL_QUOTA_SOURCE.equals(fromSource)) {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("category", "cancel_quota_upload");
                maps.put("title", "submit");
                EventTracker.trackEvent("category", "title", null, null, maps);

                // The cancel-quota source submits the upgrade-style JSON through updateLimit;
                // every other source submits the unbind JSON through fetchUploadResult.
                uploadHelper.updateLimit(getActivity(), buildUploadJson());
            } else {
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("category", "my_bankcard_unbund_upload");
                maps.put("title", "submit");
                EventTracker.trackEvent("category", "title", null, null, maps);

                uploadHelper.fetchUploadResult(getActivity(), buildUploadJson());
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDocDataUploaded(UploadDocDataModel data) {
        // Tips are joined with newlines, so ["a","b","c"] becomes "a\nb\nc". Each view is shown
        // only when it has content and otherwise keeps its layout visibility.
        if (data.uploadTips != null) {
            StringBuilder builder = new StringBuilder();
            int size = data.uploadTips.size();
            for (int i = 0; i < size; i++) {
                if (i > 0) builder.append("\n");
                builder.append(data.uploadTips.get(i));
            }
            uploadTipView.setText(builder);
            uploadTipView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(data.notificationTips)) {
            notificationView.setText(data.notificationTips);
            notificationView.setVisibility(View.VISIBLE);
        }
        // When the response has no example images, examples keeps its previous value.
        if (data.exampleImages != null) examples = buildExamples(data.exampleImages, data.nationality);
    }

    @Override
    protected List<ExampleViewFragment.ExampleItem> buildExamples(List<UploadDocDataModel.ExampleImagesEntity> exampleImageList, String nationality) {
        List<ExampleViewFragment.ExampleItem> exampleList = new ArrayList<>();
        if (exampleImageList != null && exampleImageList.size() > 0) {
            for (UploadDocDataModel.ExampleImagesEntity exampleImage : exampleImageList) {
                if (exampleImage != null && nationality.equalsIgnoreCase(exampleImage.key)) {
                    ExampleViewFragment.ExampleItem example = new ExampleViewFragment.ExampleItem();
                    example.imageUrl = exampleImage.url;
                    example.label = exampleImage.title;
                    example.notes = exampleImage.content;
                    exampleList.add(example);
                }
            }
        }
        return exampleList;
    }

    @Override
    protected List<UploadImageView.ImageItem> getUploadItems(int tag) {
        // Each label's index comes from IdDocumentType.fromLabel. Tags other than 0 and 1 return
        // an empty list.
        List<UploadImageView.ImageItem> labels = new ArrayList<>();
        if (tag == 0) {
            String[] items = {IdDocumentType.ID_FRONT.getLabel(), IdDocumentType.ID_BACK.getLabel()};
            for (int i = 0; i < items.length; i++) {
                UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                item.text = items[i];
                item.index = IdDocumentType.fromLabel(items[i]);
                labels.add(item);
            }
        } else if (tag == 1) {
            String idName = IdDocumentType.HOLD_ID.getLabel();
            UploadImageView.ImageItem onlyItem = new UploadImageView.ImageItem();
            onlyItem.text = idName;
            onlyItem.index = IdDocumentType.fromLabel(idName);
            labels.add(onlyItem);
        }
        return labels;
    }

    @Override
    protected int[] getImageSize(int index) {
        // Every index gets the same size: width is (screen width − 45dp) / 2, and height is width
        // × 120 / 137 with integer division. For a 1080 px screen at density 3, 45dp is 135 px,
        // which gives a width of 472 and a height of 413.
        int screenWidth = AppStateCache.getInstance().getScreenWidth();
        int size = (screenWidth - DensityUtil.dp2px(45.0F)) / 2;
        return new int[]{size, size * 120 / 137};
    }

    @Override
    protected void onUploadChanged() {
        // The ids are looked up by each document type's code. If the map is null, the previous
        // values are kept.
        if (uploadedImageIds != null) {
            idFrontPic = uploadedImageIds.get(IdDocumentType.ID_FRONT.getCode());
            idBackPic = uploadedImageIds.get(IdDocumentType.ID_BACK.getCode());
            holdCardPic = uploadedImageIds.get(IdDocumentType.HOLD_ID.getCode());
        }
        // Commit is enabled only when all three ids, front, back and in hand, are non-empty.
        if (StringUtils.isNotEmpty(idFrontPic) && StringUtils.isNotEmpty(idBackPic) && StringUtils.isNotEmpty(holdCardPic)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    /**
     * The cancel-quota shape sends the three picture fields with a fixed empty otherPic and
     * upgradeType "3". The unbind shape sends the media-id fields plus guid, local IP,
     * bankAccountId, cardPurposeList and flowId from the arguments. Each value is placed between
     * quotes exactly as it is.
     */
    protected String buildUploadJson() {
        if (fromSource != null && CANCEL_QUOTA_SOURCE.equals(fromSource)) {
            return String.format("{\"idFrontPic\":\"%s\",\"idBackPic\":\"%s\",\"idInHandPic\":" +
                    "\"%s\",\"otherPic\":\"[]\", \"upgradeType\":\"3\"}", idFrontPic,idBackPic, holdCardPic);
        } else {
            return String.format("{\"identityFrontPicMediaId\":\"%s\",\"identityBackPicMediaId\":" +
                            "\"%s\",\"cardInHandPicMediaId\":\"%s\",\"oldCardCancelPicMediaIds\":" +
                            "\"[]\",\"guid\":\"%s\", \"ipAddress\":\"%s\", \"bankAccountId\":\"%s\", \"cardPurposeList\":\"%s\", \"flowId\":\"%s\"}",
                    idFrontPic, idBackPic, holdCardPic, GlobalApp.user.getGuid(), AppStateCache.getInstance().getLocalIpAddress(), bankAccountId, cardPurposeList, flowId);
        }
    }
}
