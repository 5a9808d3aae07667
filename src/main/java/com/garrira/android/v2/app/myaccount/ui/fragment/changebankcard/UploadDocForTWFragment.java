/*
 * Collects identity pictures over two upload pages using the TW permit document types, serving a
 * cancel-quota flow or a bank-card change flow depending on the "from" argument. onCreate reads
 * the arguments and creates the request helper; ensureUI builds the views, binds the two upload
 * views to the base class and requests tip and example data, delivered to onDocDataUploaded.
 * Through the base-class hooks, getUploadItems and getImageSize describe the slots, while
 * onUploadChanged pulls uploaded ids into the picture fields and toggles commit. buildUploadParams
 * turns those fields into the JSON string that onClick submits.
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

public class UploadDocForTWFragment extends UploadDocBaseFragment<UploadDocDataModel.ExampleImagesEntity> implements View.OnClickListener, BankCardUploadRequests.UploadCallback<Activity> {

    private ImageView exampleImageView;

    /**
     * Created in onCreate and used by ensureUI to fetch tip data and by onClick to submit, so
     * onCreate must run before either of them.
     */
    private BankCardUploadRequests uploadPresenter;

    private CustomTextItem uploadTitleItem;
    private Button commitButton;
    private TextView uploadTipView;
    private TextView notificationTipView;
    private TextView holdCardTitleView;

    /**
     * Hold the media id per slot as last copied from uploadedImageIds by onUploadChanged;
     * buildUploadParams reads them, and each stays null while its slot has no id.
     */
    private String frontPermitPic;
    private String backPermitPic;
    private String passportFrontPic;
    private String idBackPic;
    private String holdPermitPic;


    private UploadImageView firstUploadImageView;
    private UploadImageView secondUploadImageView;

    /**
     * Filled from the fragment arguments in onCreate and sent only in the bank-card payload; all
     * stay null if the fragment was created without arguments.
     */
    private String bankAccountId;
    private String cardPurposeList;
    private String flowId;

    /**
     * The "from" argument; matching AccountHelper.FROM_CANCEL_QUOTA switches the analytics
     * category, the submit method, the payload shape and the screen name.
     */
    private String fromPage;

    /**
     * Returns getHostActivity, that is the fragment's activity, which is null once the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadPresenter = new BankCardUploadRequests();
        // Without arguments every string field stays null, and a null fromPage makes every flow
        // test pick the bank-card branch.
        Bundle args = getArguments();
        if (args != null) {
            bankAccountId = args.getString("bankAccountId");
            cardPurposeList = args.getString("cardPurposeList");
            flowId = args.getString("flowId");
            fromPage = args.getString("from");
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_upload_doc, container);

        firstUploadImageView = (UploadImageView) view.findViewById(R.id.upload_image_view1);
        secondUploadImageView = (UploadImageView) view.findViewById(R.id.upload_image_view2);
        uploadTitleItem = (CustomTextItem) view.findViewById(R.id.upload_title);
        uploadTitleItem.getRightTextView().setTypeface(GlobalApp.iconFont);
        uploadTitleItem.setRightText(getString(R.string.search_edit_in) + " \u8303\u4f8b");

        uploadTitleItem.setOnClickListener(this);

        commitButton = (Button) view.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        uploadTipView = (TextView) view.findViewById(R.id.upload_tip);
        notificationTipView = (TextView) view.findViewById(R.id.notification_tip);


        holdCardTitleView = (TextView) view.findViewById(R.id.hold_card_in_hand_title);
        holdCardTitleView.setText("\u624b\u6301\u53f0\u80de\u8bc1\u7167\u7247");

        exampleImageView = (ImageView) view.findViewById(R.id.image_example);
        exampleImageView.setImageResource(R.drawable.upload_example_tw);
        final ArrayList<UploadImageView> uploadImageViews = new ArrayList<UploadImageView>();
        uploadImageViews.add(firstUploadImageView);
        uploadImageViews.add(secondUploadImageView);
        bindUploadViews(uploadImageViews, 1);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("\u4e0a\u4f20\u8eab\u4efd\u8d44\u6599");

        // Runs after all view fields are set, so the views that onDocDataUploaded writes to
        // already exist when the data comes back.
        uploadPresenter.uploadDocData(this);
    }

    @Override
    public void onClick(View v) {
        // Trace hooks wrap the handler; the exit hook at the end runs for any clicked id,
        // whichever branch is taken.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // Tapping the example entry records a "sample" event for the current flow and then opens
        // the examples prepared in onDocDataUploaded.
        if (id == R.id.upload_title) {
            if((fromPage != null) && (AccountHelper.FROM_CANCEL_QUOTA.equals(fromPage))){
                Map<String, Object> extraParams = new HashMap<String, Object>();
                extraParams.put("category", "cancel_quota_upload");
                extraParams.put("title", "sample");
                EventTracker.trackEvent("category", "title", null, null, extraParams);
            }else{
                Map<String, Object> extraParams = new HashMap<String, Object>();
                extraParams.put("category", "my_bankcard_unbund_upload");
                extraParams.put("title", "sample");
                EventTracker.trackEvent("category", "title", null, null, extraParams);
            }

            showExamples();
        } else if (id == R.id.btn_commit) {
            if((fromPage != null) && (AccountHelper.FROM_CANCEL_QUOTA.equals(fromPage))){
                Map<String, Object> extraParams = new HashMap<String, Object>();
                extraParams.put("category", "cancel_quota_upload");
                extraParams.put("title", "submit");
                EventTracker.trackEvent("category", "title", null, null, extraParams);

                uploadPresenter.updateLimit(getActivity(), buildUploadParams());
            }else{
                Map<String, Object> extraParams = new HashMap<String, Object>();
                extraParams.put("category", "my_bankcard_unbund_upload");
                extraParams.put("title", "submit");
                EventTracker.trackEvent("category", "title", null, null, extraParams);

                uploadPresenter.fetchUploadResult(getActivity(), buildUploadParams());
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onDocDataUploaded(UploadDocDataModel uploadDocDataModel) {
        // Tips, notification text and examples are each updated only when present; a missing part
        // leaves its view or the existing examples untouched.
        if (uploadDocDataModel.uploadTips != null) {
            List<String> uploadTips = uploadDocDataModel.uploadTips;
            // Joins tips with a newline between entries: ["Front side", "Back side", "In hand"]
            // gives "Front side\nBack side\nIn hand"; an empty list shows empty text while still
            // making the view visible.
            StringBuilder sb = new StringBuilder();
            int len = uploadTips.size();
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(uploadTips.get(i));
            }
            uploadTipView.setText(sb);
            uploadTipView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNotEmpty(uploadDocDataModel.notificationTips)) {
            notificationTipView.setText(uploadDocDataModel.notificationTips);
            notificationTipView.setVisibility(View.VISIBLE);
        }

        if (uploadDocDataModel.exampleImages != null) {
            // Stores into the inherited examples field the subset of entries whose key matches the
            // response's nationality.
            examples = buildExamples(uploadDocDataModel.exampleImages, uploadDocDataModel.nationality);
        }

    }

    @Override
    protected List<ExampleViewFragment.ExampleItem> buildExamples(List<UploadDocDataModel.ExampleImagesEntity> exampleImages, String nationality) {
        final List<ExampleViewFragment.ExampleItem> exampleItems = new ArrayList<ExampleViewFragment.ExampleItem>();
        // An entry is kept only if it is non-null and its key equals nationality ignoring case;
        // its url, title and content become the item's imageUrl, label and notes, and a null or
        // empty list yields no items.
        if (exampleImages != null && exampleImages.size() > 0) {
            for (UploadDocDataModel.ExampleImagesEntity exampleImage : exampleImages) {
                if (exampleImage != null && nationality.equalsIgnoreCase(exampleImage.key)) {
                    ExampleViewFragment.ExampleItem exampleItem = new ExampleViewFragment.ExampleItem();
                    exampleItem.imageUrl = exampleImage.url;
                    exampleItem.label = exampleImage.title;
                    exampleItem.notes = exampleImage.content;
                    exampleItems.add(exampleItem);
                }
            }
        }
        return exampleItems;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected List<UploadImageView.ImageItem> getUploadItems(int page) {
        final List<UploadImageView.ImageItem> uploadItems = new ArrayList<UploadImageView.ImageItem>();

        // Page 0 returns four slots in order (permit front, permit back, passport front, ID back),
        // page 1 returns the hand-held permit slot, and other pages return an empty list.
        if (page == 0) {

            final String[] imageLabelArray = {
                    IdDocumentType.TW_PERMIT_FRONT.getLabel(),
                    IdDocumentType.TW_PERMIT_BACK.getLabel(),
                    IdDocumentType.PASSPORT_ID_FRONT.getLabel(),
                    IdDocumentType.ID_BACK_NO_PASSPORT.getLabel()
            };

            for (int i = 0; i < imageLabelArray.length; i++) {
                UploadImageView.ImageItem imageItem = new UploadImageView.ImageItem();
                imageItem.text = imageLabelArray[i];
                // Each slot's index is found from its label through IdDocumentType.fromLabel
                // rather than from its position in the array.
                imageItem.index = IdDocumentType.fromLabel(imageLabelArray[i]);
                uploadItems.add(imageItem);
            }
        } else if (page == 1) {
            final String label = IdDocumentType.HOLD_TW_PERMIT.getLabel();
            UploadImageView.ImageItem imageItem = new UploadImageView.ImageItem();
            imageItem.text = label;
            imageItem.index = IdDocumentType.fromLabel(label);
            uploadItems.add(imageItem);
        }
        return uploadItems;
    }

    @Override
    protected void onUploadChanged() {
        // If the map is null the picture fields keep whatever values they held before.
        if (uploadedImageIds != null) {
            frontPermitPic = uploadedImageIds.get(IdDocumentType.TW_PERMIT_FRONT.getCode());
            backPermitPic = uploadedImageIds.get(IdDocumentType.TW_PERMIT_BACK.getCode());
            passportFrontPic = uploadedImageIds.get(IdDocumentType.PASSPORT_ID_FRONT.getCode());
            idBackPic = uploadedImageIds.get(IdDocumentType.ID_BACK_NO_PASSPORT.getCode());
            holdPermitPic = uploadedImageIds.get(IdDocumentType.HOLD_TW_PERMIT.getCode());
        }

        // Commit needs permit front, permit back, passport front and the hand-held photo.
        // idBackPic is not checked, so it may still be missing at submit.
        if (StringUtils.isNotEmpty(frontPermitPic)
                && StringUtils.isNotEmpty(backPermitPic)
                 && StringUtils.isNotEmpty(passportFrontPic)
                && StringUtils.isNotEmpty(holdPermitPic)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    @Override
    protected int[] getImageSize(int page) {
        // two images per row, 45dp of horizontal spacing, aspect ratio 137:120
        final int width = (AppStateCache.getInstance().getScreenWidth() - DensityUtil.dip2px(45.0F)) / 2;
        // On a 720px screen where dip2px(45) returns 90, width is (720 - 90) / 2 = 315 and height
        // is 315 * 120 / 137 = 275 with truncation; the same size serves both pages.
        final int height = width * 120 / 137;
        return new int[]{
                width,
                height
        };
    }

    protected String buildUploadParams() {
        // escaped JSON array of the extra pictures, embedded as a string value
        StringBuilder otherPic = new StringBuilder();
        // With passport id a7 and ID-back id b9 the builder holds [\"a7\",\"b9\"], which the outer
        // quotes carry as the string ["a7","b9"].
        otherPic.append("[\\\"");

        // A null passport or ID-back id leaves an empty element, while a null top-level id is
        // printed by %s as the text null.
        if (passportFrontPic != null) {
            otherPic.append(passportFrontPic);
        } else {
            otherPic.append("");
        }

        otherPic.append("\\\",");
        otherPic.append("\\\"");

        if (idBackPic != null) {
            otherPic.append(idBackPic);
        } else {
            otherPic.append("");
        }

        otherPic.append("\\\"");

        otherPic.append("]");

        // The cancel-quota payload carries a fixed upgradeType "3".
        if ((fromPage != null) && (AccountHelper.FROM_CANCEL_QUOTA.equals(fromPage))) {
            return String.format("{\"idFrontPic\":\"%s\",\"idBackPic\":\"%s\",\"idInHandPic\":\"%s\",\"otherPic\":\"%s\", \"upgradeType\":\"%s\"}",
                    frontPermitPic, backPermitPic, holdPermitPic, otherPic, "3");
        } else {
            // The bank-card payload uses the *MediaId keys, embeds the same otherPic text as
            // oldCardCancelPicMediaIds, and adds the user guid, the cached IP address and the
            // three argument values read at call time.
            return String.format("{\"identityFrontPicMediaId\":\"%s\",\"identityBackPicMediaId\":\"%s\",\"cardInHandPicMediaId\":\"%s\",\"oldCardCancelPicMediaIds\":\"%s\",\"guid\":\"%s\", \"ipAddress\":\"%s\", \"bankAccountId\":\"%s\", \"cardPurposeList\":\"%s\", \"flowId\":\"%s\"}",
                    frontPermitPic, backPermitPic, holdPermitPic, otherPic, GlobalApp.user.getGuid(), AppStateCache.getInstance().getIpAddress(), bankAccountId, cardPurposeList, flowId);
        }
    }

    @Override
    public String getScreenName() {
        // Follows the same fromPage test as onClick and buildUploadParams, so the reported screen
        // name matches the flow that is submitted.
        if ((fromPage != null) && (AccountHelper.FROM_CANCEL_QUOTA.equals(fromPage))) {
            return "cancel_quota_upload_idpictures";
        } else {
            return "upload_idpictures";
        }
    }

}
