/*
 * Adds an insurance tip below the contract tip on the product invest screen, built from a JSON
 * string in the loaded product's extra data. After the parent handles the data, onDataLoaded
 * parses insuranceLinkTip into a PlatformInsuranceLinkTipModel and inflates the tip view once into
 * addressContainer. It fills that view either with clickable link spans from LinkSpanUtils or, as
 * a fallback, with commonDesc minus the replaceLink text.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrira.android.insurance.R;
import com.garrira.android.util.GsonFactory;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.PlatformInsuranceLinkTipModel;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PlatformInsuranceProductInvestFragment extends ProductInvestFragment {

    View insuranceTipView;

    @Override
    protected void onDataLoaded(JsonModel entity) {
        super.onDataLoaded(entity);
        ProductInvestDetailJsonDataModel model = (ProductInvestDetailJsonDataModel) entity;
        // A missing step in the chain or an empty insuranceLinkTip leaves the screen as the parent
        // built it.
        if (model == null || model.product == null || model.product.extra == null || StringUtils.isEmpty(model.product.extra.insuranceLinkTip)) {
            return;
        }
        PlatformInsuranceLinkTipModel linkTipModel;
        String insuranceLinkTip = model.product.extra.insuranceLinkTip;
        // Malformed JSON is swallowed and nothing is added.
        try {
            Gson gson = GsonFactory.createGson();
            linkTipModel = !(gson instanceof Gson)
                    ? gson.fromJson(insuranceLinkTip, PlatformInsuranceLinkTipModel.class)
                    : NBSGsonInstrumentation.fromJson(gson, insuranceLinkTip, PlatformInsuranceLinkTipModel.class);
        } catch (Exception e) {
            return;
        }
        if (linkTipModel == null || StringUtils.isEmpty(linkTipModel.commonDesc)) {
            return;
        }

        // The view is inflated only on the first qualifying load and reused afterwards. It is
        // inserted just after tv_contract_tip; if that view is not a child, indexOfChild returns
        // -1 and the tip lands at index 0.
        if (insuranceTipView == null) {
            insuranceTipView = getLayoutInflater(null).inflate(R.layout.insurance_textview_platform_product_invest, (ViewGroup) addressContainer, false);
            TextView tvContractTip = (TextView) addressContainer.findViewById(R.id.tv_contract_tip);
            int indexOfChild = ((ViewGroup) addressContainer).indexOfChild(tvContractTip);
            ((ViewGroup) addressContainer).addView(insuranceTipView, indexOfChild + 1);
        }

        TextView insuranceLinkTipView = (TextView) insuranceTipView.findViewById(R.id.insurance_link_tip);

        // Fallback when there are no links or no placeholder. For example, commonDesc "See {x}
        // terms" with replaceLink "{x}" shows "See  terms", and an empty replaceLink leaves
        // commonDesc unchanged.
        if (linkTipModel.linkList == null || linkTipModel.linkList.size() == 0 || StringUtils.isEmpty(linkTipModel.replaceLink)) {
            // 兜底逻辑
            String replacedLinkTip = linkTipModel.commonDesc;
            if (StringUtils.isNotEmpty(linkTipModel.replaceLink)) {
                replacedLinkTip = replacedLinkTip.replace(linkTipModel.replaceLink, "");
            }

            insuranceLinkTipView.setText(replacedLinkTip);
        } else {
            final List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();

            for (PlatformInsuranceLinkTipModel.Link link : linkTipModel.linkList) {
                LinkSpanUtils.LinkItem linkItem = new LinkSpanUtils.LinkItem();
                linkItem.url = link.link;
                linkItem.name = link.name;
                links.add(linkItem);
            }

            // formatUrl tracks the name of the link at that index for this product and returns the
            // URL unchanged; links is final so the formatter can read it.
            SpannableStringBuilder spannableStringBuilder = LinkSpanUtils.buildLinkText(getActivity(), linkTipModel.commonDesc, links, linkTipModel.replaceLink, new LinkSpanUtils.LinkUrlFormatter() {
                @Override
                public String formatUrl(int index, String url) {
                    TrackingHelper.trackFinancialDetail(productId, links.get(index).name);
                    return url;
                }
            });

            // A null result from buildLinkText falls back to the same plain text as above.
            if (spannableStringBuilder == null) {
                // 兜底逻辑
                String replacedLinkTip = linkTipModel.commonDesc;
                if (StringUtils.isNotEmpty(linkTipModel.replaceLink)) {
                    replacedLinkTip = replacedLinkTip.replace(linkTipModel.replaceLink, "");
                }

                insuranceLinkTipView.setText(replacedLinkTip);
            } else {
                insuranceLinkTipView.setText(spannableStringBuilder);
                // LinkMovementMethod is needed for the link spans in the text to respond to taps.
                insuranceLinkTipView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
