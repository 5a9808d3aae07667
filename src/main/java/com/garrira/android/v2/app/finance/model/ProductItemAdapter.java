/*
 * Draws one financial product row in a list. createView inflates the row layout, or reuses a
 * recycled view whose tag is a ViewHolder, and then calls bind on every call. bind fills the name,
 * credit line, recommendation text, tags, rate, subtitle, progress bar, bottom note and status
 * badge from the ProductItem, then records an impression. Two steps depend on order: bindPrice
 * reads the tag container's child count, so bindTags runs first, and bindStatusBadge reads
 * reduceLayout visibility, so bindReduceTag runs before it. Row clicks and tag clicks go to the
 * callback held by the item's listContext.
 */
package com.garrira.android.v2.app.finance.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.finance.callback.ViewDataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.CircleTextView;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.ui.widget.RoundProgressView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a single ProductItem as a list entry; getData, getProductItem and getModel all return that
 * same model.
 */
public class ProductItemAdapter implements ViewItem {

    /**
     * Public and read again inside the click listeners at click time, so replacing it changes what
     * a later click reports.
     */
    public ProductItem model;

    @Override
    public Object getData() {
        return getModel();
    }

    public ProductItemAdapter(ProductItem model) {
        this.model = model;
    }

    public ProductItem getProductItem() {
        return getModel();
    }

    public ProductItem getModel() {
        return model;
    }

    @Override
    public int getType() {
        // Fixed type code, the same for every instance of this class.
        return 12;
    }

    public int getLayoutId() {
        return R.layout.finance_product_item;
    }

    @Override
    public View createView(View view, LayoutInflater inflater, final int position) {
        // A recycled view is reused only if its tag is exactly a ViewHolder; a null view, a
        // missing tag or another tag class leads to a fresh inflate.
        if (view == null || view.getTag() == null || view.getTag().getClass() != ViewHolder.class) {
            // Inflating with a null root means the XML root's layout params are not applied here.
            view = inflater.inflate(getLayoutId(), null);
            final ViewHolder holder = new ViewHolder();
            holder.dividerTop = (FinanceListDivider) view.findViewById(R.id.divider_info_top);
            holder.dividerBottom = (FinanceListDivider) view.findViewById(R.id.divider_info_bottom);
            holder.nameLayout = view.findViewById(R.id.product_layout_name);
            holder.name = (TextView) view.findViewById(R.id.product_name);
            holder.creditIcon = (TextView) view.findViewById(R.id.product_credit_icon);
            holder.creditContent = (TextView) view.findViewById(R.id.product_credit_content);
            holder.rcmdReason = (TextView) view.findViewById(R.id.product_rcmd_reason);
            holder.tagContainer = (TagLayout) view.findViewById(R.id.product_tag_container);
            holder.profit = (TextView) view.findViewById(R.id.product_rofit);
            holder.profitDesc = (TextView) view.findViewById(R.id.product_rofit_descripton);
            holder.circleText = (CircleTextView) view.findViewById(R.id.circleTextView);
            holder.minAmount = (TextView) view.findViewById(R.id.product_min_amount);
            holder.durationDesc = (TextView) view.findViewById(R.id.product_duration_or_description);
            holder.durationTag = (TextView) view.findViewById(R.id.product_duration_tag);
            holder.progressLayout = view.findViewById(R.id.product_layout_progress);
            holder.progress = (RoundProgressView) view.findViewById(R.id.product_progress);
            holder.progressValue = (TextView) view.findViewById(R.id.product_progress_value);
            // The credit icon glyphs set in bind are characters of this icon font, so it is
            // applied once when the view is created.
            holder.creditIcon.setTypeface(GlobalApp.iconFont);
            holder.reduceLayout = (LinearLayout) view.findViewById(R.id.reduct_layout);
            holder.reduceText = (TextView) view.findViewById(R.id.reduceText);
            view.setTag(holder);
        }
        bind(model, (ViewHolder) view.getTag(), inflater.getContext());
        // The listener is replaced on every call so that it captures the current position of a
        // reused view.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When isDianjinDone is set, the click is dropped and no callback is made.
                if (model.isDianjinDone) {
                    return;
                }
                // Both listContext and its callback may be null; in that case the click does
                // nothing.
                if (model.listContext != null && model.listContext.getCallback() != null) {
                    model.listContext.getCallback().onProductClick(model.productInfo, null, false, position);
                }
            }
        });
        return view;
    }

    /**
     * Builds tags in a fixed order: the product property tags, then a promotion tag with a fixed
     * label, then a selected and outlined discount tag, then a highlighted icon-font star tag.
     * Null properties and properties whose name and desc are both empty are skipped. For example,
     * two properties where one has both fields empty, plus a discount text, give two tags.
     */
    protected void bindTags(ProductItem model, TagLayout layout, int tagGravity) {
        int tagSize = model.productInfo.productPropDtoList == null ? 0 : model.productInfo.productPropDtoList
                .size();
        List<TagItem> tagList = null;
        if (tagSize > 0) {
            tagList = new ArrayList<TagItem>();
            for (ProductInfo.TagInfo tagInfo : model.productInfo.productPropDtoList) {
                if (tagInfo != null && (StringUtils.isNotEmpty(tagInfo.name) || StringUtils.isNotEmpty(tagInfo.desc))) {
                    tagList.add(new TagItem(tagInfo.name, tagInfo.desc));
                }
            }
        }

        if (StringUtils.isNotEmpty(model.productInfo.extPromotionDisplay)) {
            if (tagList == null) {
                tagList = new ArrayList<TagItem>();
            }
            tagList.add(new TagItem("促", model.productInfo.extPromotionDisplay));
        }

        if (StringUtils.isNotEmpty(model.productInfo.discountTagDisplay)) {
            if (tagList == null) {
                tagList = new ArrayList<TagItem>();
            }
            tagList.add(new TagItem(model.productInfo.discountTagDisplay, null).setSelected(true).setOutlined(true));
        }

        if (StringUtils.isNotEmpty(model.productInfo.extRiskLevelStarCountDisplay)) {
            if (tagList == null) {
                tagList = new ArrayList<TagItem>();
            }
            tagList.add(new TagItem(layout.getResources().getString(R.string.star), model.productInfo.extRiskLevelStarCountDisplay).setHighlighted(true).setIconFont(true));
        }

        // Old tag views are removed first so a recycled row never shows the previous item's tags.
        layout.removeAllViews();
        if (tagList == null || tagList.size() == 0) {
            layout.setTagProvider(null);
            // INVISIBLE rather than GONE keeps the container's space in the layout when there are
            // no tags.
            ViewUtils.setVisibilityIfChanged(layout, View.INVISIBLE);
        } else {
            layout.setTagProvider(new TagAdapter(tagList));
            ViewUtils.setVisibilityIfChanged(layout, View.VISIBLE);
            // A gravity of 0 leaves the layout's current gravity; bind always passes 0.
            if (tagGravity != 0) {
                layout.setGravity(tagGravity);
            }

            layout.setOnTagClicker(new TagLayout.TagClicker() {

                @Override
                public void onTagClick(ViewGroup parent, View tag, Object tagObject) {
                    // Tag clicks are forwarded only when the callback is a ViewDataCallback,
                    // always with the value 1.
                    if (model.listContext != null && model.listContext.getCallback() instanceof ViewDataCallback) {
                        ((ViewDataCallback) model.listContext.getCallback()).onItemClick(tag, 1);
                    }
                }
            });
        }
    }

    protected void bindPrice(ProductItem model, ViewHolder holder, boolean hasName) {
        // Margins are kept in dp here and converted to pixels only when they are written.
        float topMargin = 3f;
        float bottomMargin = 2f;

        TextView textView = holder.profit;
        textView.setTextSize(18f);

        String rateText = model.rateDisplay;
        // Example "8.5%": percentIndex 3 and no '~', so the text is 32 with the '%' at 16. Example
        // "5%~7%": '%' at 1 and at 4, the second found by searching from the '~' at 2, so the text
        // is 24 with both '%' at 12.
        int percentIndex = StringUtils.isEmpty(rateText) ? -1 : rateText.indexOf("%");
        if (percentIndex == -1) {
            textView.setText(rateText);
            // Text with no '%' is shown at 18, unless a transfer price display is present, in
            // which case it is 32 with zero margins.
            if (model.productInfo != null && StringUtils.isNotEmpty(model.productInfo.extTransferPriceDisplay)) {
                textView.setTextSize(32f);
                topMargin = 0f;
                bottomMargin = 0f;
            }
        } else {
            rateText = rateText.trim();
            // The index is found again after trim, because leading spaces would shift the first
            // result.
            percentIndex = rateText.indexOf("%");
            int tildeIndex = rateText.indexOf('~');
            SpanBuilder builder = new SpanBuilder(rateText);
            if (tildeIndex == -1) {
                textView.setTextSize(32f);
                builder.absoluteSize(percentIndex, percentIndex + 1, 16, true);
                topMargin = 0f;
            } else {
                topMargin = 1f;
                textView.setTextSize(24f);
                builder.absoluteSize(percentIndex, percentIndex + 1, 12, true);
                int percentIndex2 = rateText.indexOf('%', tildeIndex);
                if (percentIndex2 != -1) {
                    builder.absoluteSize(percentIndex2, percentIndex2 + 1, 12, true);
                }
            }

            builder.into(textView);
            bottomMargin = 0f;
        }

        // Example: percent text with no '~' gives top 0 and bottom 0; with no tags top becomes -5;
        // with the name area hidden it becomes -13 and bottom becomes 5.
        if (textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            int tagCount = holder.tagContainer.getChildCount();
            if (tagCount == 0) {
                topMargin -= 5;
            }
            if (hasName) {
                bottomMargin += 5;
                topMargin -= 8;
            }
            // A zero is skipped only when the current margin is already zero, so a nonzero margin
            // left on a recycled row is still reset.
            if (topMargin != 0 || params.topMargin != 0) {
                params.topMargin = DensityUtil.toPixels(topMargin);
            }
            if (bottomMargin != 0 || params.bottomMargin != 0) {
                params.bottomMargin = DensityUtil.toPixels(bottomMargin);
            }
        }

        // DONE status is grey and any other status, including null, is orange.
        if ("DONE".equalsIgnoreCase(model.status)) {
            setTextColorIfChanged(textView, 0xFF9DACB6); // "#9DACB6"
        } else {
            setTextColorIfChanged(textView, 0xFFFF6600); // "#FF6600"
        }
        holder.profitDesc.setText(model.productInfo.interestRateDesc);

    }

    protected void bindSubtitle(ProductItem model, ViewHolder holder) {
        String amountText = model.amountText;
        // The amount is styled only when it starts with a digit; the index then becomes the end of
        // that leading number.
        int amountTextIndex = StringUtils.isEmpty(amountText) ? -1 : indexOfDigit(amountText, 0, amountText.length());
        if (amountTextIndex == 0) {
            amountTextIndex = indexOfNumberEnd(amountText, 0, amountText.length());
        } else {
            amountTextIndex = -1;
        }

        if (amountText != null && model.productInfo != null && StringUtils.isNotEmpty(model.productInfo.extTransferPriceDisplay)) {
            amountTextIndex = 0;
        }

        if (amountTextIndex >= 0) {
            SpanBuilder builder = new SpanBuilder(amountText);
            // Styles the text from amountTextIndex to its end at size 10 in grey. Example
            // "1,000元起": the number ends at 5, so only "元起" is small and grey.
            builder.absoluteSize(amountTextIndex, amountText.length(), 10, true).foregroundColor(amountTextIndex, amountText.length(), 0xFF9DACB6)
                    .into(holder.minAmount);
        } else {
            // When the number runs to the end of the text, indexOfNumberEnd gives -1 and this
            // branch runs. Text containing any digit, or null, is shown plain; text with no digit
            // at all is styled entirely small and grey.
            int index = amountText == null ? -1 : indexOfDigit(amountText, 0, amountText.length());
            if (index != -1 || amountText == null) {
                holder.minAmount.setText(amountText);
            } else {
                SpanBuilder builder = new SpanBuilder(amountText);
                builder.absoluteSize(0, amountText.length(), 10, true).foregroundColor(0, amountText.length(), 0xFF9DACB6)
                        .into(holder.minAmount);
            }
        }

        // durationOrDescription
        String durationText = model.isSpecial ? model.nameDisplay : model.investPeriod;
        // Special items show nameDisplay unstyled; otherwise the numbers inside investPeriod are
        // styled.
        int durationIndex = (model.isSpecial || StringUtils.isEmpty(durationText)) ? -1 : indexOfDigit(durationText, 0,
                durationText.length());
        if (durationIndex >= 0) {
            int endIndex = durationText.length();
            SpanBuilder builder = new SpanBuilder(durationText);
            int index = durationIndex;
            // Each pass styles the number run that starts at index at size 15 in dark grey, then
            // moves index to the next digit, or to endIndex when none is left. Example "3-6个月":
            // [0,1) and then [2,3) are styled. The loop counter only limits the number of passes.
            for (; durationIndex < endIndex; durationIndex++) {
                int index2 = indexOfNumberEnd(durationText, index, endIndex);
                index2 = index2 == -1 ? endIndex : index2;
                builder.absoluteSize(index, index2, 15, true).foregroundColor(index, index2,
                        0xFF697D91);
                if (index2 < endIndex) {
                    index = indexOfDigit(durationText, index2, endIndex);
                } else {
                    index = -1;
                }
                index = index == -1 ? endIndex : index;
            }
            builder.into(holder.durationDesc);
        } else {
            holder.durationDesc.setText(durationText);
        }

        // The minimum holding days tag is hidden (GONE) when its text is empty.
        if (TextUtils.isEmpty(model.productInfo.extMinHoldingDaysDisplay)) {
            ViewUtils.setVisibilityIfChanged(holder.durationTag, View.GONE);
        } else {
            holder.durationTag.setText(model.productInfo.extMinHoldingDaysDisplay);
            ViewUtils.setVisibilityIfChanged(holder.durationTag, View.VISIBLE);
        }
    }

    private void bindProgress(ProductItem model, ViewHolder holder) {
        int percent = 0;
        String progressText = null;
        // With no progressText, percent stays 0. Values from 1 to 5 are raised to 6 so the bar is
        // visible; 0, negatives and values of 6 or more are kept as they are.
        if (model.progressText != null) {
            percent = model.progressPercent >= 6 || model.progressPercent <= 0 ? model.progressPercent
                    : 6; //保证最小6%
            progressText = model.progressText;
        }
        // The bar is hidden when showProgress is false or the percent reaches 100. Example: 3 is
        // drawn as 6, and 100 is hidden.
        if (!model.showProgress || percent >= 100) {
            ViewUtils.setVisibilityIfChanged(holder.progressLayout, View.GONE);
        } else {
            holder.progress.setProgress(percent);
            holder.progressValue.setText(progressText);
            ViewUtils.setVisibilityIfChanged(holder.progressLayout, View.VISIBLE);
        }
    }

    private void bindStatusBadge(ProductItem model, ViewHolder holder) {
        int icon = 0;
        int color = 0;
        boolean isProductDone = false;
        // PREVIEW is green, BOOKING or PRE_PURCHASE is orange, ONLINE with extProgress not exactly
        // 1.0f hides the badge through the flag, and every other status is grey. That includes
        // ONLINE at exactly 1.0f and null.
        if ("PREVIEW".equalsIgnoreCase(model.status)) {
            icon = R.drawable.img_product_prepare;
            color = 0xFF5EB87B;
        } else if ("BOOKING".equalsIgnoreCase(model.status) || "PRE_PURCHASE".equalsIgnoreCase(model.status)) {
            icon = R.drawable.img_product_booking;
            color = 0xFFFC7946;
        } else if (("ONLINE".equalsIgnoreCase(model.status) && model.productInfo.extProgress != 1.0f)) {
            isProductDone = true;
        } else {
            icon = R.drawable.img_product_done;
            color = 0xFF9DACB6;
        }

        // The badge is also hidden when statusDesc is empty, whatever the status.
        if (isProductDone || TextUtils.isEmpty(model.statusDesc)) {
            ViewUtils.setVisibilityIfChanged(holder.circleText, View.GONE);
        } else {
            if (icon != 0) {
                holder.circleText.setText(model.statusDesc);
                holder.circleText.setTextColor(color);
                holder.circleText.setBackgroundResource(icon);
                ViewUtils.setVisibilityIfChanged(holder.circleText, View.VISIBLE);
                // The cast assumes a RelativeLayout parent. It uses the reduceLayout visibility
                // set by bindReduceTag earlier in bind; addRule replaces any earlier ALIGN_BOTTOM
                // anchor left on a recycled view.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.circleText.getLayoutParams();
                if(holder.reduceLayout.getVisibility() == View.VISIBLE) {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM,holder.reduceLayout.getId());
                }else {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.product_hide_view);
                }
            }
        }
    }

    public void bind(ProductItem model, ViewHolder holder, Context context) {
        // Both dividers take the same model.divider; the boolean tells the bottom divider apart
        // from the top one.
        holder.dividerTop.bind(model.divider, false);
        holder.dividerBottom.bind(model.divider, true);

        // 根据name中的文案来，name是空的话，就隐藏整个name区域
        boolean hasName = StringUtils.isEmpty(model.productName);
        // hasName is true when productName is empty. In that case the whole name area is hidden,
        // and bindPrice receives this same flag.
        if (hasName) {
            ViewUtils.setVisibilityIfChanged(holder.nameLayout, View.GONE);
        } else {
            if (StringUtils.isEmpty(model.bookingTip)) {
                holder.name.setText(model.productName);
            } else {
                // Example: name "A" and tip "B" give "A B" with index 2, so only [2,3) is orange.
                StringBuilder buf = new StringBuilder(32);
                buf.append(model.productName).append(" ");
                int index = buf.length();
                buf.append(model.bookingTip);
                new SpanBuilder(buf).foregroundColor(index, buf.length(), 0xFFFC7946).into(holder.name);
            }
            ViewUtils.setVisibilityIfChanged(holder.nameLayout, View.VISIBLE);
        }

        // The credit line is hidden only when both texts are empty. The institution is preferred
        // over the guarantee description, and each uses its own icon-font glyph.
        if (TextUtils.isEmpty(model.productInfo.creditServiceInstitution) && TextUtils.isEmpty(model.productInfo.guaranteeDesc)) {
            ViewUtils.setVisibilityIfChanged(holder.creditIcon, View.GONE);
            ViewUtils.setVisibilityIfChanged(holder.creditContent, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(holder.creditIcon, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(holder.creditContent, View.VISIBLE);
            if (StringUtils.isNotEmpty(model.productInfo.creditServiceInstitution)) {
                holder.creditContent.setText(model.productInfo.creditServiceInstitution);
                holder.creditIcon.setText("\ue6c6");
            } else if (StringUtils.isNotEmpty(model.productInfo.guaranteeDesc)) {
                holder.creditContent.setText(model.productInfo.guaranteeDesc);
                holder.creditIcon.setText("\ue6d5");
            }
        }

        // The first available text wins. The user-specific reason is used only when
        // FinanceUtils.isUserRecommendEnabled() is true and is orange in parentheses. Then comes
        // the common reason, grey in parentheses, and then the display tip, grey without
        // parentheses. Each of these caps the name width.
        if (StringUtils.isNotEmpty(model.productInfo.userSpecialRcmdReason) && FinanceUtils.isUserRecommendEnabled()) {
            holder.rcmdReason.setVisibility(View.VISIBLE);
            holder.rcmdReason.setText("(" + model.productInfo.userSpecialRcmdReason + ")");
            String color = "#fc7946";
            holder.rcmdReason.setTextColor(Color.parseColor(color));

            limitNameWidth(holder.name, holder.rcmdReason);
        } else if (StringUtils.isNotEmpty(model.productInfo.commonRcmdReason)) {
            holder.rcmdReason.setVisibility(View.VISIBLE);
            holder.rcmdReason.setText("(" + model.productInfo.commonRcmdReason + ")");
            String color = "#697d91";
            holder.rcmdReason.setTextColor(Color.parseColor(color));

            limitNameWidth(holder.name, holder.rcmdReason);
        } else if (StringUtils.isNotEmpty(model.productInfo.extProductNameDisplayTip)) {
            holder.rcmdReason.setVisibility(View.VISIBLE);
            holder.rcmdReason.setText(model.productInfo.extProductNameDisplayTip);
            String color = "#697d91";
            holder.rcmdReason.setTextColor(Color.parseColor(color));

            limitNameWidth(holder.name, holder.rcmdReason);
        } else {
            holder.rcmdReason.setVisibility(View.GONE);
            // limitNameWidth sets weight 0 with a fixed width, so that fixed width is undone here
            // on a recycled row. Names whose weight is not 0 are left untouched.
            LinearLayout.LayoutParams nParams = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
            if (nParams != null && nParams.weight == 0) {
                nParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.name.setLayoutParams(nParams);
            }
        }

        bindTags(model, holder.tagContainer, 0);
        bindPrice(model, holder, hasName);
        bindSubtitle(model, holder);
        bindProgress(model, holder);
        bindReduceTag(model, holder);
        bindStatusBadge(model, holder);
        // An impression is tracked on every bind, so rebinding a reused row records it again.
        trackImpression(model);

    }

    private void trackImpression(ProductItem model) {
        TrackingHelper.trackListType(model.productId, "totalimpressions_module_product", model.productName,
                null);
    }

    /**
     * 标签所占宽度最多不能超过 (屏幕宽度-33）
     */
    private void limitNameWidth(TextView name, TextView rcmdReason) {
        // The name keeps its measured width unless name plus tag exceed the screen width minus 33
        // converted to pixels. Example: screen 1080, 33 converting to 99, name 700 and tag 400
        // gives a name width of 581.
        if (name != null && rcmdReason != null) {
            float nameWidth = measureTextWidth(name);
            float tagWidth = measureTextWidth(rcmdReason);

            if (nameWidth + tagWidth > AppStateCache.getInstance().getScreenWidth() - DensityUtil.toPixels(33)) {
                nameWidth = AppStateCache.getInstance().getScreenWidth() - DensityUtil.toPixels(33) - tagWidth;
            }

            LinearLayout.LayoutParams nParams = (LinearLayout.LayoutParams) name.getLayoutParams();
            nParams = nParams != null ? nParams : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 0 with an explicit width marks the name as capped; bind checks this weight to
            // restore WRAP_CONTENT.
            nParams.weight = 0;
            nParams.width = (int) nameWidth;
            name.setLayoutParams(nParams);
        }
    }

    /**
     * 获取一行文本所占宽度
     */
    private float measureTextWidth(TextView tv) {
        float width = 0.0f;
        // Empty or null text gives 0. The width is measured at the view's text size, plus half the
        // width of one CJK character as slack; any exception leaves the width measured so far.
        if (tv != null && !StringUtils.isEmpty(tv.getText())) {
            try {
                TextPaint paint = new TextPaint();
                paint.setTextSize(tv.getTextSize());

                width = paint.measureText(tv.getText().toString());
                width += paint.measureText("汉") * 0.5f;
            } catch (Exception ex) {

            }
        }
        return width;
    }

    private void bindReduceTag(ProductItem model, ViewHolder holder) {

        // The first non-empty text among reducePriceDisplay, fundPriceDesc, nextCollectionDate and
        // bottomInfo is shown; with none, the layout is hidden (GONE).
        if (StringUtils.isNotEmpty(model.reducePriceDisplay)) {
            holder.reduceLayout.setVisibility(View.VISIBLE);
            holder.reduceText.setText(model.reducePriceDisplay);
        } else if (StringUtils.isNotEmpty(model.fundPriceDesc)) {
            holder.reduceLayout.setVisibility(View.VISIBLE);
            holder.reduceText.setText(model.fundPriceDesc);
        } else if (StringUtils.isNotEmpty(model.nextCollectionDate)) {
            holder.reduceLayout.setVisibility(View.VISIBLE);
            holder.reduceText.setText(model.nextCollectionDate);
        } else if (StringUtils.isNotEmpty(model.bottomInfo)) {
            holder.reduceLayout.setVisibility(View.VISIBLE);
            holder.reduceText.setText(model.bottomInfo);
        } else {
            holder.reduceLayout.setVisibility(View.GONE);
        }
        if (holder.reduceLayout.getVisibility() == View.VISIBLE) {
            // This relies on bindProgress having run. Under a visible progress bar, the bar gets
            // 8.5dp of bottom padding and the note gets no top margin; otherwise the note sits
            // below the rate description with an 8.5dp top margin and the bar gets 15dp of
            // padding.
            if (holder.progressLayout.getVisibility() == View.VISIBLE) {
                holder.progressLayout.setPadding(0, 0, 0, DensityUtil.dipToPixels(GlobalApp.topActivity, 8.5f));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reduceLayout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.product_layout_progress);
                params.topMargin = 0;
            } else {
                holder.progressLayout.setPadding(0, 0, 0, DensityUtil.dipToPixels(GlobalApp.topActivity, 15f));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reduceLayout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.product_rofit_descripton);
                params.topMargin = DensityUtil.dipToPixels(GlobalApp.topActivity, 8.5f);
            }
        }
    }

    private void setTextColorIfChanged(TextView view, int color) {
        // The color is set only when it differs from the current one.
        if (color != view.getCurrentTextColor()) {
            view.setTextColor(color);
        }
    }

    /**
     * Returns the index of the first digit in [init, end), or -1.
     */
    private int indexOfDigit(String text, int init, int end) {
        for (int i = init; i < end; ++i) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans digits with single ',' or '.' separators and returns the index of the first character
     * that ends the number, or -1 when the number reaches end. Two separators in a row end the
     * number at the second one.
     */
    private int indexOfNumberEnd(String text, int init, int end) {
        char p = '0';
        int index = -1;
        for (int i = init; i < end; ++i) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || ((c == ',' || c == '.') && !(p == ',' || p == '.'))) {
                p = c;
            } else {
                index = i;
                break;
            }
        }
        // A trailing separator is left out of the number, but only when index is above 1. Example
        // "1,000.元" ends at 6, then steps back to 5.
        char prefix = index > 1 ? text.charAt(index - 1) : '0';
        if (prefix == ',' || prefix == '.') {
            --index;
        }
        return index;
    }

    /**
     * Holds the child views looked up once when the row is inflated; it is stored as the view tag
     * so reuse skips findViewById.
     */
    public static class ViewHolder {

        public FinanceListDivider dividerTop;
        public FinanceListDivider dividerBottom;
        View nameLayout;
        TextView name;
        TextView creditIcon;
        TextView creditContent;
        TextView rcmdReason;
        TagLayout tagContainer;

        TextView profit;
        TextView profitDesc;

        CircleTextView circleText;


        TextView minAmount;
        TextView durationDesc;
        TextView durationTag;

        View progressLayout;
        RoundProgressView progress;
        TextView progressValue;

        TextView reduceText;
        LinearLayout reduceLayout;
        LinearLayout extraLayout;
    }

}
