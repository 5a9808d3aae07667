/*
 * Screen state lives in two places: the fragment holds the chosen source and ID card tab, and the
 * presenter holds the uploaded images and the two audit states. Picked images go through
 * ImageUploadHelper, whose callbacks feed storeImage, which writes them into the presenter and
 * redraws. The presenter receives the fragment in loadStatus and submitUpload, and onStatusLoaded
 * and onUploadSuccess are the public hooks that redraw or reload after those calls. refreshViews
 * derives every visibility and the submit button's state from those fields, so it must run after
 * any change to them.
 */
package com.garrira.android.v2.privateequity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.privateequity.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.AuditState;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.ChannelSource;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.ImageCategory;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter.TabType;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * Qualified-investor compliance upload: loads the audit status (M6071), lets the user upload the
 * ID card (second-generation or temporary tab) and, unless the source is a broker, the asset
 * proofs, then submits them (M6064). The argument COMPLIANCE_TYPE carries the source code; without
 * it the source is PE.
 */
public class PEComplianceFragment extends GarriraBaseFragmentV2 {

    /**
     * Argument key whose value may be either a channel's source code or its enum constant name.
     */
    public static final String COMPLIANCE_TYPE = "COMPLIANCE_TYPE";

    /**
     * Owns the image fields and audit states that storeImage writes and refreshViews reads.
     */
    private final PECompliancePresenter presenter = new PECompliancePresenter();
    /**
     * Stays PE when the argument is missing or matches no channel.
     */
    private ChannelSource source = ChannelSource.PE;
    /**
     * Set by the radio group; picks which ID card view is shown and is sent with the submit.
     */
    private TabType tab = TabType.TAB_ID_CARD_REAL;
    private GarriraMaskView maskView;
    private TextView statusText;
    private View idCardSection;
    private UploadImageView idCardRealView;
    private UploadImageView idCardTemporaryView;
    private View assetProofSection;
    private UploadImageView assetProofView;
    private Button submitButton;
    private ImageUploadHelper uploadHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String type = getArguments() == null ? null : getArguments().getString(COMPLIANCE_TYPE);
        // There is no break, so if several channels match, the last one in values() order wins.
        for (ChannelSource channel : ChannelSource.values()) {
            if (channel.getSourceCode().equals(type) || channel.name().equals(type)) source = channel;
        }
        View root = inflater.inflate(R.layout.pe_compliance_fragment, container, false);
        maskView = (GarriraMaskView) root.findViewById(R.id.pe_compliance_mask);
        statusText = (TextView) root.findViewById(R.id.pe_compliance_status);
        idCardSection = root.findViewById(R.id.pe_compliance_id_card_section);
        idCardRealView = (UploadImageView) root.findViewById(R.id.pe_compliance_id_card_real);
        idCardTemporaryView = (UploadImageView) root.findViewById(R.id.pe_compliance_id_card_temporary);
        assetProofSection = root.findViewById(R.id.pe_compliance_asset_proof_section);
        assetProofView = (UploadImageView) root.findViewById(R.id.pe_compliance_asset_proof);
        submitButton = (Button) root.findViewById(R.id.pe_compliance_submit);

        uploadHelper = new ImageUploadHelper(this);
        // A failed upload stores null, which drops any image kept earlier under the same category.
        uploadHelper.setListener(new ImageUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String index, ImageUploadDataModel result) {
                storeImage(index, result);
            }

            @Override
            public void onUploadFailed(String index) {
                storeImage(index, null);
            }
        });
        // The real ID card view collects two images, front and back; the temporary view collects
        // one; the asset proof view collects three.
        bindUploads(idCardRealView, ImageCategory.ID_CARD_FRONT_SIDE, ImageCategory.ID_CARD_BACK_SIDE);
        bindUploads(idCardTemporaryView, ImageCategory.ID_CARD_TEMPORARY);
        bindUploads(assetProofView, ImageCategory.ASSERT_PROOF1, ImageCategory.ASSERT_PROOF2, ImageCategory.ASSERT_PROOF3);

        ((RadioGroup) root.findViewById(R.id.pe_compliance_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the temporary tab counts as the real ID card tab.
                tab = checkedId == R.id.pe_compliance_tab_temporary ? TabType.TAB_ID_CARD_TEMPORARY : TabType.TAB_ID_CARD_REAL;
                refreshViews();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitUpload(tab, source, PEComplianceFragment.this);
            }
        });
        // Loads the audit status for the chosen source; the two zeros are passed as they stand.
        presenter.loadStatus(maskView, this, 0, 0, source.getSourceCode());
        return root;
    }

    private void bindUploads(UploadImageView view, ImageCategory... categories) {
        List<UploadImageView.ImageItem> items = new ArrayList<UploadImageView.ImageItem>();
        for (ImageCategory category : categories) {
            // Each item carries its category key, which storeImage compares the upload callback's
            // index against.
            items.add(new UploadImageView.ImageItem(category.getLabel(), category.getKey()));
        }
        view.setImageItems(items);
        view.setPhotoPickerListener(new UploadImageView.PhotoPickerListener() {
            @Override
            public void onPickRequested(RelativeLayout layout, UploadImageView.PickerCallback callback) {
                // Every view shares the one helper, so a pick result reaches whichever view asked
                // for it through its callback.
                uploadHelper.pickImage(layout, callback);
            }
        });
    }

    /** Keeps an uploaded image under its category; null forgets it. */
    void storeImage(String key, ImageUploadDataModel image) {
        // The three ID card keys each map to a single field; any other key is taken as an asset
        // proof and kept in the map.
        if (ImageCategory.ID_CARD_FRONT_SIDE.getKey().equals(key)) {
            presenter.idCardRealImage = image;
        } else if (ImageCategory.ID_CARD_BACK_SIDE.getKey().equals(key)) {
            presenter.idCardBackImage = image;
        } else if (ImageCategory.ID_CARD_TEMPORARY.getKey().equals(key)) {
            presenter.idCardTemporaryImage = image;
        } else if (image != null) {
            presenter.assetProofImages.put(key, image);
        } else {
            presenter.assetProofImages.remove(key);
        }
        // Redraws so the submit button's enabled state follows the newly kept or dropped image.
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the gallery or camera result only from its host.
        if (uploadHelper != null && uploadHelper.getSelector() != null) {
            uploadHelper.getSelector().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStatusLoaded() {
        refreshViews();
    }

    public void onUploadSuccess() {
        Toasts.showText("提交成功，请等待审核");
        // Reloads the status so the sections reflect the new audit states instead of asking for
        // uploads again.
        presenter.loadStatus(maskView, this, 0, 0, source.getSourceCode());
    }

    private void refreshViews() {
        // Before onCreateView has run the views do not exist, so a callback arriving that early
        // does nothing.
        if (statusText == null) return;
        // Only FAILED counts as still needed; CHECKING or SUCCESS hides the section. For example,
        // an idCardState of CHECKING gives idCardDone true.
        boolean idCardDone = presenter.idCardState != AuditState.FAILED;
        boolean assetNeeded = source != ChannelSource.BROKER;
        boolean assetDone = presenter.assetProofState != AuditState.FAILED;
        // When canSubmit is false, the text lists each state, and the asset proof part appears
        // only when the source is not BROKER.
        statusText.setText(presenter.canSubmit(source) ? "审核通过"
                : "身份证：" + stateText(presenter.idCardState) + (assetNeeded ? "　资产证明：" + stateText(presenter.assetProofState) : ""));
        idCardSection.setVisibility(idCardDone ? View.GONE : View.VISIBLE);
        idCardRealView.setVisibility(tab == TabType.TAB_ID_CARD_REAL ? View.VISIBLE : View.GONE);
        idCardTemporaryView.setVisibility(tab == TabType.TAB_ID_CARD_TEMPORARY ? View.VISIBLE : View.GONE);
        assetProofSection.setVisibility(assetNeeded && !assetDone ? View.VISIBLE : View.GONE);
        // For BROKER with the ID card FAILED, the asset section stays hidden and the button is
        // shown, enabled once isTabReady(tab) is true.
        boolean needsUpload = !idCardDone || (assetNeeded && !assetDone);
        submitButton.setVisibility(needsUpload ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(presenter.isTabReady(tab) && (!assetNeeded || presenter.isAssetProofReady()));
    }

    private static String stateText(AuditState state) {
        // Any state other than SUCCESS or CHECKING, FAILED included, maps to the third text.
        return state == AuditState.SUCCESS ? "已通过" : state == AuditState.CHECKING ? "审核中" : "待上传";
    }
}
