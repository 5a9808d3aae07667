/*
 * Second version of the e-account opening dialog, driven by a PABankAccountJsonModelV2 from the
 * "model" argument plus "channel" and "productCategory" strings. bindContent fills the title, an
 * optional promotion line, four tag rows and up to two buttons from the model. The light button
 * dismisses and reports the close to AccountRouter. The heavy button opens its entry's schema and
 * dismisses. isForceOpen hides the light button and makes back also jump to the main tag. All
 * analytics events use one fixed category.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModelV2;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.security.AccountRouter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class PABankEAccountOpenFragmentV2 extends ImitatedDialogFragment implements View.OnClickListener {
    private TextView promoteView;
    private TextView topTitle;
    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;
    private TextView tagView4;
    private PABankAccountJsonModelV2 model;
    private Button lightButton;
    private Button weightButton;
    private View divider;
    /**
     * channel and productCategory are only passed on to AccountRouter.handlePopupClosed.
     */
    private String channel;
    private String productCategory;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Style 2 is DialogFragment.STYLE_NO_FRAME, the same frameless style as the first version.
        setStyle(2, R.style.SupportBankDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.pa_bank_open_layout_v2, null);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // model stays null without arguments; bindContent and the back handler both check for
            // that.
            model = (PABankAccountJsonModelV2) bundle.getSerializable("model");
            channel = bundle.getString("channel");
            productCategory = bundle.getString("productCategory");
        }

        topTitle = (TextView) rootView.findViewById(R.id.top_title);
        promoteView = (TextView) rootView.findViewById(R.id.tip_info);
        divider = rootView.findViewById(R.id.line);

        // Width is the screen minus 30dp and height 8/29 of it; a 1080 px screen at density 3
        // gives 990 px wide and 990*8/29 = 273 px tall.
        int topImageWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(30.0F);
        int topImageHeight = topImageWidth * 8 / 29;
        topTitle.getLayoutParams().height = topImageHeight;
        topTitle.getLayoutParams().width = topImageWidth;

        tagView1 = (TextView) rootView.findViewById(R.id.tag1);
        tagView2 = (TextView) rootView.findViewById(R.id.tag2);
        tagView3 = (TextView) rootView.findViewById(R.id.tag3);
        tagView4 = (TextView) rootView.findViewById(R.id.tag4);

        lightButton = (Button) rootView.findViewById(R.id.btn_light);
        weightButton = (Button) rootView.findViewById(R.id.btn_weight);

        // Only the light button uses this onClick; the heavy button gets its own listener in
        // bindContent, depending on which entry it shows.
        lightButton.setOnClickListener(this);

        bindContent();
        EventTracker.trackPageShow(getCategory());

        return rootView;
    }

    private void bindContent() {
        if (model != null) {
            if (StringUtils.isNotEmpty(model.title)) {
                topTitle.setText(model.title);
            }

            if (StringUtils.isNotEmpty(model.promoteDesc)) {
                promoteView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The icon-font typeface is set on the whole view so the prefix glyph renders
                // before the promotion text.
                if (model.promoteFlag) {
                    promoteView.setTypeface(GlobalApp.iconFont);
                    FinanceUtils.appendColoredText(getActivity(), builder, getString(R.string.icon_cu) + "", R.color
                            .color_fe864a, 13);
                }
                FinanceUtils.appendColoredText(getActivity(), builder, model.promoteDesc, R.color.color_strong_1, 13);
                promoteView.setText(builder);
            }

            // With fewer than four tags, none are shown; extra tags beyond four are ignored, and a
            // null entry leaves its view unchanged.
            if (model.tags != null && model.tags.size() >= 4) {
                for (int i = 0; i < 4; i++) {
                    PABankAccountJsonModelV2.Tags tag = model.tags.get(i);
                    if (tag == null) {
                        continue;
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    FinanceUtils.appendColoredText(getActivity(), builder, tag.name + "", R.color.color_weak_3, 15);
                    FinanceUtils.appendColoredText(getActivity(), builder, tag.desc, R.color.color_common_1, 15);

                    // Loop index i selects which of the four tag views gets the text.
                    switch (i) {
                        case 0:
                            tagView1.setText(builder);
                            break;
                        case 1:
                            tagView2.setText(builder);
                            break;
                        case 2:
                            tagView3.setText(builder);
                            break;
                        case 3:
                            tagView4.setText(builder);
                            break;
                    }
                }
            }

            // With two or more entries, the first goes to the light button (unless isForceOpen)
            // and the second to the heavy one. With exactly one entry, it goes to the heavy button
            // and the light one stays as laid out.
            if (model.btns != null && model.btns.size() > 0) {
                if (model.btns.size() >= 2) {
                    if (model.btns.get(0) != null && !model.isForceOpen) {
                        lightButton.setText(model.btns.get(0).title);
                        lightButton.setVisibility(View.VISIBLE);
                    }

                    if (model.btns.get(1) != null) {
                        weightButton.setText(model.btns.get(1).title);
                        weightButton.setVisibility(View.VISIBLE);
                        weightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                trackClick("open");
                                // Reads the button list at click time, not when the listener was
                                // attached.
                                JumpRouter.open(getActivity(), model.btns.get(1).schema);
                                dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                } else {
                    if (model.btns.get(0) != null) {
                        weightButton.setText(model.btns.get(0).title);
                        weightButton.setVisibility(View.VISIBLE);
                        weightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                trackClick("open");
                                JumpRouter.open(getActivity(), model.btns.get(0).schema);
                                dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();

        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // In force mode back also jumps to the main tag; false is returned in every
                    // case, so normal back handling still runs.
                    if (model != null && model.isForceOpen) {
                        BackStackManager.handleBack(getActivity(), BackModel.ofTag(BackModel.naviMainTag));
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();

        // Dismisses, logs the close and tells AccountRouter which channel and product category the
        // popup was closed for.
        if (R.id.btn_light == id) {
            dismiss();
            trackClick("close");
            AccountRouter.handlePopupClosed(getActivity(), channel, productCategory);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void trackClick(String title) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", getCategory());
        map.put("title", title);
        EventTracker.trackEvent("category", "title", "", "", map);
    }

    private String getCategory() {
        // Fixed category shared by the page-show event and every click event of this dialog.
        return "LHBT0_PingAn_bank_popup";
    }
}
