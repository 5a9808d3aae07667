/*
 * Holds the state of a compliance upload screen: the chosen ID-card images, the asset-proof
 * images, the audit state of each, and static example and explanation content for the screen.
 * loadStatus fetches the server audit status, and applyAuditStatus maps each entry onto
 * idCardState or assetProofState before the fragment is told through onStatusLoaded. isTabReady,
 * isAssetProofReady and canSubmit read that shared state to gate the UI. submitUpload turns the
 * chosen images into a JSON array via buildMediaJson and posts it. The image fields must be filled
 * by the caller before submitUpload, since nothing in this class sets them.
 */
package com.garrira.android.v2.privateequity.presenter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.privateequity.R;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceStatusDataModel;
import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceUploadResultDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.IntroduceViewFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.v2.privateequity.fragment.PEComplianceFragment;
import com.garrira.android.v2.privateequity.service.PEComplianceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PECompliancePresenter {
    /**
     * Shared static example entries for the ID-card tab, filled once by the static block in this
     * order: front side, back side, temporary card.
     */
    public static final ArrayList<ExampleViewFragment.ExampleItem> exampleItems = new ArrayList<ExampleViewFragment.ExampleItem>();
    /**
     * Explanation panel for asset proof; being final, it is assigned exactly once, in the static
     * block.
     */
    public static final IntroduceViewFragment.IntroduceItem introduceItem;

    /**
     * Last status response, stored even when null; replaced on every successful loadStatus.
     */
    public PEComplianceStatusDataModel statusData;

    /**
     * Upload results for the card images: the front and back pair feeds the real-card tab, the
     * temporary one feeds its own tab, and null means not chosen.
     */
    public ImageUploadDataModel idCardRealImage;
    public ImageUploadDataModel idCardBackImage;
    public ImageUploadDataModel idCardTemporaryImage;
    /**
     * Starts as FAILED, i.e. not approved, until loadStatus overwrites it from the server.
     */
    public AuditState idCardState = AuditState.FAILED;

    public AuditState assetProofState = AuditState.FAILED;
    /**
     * Asset-proof uploads keyed by string; submitUpload sends every value in the HashMap's
     * unspecified order and ignores the keys.
     */
    public HashMap<String, ImageUploadDataModel> assetProofImages = new HashMap<String, ImageUploadDataModel>();

    static {
        {
            // Each block is braced so the local name exampleItem can be reused.
            ExampleViewFragment.ExampleItem exampleItem = new ExampleViewFragment.ExampleItem();
            exampleItem.label = "二代身份证正面:";
            exampleItem.imageRes = R.drawable.id_card_front_side;
            exampleItem.scaleType = ImageView.ScaleType.FIT_CENTER;
            exampleItems.add(exampleItem);
        }
        {
            ExampleViewFragment.ExampleItem exampleItem = new ExampleViewFragment.ExampleItem();
            exampleItem.label = "二代身份证反面:";
            exampleItem.imageRes = R.drawable.id_card_back_side;
            exampleItem.scaleType = ImageView.ScaleType.FIT_CENTER;
            exampleItems.add(exampleItem);
        }
        {
            ExampleViewFragment.ExampleItem exampleItem = new ExampleViewFragment.ExampleItem();
            exampleItem.label = "临时身份证:";
            exampleItem.imageRes = R.drawable.id_card_temporary;
            exampleItem.scaleType = ImageView.ScaleType.FIT_CENTER;
            exampleItems.add(exampleItem);
        }

        introduceItem = new IntroduceViewFragment.IntroduceItem();
        introduceItem.title = "资产证明";

        // The text lists the accepted financial-asset and income proofs with their minimum
        // amounts; it is appended piece by piece, and the builder itself becomes the content.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("相关材料包括金融资产证明或收入证明。请确保上传的图片清晰，四角完整，");
        ssb.append("并且带有您示例平台账号的真实姓名。\n\n");
        ssb.append("* 金融资产证明（总和不低于300万元）目前支持：");
        ssb.append("银行存款、股票、债券、基金份额、资产管理计划、");
        ssb.append("银行理财产品、信托计划、保险产品、期货权益等。\n");
        ssb.append("注：请您不要上传营业执照、房产证等非金融资产证明材料。\n\n");
        ssb.append("* 收入证明（近三年均值不低于50万元）");
        ssb.append("目前支持：本人最近三年的单位收入证明、银行流水或完税证明等。");
        introduceItem.content = ssb;
    }

    /**
     * Once the card is approved or under review, the tab counts as ready whichever tab is asked.
     * Otherwise the real-card tab needs both front and back images, and the temporary tab needs
     * its one image. Example: with state FAILED, only the front image set and tab
     * TAB_ID_CARD_REAL, the result is false.
     */
    public boolean isTabReady(TabType tab) {
        return idCardState == AuditState.SUCCESS
                || idCardState == AuditState.CHECKING
                || (tab == TabType.TAB_ID_CARD_REAL && (idCardRealImage != null && idCardBackImage != null))
                || (tab == TabType.TAB_ID_CARD_TEMPORARY && (idCardTemporaryImage != null));
    }

    /**
     * Ready when asset proof is approved or under review, or when at least one asset-proof image
     * is held; an empty or null map with state FAILED gives false.
     */
    public boolean isAssetProofReady() {
        return assetProofState == AuditState.SUCCESS
                || assetProofState == AuditState.CHECKING
                || (assetProofImages != null && assetProofImages.size() > 0);
    }

    /**
     * Only a SUCCESS card state allows submission; CHECKING does not. BROKER skips the asset-proof
     * check, so BROKER with card SUCCESS and asset proof FAILED returns true, while PE needs both
     * states to be SUCCESS.
     */
    public boolean canSubmit(ChannelSource channel_source) {
        return idCardState == AuditState.SUCCESS && (
                channel_source == ChannelSource.BROKER || assetProofState == AuditState.SUCCESS);
    }

    /**
     * Requests the audit status for the given source and applies it to idCardState and
     * assetProofState. Width and height pick the loading style, and the mask view, if given,
     * retries the same request on click.
     */
    public void loadStatus(final GarriraMaskView maskView, final PEComplianceFragment complianceFragment,final int width, final int height, final String source) {
        //正在加载中
        if (width <= 0 && height <= 0) {
            LoadingHelper.getInstance().show(complianceFragment.getActivity());
        } else {
            LoadingHelper.getInstance().showInnerProgress(complianceFragment.getActivity(), width, height);
        }

        LoadingOptions options = new LoadingOptions();
        options.setActivity(complianceFragment.getActivity());
        if (maskView != null) {
            // Clicking the mask reissues this whole call with the same arguments, so each retry
            // shows loading again and registers this listener again.
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View view, GarriraMaskView.MaskViewType type) {
                    loadStatus(maskView, complianceFragment, width, height, source);
                }
            });
            options.setMaskView(maskView);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The source string is the only request field; a JSONException here is only logged,
            // and the request goes out with whatever the object holds.
            jsonObject.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PEComplianceService.fetchComplianceStatus(UrlBuilder.buildParams(jsonObject.toString()), new ResponseCallback<PEComplianceStatusDataModel>(options) {
            @Override
            public void onMappSuccess(PEComplianceStatusDataModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            @Override
            public void onMappFailure(PEComplianceStatusDataModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            public void handleSuccess(PEComplianceStatusDataModel jsonModel, ResponseInfo info) {
                // Stored before the null check, so a null response clears earlier status data
                // while the audit states keep their previous values.
                statusData = jsonModel;
                if (statusData != null) {
                    // Entries are applied in order, so a later entry for the same media type
                    // overwrites an earlier one.
                    for (PEComplianceStatusDataModel.AuditStatusEntity model: statusData.auditStatus) {
                        applyAuditStatus(model);
                    }
                }
                // The fragment is notified even when the response was null.
                complianceFragment.onStatusLoaded();
            }

            @Override
            public void afterResponse() {
                // This is the only place in this call that dismisses the loading shown at its
                // start.
                LoadingHelper.getInstance().dismiss(complianceFragment.getActivity());
            }

            public void handleFailure(PEComplianceStatusDataModel jsonModel, ResponseInfo info) {
            }
        });
    }

    /**
     * Maps the server code to a state: Y gives SUCCESS, W gives CHECKING, and anything else, or a
     * null model, gives FAILED. The mediaType then picks which field receives the state; other
     * media types and null models leave both fields unchanged. Example: auditStatus W with
     * mediaType ASSET_PROOF sets assetProofState to CHECKING.
     */
    private void applyAuditStatus(PEComplianceStatusDataModel.AuditStatusEntity model) {
        AuditState state = AuditState.FAILED;

        if (model != null) {
            if (TextUtils.equals("Y", model.auditStatus)) {
                state = AuditState.SUCCESS;
            } else if (TextUtils.equals("W", model.auditStatus)) {
                state = AuditState.CHECKING;
            }
        }

        if (model != null && TextUtils.equals("ID_CARD", model.mediaType)) {
            idCardState = state;
        } else if (model != null && TextUtils.equals("ASSET_PROOF", model.mediaType)) {
            assetProofState = state;
        }
    }

    /**
     * Builds one JSON array of media entries from the chosen images and posts it as a string under
     * uploadResultGson. Card images are sent only for the given tab, and only when all of that
     * tab's images are present; asset-proof images are sent whatever the tab.
     */
    public void submitUpload(TabType type, ChannelSource source, final PEComplianceFragment complianceFragment) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();

            if (type == TabType.TAB_ID_CARD_REAL && idCardRealImage != null && idCardBackImage != null) {
                array.put(buildMediaJson("ID_CARD_FRONT", idCardRealImage, 0, source));
                // The back image is linked to the front by passing the front's id as the related
                // id; the front passes 0, which buildMediaJson treats as no relation.
                array.put(buildMediaJson("ID_CARD_BACK", idCardBackImage, idCardRealImage.id, source));
            } else if (type == TabType.TAB_ID_CARD_TEMPORARY && idCardTemporaryImage != null) {
                array.put(buildMediaJson("TEMP_ID_CARD", idCardTemporaryImage, 0, source));
            }
            if (assetProofImages != null && assetProofImages.size() > 0) {
                for (Map.Entry<String, ImageUploadDataModel> entry: assetProofImages.entrySet()) {
                    array.put(buildMediaJson("ASSET_PROOF", entry.getValue(), 0, source));
                }
            }
            // The array is sent serialized as a string inside the outer object, not as a nested
            // JSON array.
            jsonObject.put("uploadResultGson", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadingHelper.getInstance().show(complianceFragment.getActivity());
        PEComplianceService.submitComplianceUpload(UrlBuilder.buildParams(jsonObject.toString()), new ResponseCallback<PEComplianceUploadResultDataModel>(complianceFragment.getActivity()) {
            @Override
            public void onMappSuccess(PEComplianceUploadResultDataModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            @Override
            public void onMappFailure(PEComplianceUploadResultDataModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            public void handleSuccess(PEComplianceUploadResultDataModel jsonModel, ResponseInfo info) {
                // Only a response code of 00 counts as accepted; any other code leaves the
                // fragment untouched, apart from the loading being dismissed.
                if (jsonModel != null && TextUtils.equals("00", jsonModel.code)) {
                    complianceFragment.onUploadSuccess();
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(complianceFragment.getActivity());
            }

            public void handleFailure(PEComplianceUploadResultDataModel jsonModel, ResponseInfo info) {
            }
        });
    }

    /**
     * Builds one media entry. A dataId above 0 adds relatedMediaDataId, so 0 or below means
     * unlinked. Any exception, such as one from a null source or model, is logged, and the partly
     * filled object is returned.
     */
    private JSONObject buildMediaJson(String mediaType, ImageUploadDataModel uploadDataModel, int dataId, ChannelSource source) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", source.getSourceCode());
            jsonObject.put("mediaAccessAuth", "0");
            jsonObject.put("mediaCategory", "image");
            jsonObject.put("mediaType", mediaType);
            jsonObject.put("uploadResultCode", uploadDataModel.resultId);
            jsonObject.put("uploadResultCode", uploadDataModel.resultId);
            jsonObject.put("mediaDataId", uploadDataModel.id);
            jsonObject.put("mediaPath", uploadDataModel.filePath);
            jsonObject.put("mediaSize", uploadDataModel.filesize);
            if (dataId > 0) {
                jsonObject.put("relatedMediaDataId", dataId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Image slots, each with a display label and a key string; the three asset-proof slots share
     * one label, which mentions a limit of three images.
     */
    public static enum ImageCategory {
        ID_CARD_FRONT_SIDE("身份证正面", "id_card_front_side"),
        ID_CARD_BACK_SIDE("身份证反面", "id_card_back_side"),
        ID_CARD_TEMPORARY("临时身份证", "id_card_temporary"),
        ASSERT_PROOF1("资产/收入证明\n（最多三张）", "assert_proof_1"),
        ASSERT_PROOF2("资产/收入证明\n（最多三张）", "assert_proof_2"),
        ASSERT_PROOF3("资产/收入证明\n（最多三张）", "assert_proof_3");

        private String label;
        private String key;
        ImageCategory(String label, String key) {
            this.label = label;
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public String getKey() {
            return key;
        }
    }
    /**
     * Tabs of the ID-card page; index is the tab position that fromIndex looks up.
     */
    public static enum TabType {
        TAB_ID_CARD_REAL("二代身份证", 0),
        TAB_ID_CARD_TEMPORARY("临时身份证", 1);

        private String label;
        private int index;
        TabType(String label, int index) {
            this.label = label;
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear search over the values; any unmatched index, such as 5 or -1, falls back to
         * TAB_ID_CARD_REAL.
         */
        public static TabType fromIndex(int index) {
            for (TabType type: TabType.values()) {
                if (index == type.getIndex()) {
                    return type;
                }
            }
            return TAB_ID_CARD_REAL;
        }
    }

    /**
     * Audit outcome per media type; FAILED is also the default before any status is loaded and for
     * unknown server codes.
     */
    public static enum AuditState {
        SUCCESS,
        CHECKING,
        FAILED,
    }

    /**
     * Channel a submission comes from; its sourceCode is written as source in every media entry,
     * and BROKER relaxes canSubmit.
     */
    public static enum ChannelSource {
        PE("私募", "m-pe-web"),
        BROKER("券商", "m-broker-web");

        private String label;
        private String sourceCode;

        ChannelSource(String label, String sourceCode) {
            this.label = label;
            this.sourceCode = sourceCode;
        }

        public String getSourceCode() {
            return sourceCode;
        }
    }
}
