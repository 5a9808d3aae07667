/*
 * Collects photos for a manual service application: identity document sides, a photo of the user
 * holding the document, and a bank account proof. It then submits their media ids. onCreate reads
 * the arguments and sorts the model's upload entries into three slots by type code. ensureUI binds
 * views only for the slots that exist and hands them to the base class. The base class records
 * finished uploads in uploadedImageIds and calls onUploadChanged, which copies the ids into fields
 * and enables the commit button. buildUploadJson merges those fields into the purpose JSON, and
 * submitUpload either applies directly or routes to the resetting screen.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.app.Activity;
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
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.GuideView;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.user.CommonContentModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceApplyModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ExampleViewFragment;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.user.util.IdDocumentType;
import com.garrira.android.v2.app.user.navigation.ManualServiceApi;
import com.garrira.android.v2.app.user.ui.fragment.UploadDocBaseFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Object type argument is passed to the base class unchanged. The class is its own click
 * listener for the three section titles and the commit button.
 */
public class ManualServiceUploadFragment extends UploadDocBaseFragment<Object> implements View.OnClickListener {
    /**
     * Created in onCreate and used for the apply request and for fetchCommonContent, which feeds
     * both the example list and the bank guide.
     */
    private ManualServiceApi uploadService;
    /**
     * Kept after ensureUI because showBankGuide anchors the bank card guide to it.
     */
    private ViewGroup rootView;

    // Views
    private CustomTextItem bankUploadTitle;
    /**
     * Each title is a CustomTextItem whose right text shows an icon glyph and, when the entry has
     * detail tips, the tip title; clicking it opens help for that section.
     */
    private CustomTextItem handUploadTitle;
    private CustomTextItem uploadTitle;
    private TextView bankUploadTip;
    private TextView handUploadTip;
    private TextView uploadTip;
    private TextView notificationTip;

    /**
     * Each zone is set VISIBLE by bindUploadItem only when its entry exists; nothing here hides
     * it.
     */
    private View idZone;
    private View handZone;
    private View bankZone;
    private Button commitButton;
    /**
     * Its image is chosen by the hand-held entry's type in bindUploadViews.
     */
    private ImageView exampleImage;
    /**
     * 银行卡填写指引
     */
    private FundGuiderView bankCardGuide;

    // Data
    private ManualServiceUploadModel uploadModel;
    /**
     * Filled by parseUploadInfos; when several entries share a group, the last one in the list is
     * kept.
     */
    private ManualServiceUploadModel.UploadInfosEntity idEntity;
    private ManualServiceUploadModel.UploadInfosEntity idInHandEntity;
    private ManualServiceUploadModel.UploadInfosEntity bankEntity;
    private String purposeJson;
    private String flowId;
    private String userName;
    /**
     * When this equals "1", hasBankEntity reports false, so the bank section is skipped
     * everywhere: binding, items, validation and JSON.
     */
    private String payUnionSuccess;

    /**
     * Written by onUploadChanged from uploadedImageIds and read by buildUploadJson, so a commit
     * sends the ids from the latest upload change.
     */
    private String idFrontMediaId;
    private String idBackMediaId;
    private String idInHandMediaId;
    private String passFrontMediaId;
    private String passBackMediaId;
    private String bankAccountMediaId;

    /**
     * The keys written here must match the ones read in onCreate. fromClass is reduced to its
     * simple name, and onCreate compares that name to decide how back navigation behaves.
     */
    public static Bundle createArguments(ManualServiceUploadModel uploadModel, String flowId, String purposeRestJson,String userName,String payJson, Class fromClass) {
        Bundle args = new Bundle();
        args.putSerializable("ManualServiceUploadModel", uploadModel);
        args.putString("flowId", flowId);
        args.putString("purposeJson", purposeRestJson);
        args.putString("userName", userName);
        args.putString("payUnionSuccess", payJson);
        args.putString("from", fromClass.getSimpleName());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uploadModel = (ManualServiceUploadModel) args.getSerializable("ManualServiceUploadModel");
            flowId = args.getString("flowId");
            purposeJson = args.getString("purposeJson");
            payUnionSuccess = args.getString("payUnionSuccess");
            userName = args.getString("userName");

            String from = args.getString("from");
            // Compares simple class names, so the check works on the string stored by
            // createArguments.
            if (ManualServiceModifyPhoneFragment.class.getSimpleName().equals(from)) {
                // When opened from the modify-phone screen, back is configured with the "BACK" tag
                // and a pop count of 2.
                setBackModel(BackModel.ofTag("BACK").setPopCount(2));
            }
            // Runs only when arguments exist; parseUploadInfos itself tolerates a null model or a
            // null upload list.
            parseUploadInfos(uploadModel);
        }
        // Created even without arguments, so click handlers never see a null service.
        uploadService = new ManualServiceApi();
    }

    private final boolean hasIdEntity() {
        return idEntity != null;
    }

    private final boolean hasIdInHandEntity() {
        return idInHandEntity != null;
    }

    /**
     * The bank slot counts only when a bank entry was parsed and the pay flag is not "1".
     */
    private final boolean hasBankEntity() {
        return bankEntity != null && !"1".equals(payUnionSuccess);
    }

    @Override
    protected int[] getImageSize(int coloumCount) {
        // Uses a fixed two-column layout and ignores coloumCount. Example: a 1080 px screen where
        // 45 dp is 135 px leaves 945; w = 472; height = 472 * 120 / 137 = 413.
        int avialbeWidth = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dip2pxRound(45.0F);
        int w = avialbeWidth / 2;
        return new int[]{w, w * 120 / 137};
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null container, inflate attaches the layout and returns the container itself,
        // so the later lookups search the whole container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_manual_service_upload, container);

        idZone = rootView.findViewById(R.id.id_zone);
        handZone = rootView.findViewById(R.id.hand_zone);
        bankZone = rootView.findViewById(R.id.bank_zone);

        uploadTitle = (CustomTextItem) rootView.findViewById(R.id.upload_title);
        // The right text shows an icon glyph, so it needs the app's icon font.
        uploadTitle.getRightTextView().setTypeface(GlobalApp.iconFont);      // 设置图标
        // The listener is set here unconditionally; bindUploadItem sets it again when the entry
        // has detail tips.
        uploadTitle.setOnClickListener(this);
        handUploadTitle = (CustomTextItem) rootView.findViewById(R.id.hand_upload_title);
        handUploadTitle.getRightTextView().setTypeface(GlobalApp.iconFont);
        handUploadTitle.setOnClickListener(this);
        bankUploadTitle = (CustomTextItem) rootView.findViewById(R.id.bank_upload_title);
        bankUploadTitle.getRightTextView().setTypeface(GlobalApp.iconFont);
        bankUploadTitle.setOnClickListener(this);
        uploadTip = (TextView) rootView.findViewById(R.id.upload_tip);
        handUploadTip = (TextView) rootView.findViewById(R.id.hand_upload_tip);
        bankUploadTip = (TextView) rootView.findViewById(R.id.bank_upload_tip);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        notificationTip = (TextView) rootView.findViewById(R.id.notification_tip);
        exampleImage = (ImageView) rootView.findViewById(R.id.image_example);

        // Must run after the title, tip and example views above are assigned, because
        // bindUploadViews and bindUploadItem write into them.
        bindUploadViews(rootView);
        // titleView is supplied by the base class.
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("提交材料");

        // Called last so the guide targets the uploadTip view that was just found.
        showUploadGuide();
    }

    private void showUploadGuide() {
        // Posted with a 100 ms delay on uploadTip's queue, so the guide is built after this method
        // returns and the views are attached.
        uploadTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses any guide still showing under this key and clears its shown state
                // before building a new one for uploadTip.
                GuideManager.getInstance().dismiss("upload_guide_key");
                GuideManager.getInstance().clearShown("upload_guide_key", false);
                GuideManager.GuideParams mGuideParams = new GuideManager.GuideBuilder(getActivity(), getView(),
                        "upload_guide_key", R.drawable.upload_guide)
                        .setTarget(uploadTip)
                        .setOffsetY(1)
                        .setOffset(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(15.0F))
                        .setOffsetX(DensityUtil.dip2pxRound(5.0F))
                        .setDismissOnOutside(false)
                        .setDismissOnTouch(false)
                        .setGravity(GuideView.TipPosition.BELOW).
                                setDismissListener(new GuideView.InsideTouchListener() {


                                    // Outside taps and general touches are set not to dismiss, so
                                    // only a touch inside the guide closes it.
                                    @Override
                                    public void onInsideTouch(boolean bInside) {
                                        if(bInside) {
                                            GuideManager.getInstance().dismiss("upload_guide_key");
                                        }
                                    }
                                })

                        .build();
                GuideManager.getInstance().show(mGuideParams);

            }
        }, 100L);
    }

    /**
     * Sorts entries into three groups by type prefix: ID00–ID03, IDINHAND00–IDINHAND03 and
     * BANKAC01–BANKAC04. Any other type is ignored, and a later entry in the same group replaces
     * an earlier one.
     */
    private void parseUploadInfos(ManualServiceUploadModel uploadModel) {
        if (uploadModel != null && uploadModel.uploadInfos != null) {
            int len = uploadModel.uploadInfos.size();
            for (int i = 0; i < len; ++i) {
                ManualServiceUploadModel.UploadInfosEntity entity = uploadModel.uploadInfos.get(i);
                if ("ID00".equals(entity.type)
                        || "ID01".equals(entity.type)
                        || "ID02".equals(entity.type)
                        || "ID03".equals(entity.type)) {
                    idEntity = entity;
                } else if ("IDINHAND00".equals(entity.type)
                        || "IDINHAND01".equals(entity.type)
                        || "IDINHAND02".equals(entity.type)
                        || "IDINHAND03".equals(entity.type)) {
                    idInHandEntity = entity;
                } else if ("BANKAC01".equals(entity.type)
                        || "BANKAC02".equals(entity.type)
                        || "BANKAC03".equals(entity.type)
                        || "BANKAC04".equals(entity.type)) {
                    bankEntity = entity;
                }
            }
        }
    }

    /**
     * Fills one section from its entry. A null entry leaves the section untouched, and a null tip
     * list leaves the tip view as it was.
     */
    private void bindUploadItem(CustomTextItem uploadTitle,
                    TextView uploadTip,
                    View container,
                    ManualServiceUploadModel.UploadInfosEntity entity) {
        if (entity != null) {
            uploadTitle.setTitle(entity.title);
            if (entity.detailTips != null) {
                // Right text is the string resource, a space, then the detail tip title.
                uploadTitle.setRightText(getString(R.string.search_edit_in) + " " + entity.detailTips.title);
                uploadTitle.setOnClickListener(this);
            }
            if (entity.uploadTips != null) {
                StringBuilder builder = new StringBuilder();
                final int len = entity.uploadTips.size();
                // Joins the tips with newlines; for example, ["a", "b"] becomes "a\nb". An empty
                // list produces nothing and the tip view is hidden.
                for (int i = 0; i < len; ++i) {
                    if (i > 0) {
                        builder.append("\n");
                    }
                    builder.append(entity.uploadTips.get(i));
                }
                if (builder.length() > 0) {
                    uploadTip.setText(builder);
                    uploadTip.setVisibility(View.VISIBLE);
                } else {
                    uploadTip.setVisibility(View.GONE);
                }
            }
            // The zone is shown whenever the entry exists, even without tips.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the list of upload views in the order ID, hand-held, bank, adding only the sections
     * that exist. firstIdInHandIndex is the hand-held view's position in that list, or -1 when
     * absent; with no ID entry it becomes 0.
     */
    private void bindUploadViews(View parent) {
        List<UploadImageView> uploadImageViews = new ArrayList<>();
        int firstIdInHandIndex = -1;
        if (hasIdEntity()) {
            uploadImageViews.add((UploadImageView) parent.findViewById(R.id.upload_image_view1));
            bindUploadItem(uploadTitle, uploadTip, idZone, idEntity);
        }
        if (hasIdInHandEntity()) {
            firstIdInHandIndex = uploadImageViews.size();
            uploadImageViews.add((UploadImageView) parent.findViewById(R.id.upload_image_view2));
            bindUploadItem(handUploadTitle, handUploadTip, handZone, idInHandEntity);
            // The example picture follows the hand-held type; a type outside these three leaves
            // the image as it was.
            if ("IDINHAND00".equals(idInHandEntity.type)) {
                exampleImage.setImageResource(R.drawable.upload_example_cm);
            } else if ("IDINHAND01".equals(idInHandEntity.type)
                    || "IDINHAND02".equals(idInHandEntity.type)) {
                exampleImage.setImageResource(R.drawable.upload_example_hk_mc);
            } else if ("IDINHAND03".equals(idInHandEntity.type)) {
                exampleImage.setImageResource(R.drawable.upload_example_tw);
            }
        }
        if (hasBankEntity()) {
            uploadImageViews.add((UploadImageView) parent.findViewById(R.id.upload_image_view3));
            bindUploadItem(bankUploadTitle, bankUploadTip, bankZone, bankEntity);
        }

        initUploadImageViews(uploadImageViews, firstIdInHandIndex);
    }

    @Override
    protected List<UploadImageView.ImageItem> getUploadItems(int index) {
        List<UploadImageView.ImageItem> items = new ArrayList<>();
        if (index == 0) {
            // ID
            List<String> labels = new ArrayList<>();
            if (hasIdEntity()) {
                // ID00 gives two items (front, back); ID01, ID02 and ID03 each give four (permit
                // front and back, passport-side front and back).
                if ("ID00".equals(idEntity.type)) {
                    labels.add(IdDocumentType.ID_FRONT.getLabel());
                    labels.add(IdDocumentType.ID_BACK.getLabel());
                } else if ("ID01".equals(idEntity.type)
                        || "ID02".equals(idEntity.type)) {
                    labels.add(IdDocumentType.HK_MC_PERMIT_FRONT.getLabel());
                    labels.add(IdDocumentType.HK_MC_PERMIT_BACK.getLabel());
                    labels.add(IdDocumentType.PASSPORT_ID_FRONT.getLabel());
                    labels.add(IdDocumentType.ID_BACK_NO_PASSPORT.getLabel());
                } else if ("ID03".equals(idEntity.type)) {
                    labels.add(IdDocumentType.TW_PERMIT_FRONT.getLabel());
                    labels.add(IdDocumentType.TW_PERMIT_BACK.getLabel());
                    labels.add(IdDocumentType.PASSPORT_ID_FRONT.getLabel());
                    labels.add(IdDocumentType.ID_BACK_NO_PASSPORT.getLabel());
                }
            }
            // An unrecognised ID type leaves labels empty, so no items are produced.
            for (int i = 0, len = labels.size(); i < len; ++i) {
                UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                item.text = labels.get(i);
                item.index = IdDocumentType.fromLabel(item.text);
                items.add(item);
            }
        } else if (index == 1) {
            // IdInHand
            if (hasIdInHandEntity()) {
                String label;
                if ("IDINHAND00".equals(idInHandEntity.type)) {
                    label = IdDocumentType.HOLD_ID.getLabel();
                    UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                    item.text = label;
                    item.index = IdDocumentType.fromLabel(label);
                    items.add(item);
                } else if ("IDINHAND01".equals(idInHandEntity.type)
                        || "IDINHAND02".equals(idInHandEntity.type)) {
                    label = IdDocumentType.HOLD_HK_MC_PERMIT.getLabel();
                    UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                    item.text = label;
                    item.index = IdDocumentType.fromLabel(label);
                    items.add(item);
                } else if ("IDINHAND03".equals(idInHandEntity.type)) {
                    label = IdDocumentType.HOLD_TW_PERMIT.getLabel();
                    UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                    item.text = label;
                    item.index = IdDocumentType.fromLabel(label);
                    items.add(item);
                }
            }
        } else if (index == 2) {
            if (hasBankEntity()) {
                // Bank
                String label = IdDocumentType.BANK_INFO.getLabel();
                UploadImageView.ImageItem item = new UploadImageView.ImageItem();
                item.text = label;
                item.index = IdDocumentType.fromLabel(label);
                items.add(item);
            }

        }
        return items;
    }

    @Override
    protected void onUploadChanged() {
        // A null map means nothing has been uploaded, so the button stays disabled.
        if (uploadedImageIds != null) {
            boolean enabled = true;
            if (hasIdEntity()) {
                // ID00 needs both front and back.
                if ("ID00".equals(idEntity.type)) {
                    idFrontMediaId = uploadedImageIds.get(IdDocumentType.ID_FRONT.getCode());
                    idBackMediaId = uploadedImageIds.get(IdDocumentType.ID_BACK.getCode());

                    if (StringUtils.isEmpty(idFrontMediaId) || StringUtils.isEmpty(idBackMediaId)) {
                        enabled = false;
                    }
                } else if ("ID01".equals(idEntity.type)
                        || "ID02".equals(idEntity.type)) {
                    idFrontMediaId = uploadedImageIds.get(IdDocumentType.HK_MC_PERMIT_FRONT.getCode());
                    idBackMediaId = uploadedImageIds.get(IdDocumentType.HK_MC_PERMIT_BACK.getCode());
                    passFrontMediaId = uploadedImageIds.get(IdDocumentType.PASSPORT_ID_FRONT.getCode());
                    passBackMediaId = uploadedImageIds.get(IdDocumentType.ID_BACK_NO_PASSPORT.getCode());

                    // ID01 and ID02 need the permit front, permit back and passport front; the
                    // fourth image is optional.
                    if (StringUtils.isEmpty(idFrontMediaId)
                            || StringUtils.isEmpty(idBackMediaId)
                            || StringUtils.isEmpty(passFrontMediaId)) {
                        enabled = false;
                    }
                } else if ("ID03".equals(idEntity.type)) {
                    idFrontMediaId = uploadedImageIds.get(IdDocumentType.TW_PERMIT_FRONT.getCode());
                    idBackMediaId = uploadedImageIds.get(IdDocumentType.TW_PERMIT_BACK.getCode());
                    passFrontMediaId = uploadedImageIds.get(IdDocumentType.PASSPORT_ID_FRONT.getCode());
                    passBackMediaId = uploadedImageIds.get(IdDocumentType.ID_BACK_NO_PASSPORT.getCode());

                    // ID03 needs only the permit front and the passport front. Example: those two
                    // uploaded with both backs missing still leaves enabled true.
                    if (StringUtils.isEmpty(idFrontMediaId) || StringUtils.isEmpty(passFrontMediaId)) {
                        enabled = false;
                    }
                }
            }

            if (hasIdInHandEntity()) {
                if ("IDINHAND00".equals(idInHandEntity.type)) {
                    idInHandMediaId = uploadedImageIds.get(IdDocumentType.HOLD_ID.getCode());
                } else if ("IDINHAND01".equals(idInHandEntity.type)
                        || "IDINHAND02".equals(idInHandEntity.type)) {
                    idInHandMediaId = uploadedImageIds.get(IdDocumentType.HOLD_HK_MC_PERMIT.getCode());
                } else if ("IDINHAND03".equals(idInHandEntity.type)) {
                    idInHandMediaId = uploadedImageIds.get(IdDocumentType.HOLD_TW_PERMIT.getCode());
                }
                // With an unrecognised hand-held type the field keeps its earlier value, null at
                // first, which disables the button.
                if (StringUtils.isEmpty(idInHandMediaId)) {
                    enabled = false;
                }
            }

            if (hasBankEntity()) {
                bankAccountMediaId = uploadedImageIds.get(IdDocumentType.BANK_INFO.getCode());
                if (StringUtils.isEmpty(bankAccountMediaId)) {
                    enabled = false;
                }
            }
            // Enabled only when every required id of every present section passed its check.
            commitButton.setEnabled(enabled);
        } else {
            commitButton.setEnabled(false);
        }
    }

    /**
     * Starts from the purpose JSON so its keys are kept, then overwrites or adds the upload keys.
     * Returns an empty string when the map is null or parsing or putting throws.
     */
    private String buildUploadJson() {
        String jsonData = "";
        try {
            if (uploadedImageIds != null) {
                JSONObject json;
                if (StringUtils.isNotEmpty(purposeJson)) {
                    json = new JSONObject(purposeJson);
                } else {
                    json = new JSONObject();
                }
                json.put("flowId", flowId);          // The initial flow id.
                // The flow id from checkStatus, when non-empty, replaces the one passed in the
                // arguments.
                if (uploadModel.checkStatus != null && StringUtils.isNotEmpty(uploadModel.checkStatus.flowId)) {
                    json.put("flowId", uploadModel.checkStatus.flowId);
                }
                json.put("userName", userName);
                if (hasIdEntity()) {
                    if ("ID00".equals(idEntity.type)) {
                        // JSONObject.put with a null value removes the key, so optional ids that
                        // were never uploaded are left out of the JSON.
                        json.put("idFrontPicMediaId", idFrontMediaId);
                        json.put("idBackPicMediaId", idBackMediaId);
                    } else if ("ID01".equals(idEntity.type)
                            || "ID02".equals(idEntity.type)) {
                        json.put("idFrontPicMediaId", idFrontMediaId);
                        json.put("idBackPicMediaId", idBackMediaId);
                        json.put("passFrontPicMediaId", passFrontMediaId);
                        json.put("passBackPicMediaId", passBackMediaId);
                    } else if ("ID03".equals(idEntity.type)) {
                        json.put("idFrontPicMediaId", idFrontMediaId);
                        json.put("idBackPicMediaId", idBackMediaId);
                        json.put("passFrontPicMediaId", passFrontMediaId);
                        json.put("passBackPicMediaId", passBackMediaId);
                    }
                }
                if (hasIdInHandEntity()) {
                    json.put("idInHandPicMediaId", idInHandMediaId);
                }
                if (hasBankEntity()) {
                    json.put("bankAccountPicMediaId", bankAccountMediaId);
                }
                jsonData = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * The JSON is built first because both branches need it.
     */
    private void submitUpload() {
        String mediaJson = buildUploadJson();

        // Reads checkStatus without a null check.
        if (!uploadModel.checkStatus.needNewLoginPwd && !uploadModel.checkStatus.needSeqQuestion) {
            // Applies directly when neither a new login password nor a security question is
            // needed; a failed result is ignored here.
            uploadService.applyService(mediaJson, new ManualServiceApi.ResultCallback<ManualServiceApplyModel, Activity>() {
                @Override
                public void notifyResult(ManualServiceApplyModel model, boolean success) {
                    if (success) {
                        // On success, opens the success screen with the returned title and tips.
                        JumpRouter.with(ManualServiceUploadFragment.this.getActivity())
                                .setArguments(ManualServiceSuccessFragment.createArguments(model.title, model.successTips))
                                .jump(ManualServiceSuccessFragment.class);
                    }
                }

                // Gives the request callback the host activity of this fragment.
                @Override
                public Activity getActivity() {
                    return ManualServiceUploadFragment.this.getActivity();
                }
            });
        } else {
            // Otherwise the model and the built JSON go to the resetting screen, which continues
            // the flow there.
            JumpRouter.with(getActivity())
                    .setArguments(ManualServiceResettingFragment.createArguments(uploadModel, mediaJson))
                    .jump(ManualServiceResettingFragment.class);
        }
    }

    @Override
    protected List<ExampleViewFragment.ExampleItem> buildExamples(List data, String extra) {
        // Returns null; examples are built from fetched content in loadExamples instead.
        return null;
    }

    /**
     * Fetches common content for the tip type and turns each ID example into an item with its URL,
     * title and content as a single note.
     */
    private void loadExamples(String type) {
        uploadService.fetchCommonContent(type, new ManualServiceApi.ResultCallback<CommonContentModel, Activity>() {
            @Override
            public void notifyResult(CommonContentModel commonContentModel, boolean success) {
                if (success) {
                    List<ExampleViewFragment.ExampleItem> items = new ArrayList<ExampleViewFragment.ExampleItem>();
                    // The list is shown only when at least one example came back; a failure or an
                    // empty list shows nothing.
                    if (commonContentModel.idExamples != null && commonContentModel.idExamples.size() > 0) {
                        for (CommonContentModel.IdExamplesEntity idExample : commonContentModel.idExamples) {
                            ExampleViewFragment.ExampleItem item = new ExampleViewFragment.ExampleItem();
                            item.imageUrl = idExample.url;
                            item.label = idExample.title;
                            item.notes = new String[]{idExample.content};
                            items.add(item);
                        }
                        ManualServiceUploadFragment.this.showExampleList(items);
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return ManualServiceUploadFragment.this.getActivity();
            }
        });
    }

    /**
     * 显示银行卡操作指引
     */
    private void showBankGuide() {
        // Needs a bank entry with a detail tip type, since that type selects the content to fetch.
        if (bankEntity != null && bankEntity.detailTips != null && bankEntity.detailTips.type != null) {
            uploadService.fetchCommonContent(bankEntity.detailTips.type,
                    new ManualServiceApi.ResultCallback<CommonContentModel, Activity>() {
                @Override
                public void notifyResult(CommonContentModel commonContentModel, boolean success) {
                    if (success) {
                        // Dismisses a guide still on screen before a new one is created, so two
                        // never overlap.
                        if (bankCardGuide != null && bankCardGuide.dismiss()) {
                            bankCardGuide = null;
                        }
                        bankCardGuide = new FundGuiderView();
                        // The new guide is shown over rootView with the fetched bank card title
                        // and tips.
                        bankCardGuide.showFromList(ManualServiceUploadFragment.this, rootView, commonContentModel.bankcardExplain.title,
                                commonContentModel.bankcardExplain.tips, "0", null);
                    }
                }

                @Override
                public Activity getActivity() {
                    return ManualServiceUploadFragment.this.getActivity();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Commit tracks an event and then submits; the button is enabled only by onUploadChanged.
        if (id == R.id.btn_commit) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("category", "manual_mode_upload_picture");
            payload.put("title", "submit");
            // The payload carries the category and title values that identify this submit event.
            EventTracker.trackEvent("category", "title", null, null, payload);
            submitUpload();
        } else if (id == R.id.upload_title) {
            // The ID title opens examples only when the ID entry has detail tips.
            if (idEntity != null && idEntity.detailTips != null) {
                loadExamples(idEntity.detailTips.type);
            }
        } else if (id != R.id.hand_upload_title && id == R.id.bank_upload_title) {
            showBankGuide();
        }
    }

    @Override
    public  boolean onKeyBack(boolean fromActivityBack) {
        boolean handled = false;
        // The first back press closes the bank guide if its dismiss reports true; otherwise the
        // base class handles back.
        if (bankCardGuide != null && bankCardGuide.dismiss()) {
            bankCardGuide = null;
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyBack(fromActivityBack);
        }
        return handled;
    }

    @Override
    public String getScreenName() {
        // Matches the category used in the submit tracking event.
        return "manual_mode_upload_picture";
    }
}
