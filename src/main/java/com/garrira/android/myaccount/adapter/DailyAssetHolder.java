/*
 * Renders the daily-asset card: a title, a tendency chart, a bulleted description list and a
 * feedback row. bindViews finds the views, draws a bordered white frame around the chart's parent
 * and applies a fixed chart styling once through styleCurve. Each bindData call then fills the
 * texts, rebuilds the chart through bindTendency and rebuilds the description rows. The feedback
 * listener is attached to the feedback layout in bindViews, and the dailyAsset field holds the
 * data most recently passed to bindData.
 */
package com.garrira.android.myaccount.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.StateShapeDrawable;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.widget.SolidArcDrawable;
import com.garrira.android.myaccount.widget.curve.AccountCurveSetView;
import com.garrira.android.myaccount.widget.curve.CurveGestureHandler;
import com.garrira.android.myaccount.widget.curve.CurveGroup;
import com.garrira.android.myaccount.widget.curve.CurveSettings;
import com.garrira.android.myaccount.widget.curve.CurveStyle;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class DailyAssetHolder extends BaseAssetHolder<AccountBillModel.DailyAsset> {

    TextView titleView;
    AccountCurveSetView<TendencyCurveAdapter> curveView;
    TextView descTitleView;
    LinearLayout descContainer;
    TextView feedbackView;

    /**
     * Held weakly, so the holder does not keep the listener alive. It is attached only if it is
     * still reachable when bindViews runs.
     */
    WeakReference<View.OnClickListener> feedbackListener;
    /** The data bound last; its suggestions URL is opened on a feedback click. */
    public AccountBillModel.DailyAsset dailyAsset;

    public DailyAssetHolder(int layoutRes, String smallTab, View.OnClickListener feedbackListener) {
        super(layoutRes, smallTab);
        if (feedbackListener != null) {
            this.feedbackListener = new WeakReference<View.OnClickListener>(feedbackListener);
        }
    }

    @Override
    protected void bindViews(View itemView, int position) {
        // Unlike the other holders, this one assigns itemView itself instead of calling
        // super.bindViews. bindData relies on this field to show or hide the card.
        this.itemView = itemView;
        titleView = ViewUtils.findView(itemView, R.id.charTvTitle);
        curveView = ViewUtils.findView(itemView, R.id.charView);
        descTitleView = ViewUtils.findView(itemView, R.id.charTvDesTitle);
        descContainer = ViewUtils.findView(itemView, R.id.charDesContainer);
        feedbackView = ViewUtils.findView(itemView, R.id.charTvFeedbackText);
        if (feedbackListener != null && feedbackListener.get() != null) {
            ViewUtils.findView(itemView, R.id.layoutFeedback).setOnClickListener(feedbackListener.get());
        }

        float border = DensityUtil.dpToPx(0.5f);
        // The chart's parent gets a non-stateful white background with 0.5dp top and bottom
        // borders in the same light grey.
        StateShapeDrawable.builder(Color.WHITE)
                .stateful(false).topBorder(border).borderColor(0xFFD8E2E9)
                .bottomBorder(border).borderColor(0xFFD8E2E9)
                .applyTo((View) curveView.getParent());
        styleCurve(curveView);
    }

    /**
     * Called once per bindViews. It sets the chart's fixed visual settings: value range, bounds,
     * grid, axis, labels, marker and legend colours, and sizes. It also tunes the gesture handler
     * when the view uses one.
     */
    private void styleCurve(AccountCurveSetView<?> curveView) {
        CurveSettings settings = curveView.getSetting();
        settings.setRange(1, 80);
        settings.setMaxValue(1);
        settings.setMinValue(0);
        settings.setBackgroundColor(0x02083380);
        settings.setAxisWidth(0.5f);
        settings.setAxisColor(0xFFD8E2E9);
        settings.setZoomStep(0, 0);
        settings.setBounds(31, 25, 26, 46);
        settings.setMaxSeries(0);
        settings.setGridSize(4, 3);
        settings.setSecondaryLineWidth(0);
        settings.setLineWidth(0.5f);
        settings.setLineColor(0xFFD8E2E9);
        settings.setValues(new float[]{settings.toPx(2), settings.toPx(2)}, null);
        settings.setPointRadius(11);
        settings.setGridLabelSize(9);
        settings.setGridColor(0xFF9DACB6);
        settings.setTickLength(5);
        settings.setLabelSize(9);
        settings.setLabelColor(0xFF9DACB6);
        settings.setMarkerColor(0x7F92BFEF);
        settings.setOuterWidth(0.5f);
        settings.setMarkerStroke(4);
        settings.setTickColor(0xFF92BFEF);
        settings.setShadowOffset(5);
        settings.setShadowWidth(10.5f);
        settings.setLegendSize(4.5f);
        settings.setShadowOffset(5);
        settings.setTitleMargin(2);
        settings.setTitleOffset(10);
        settings.setTitleColor(0xFFFFFFFF);
        settings.setLegendColor(0xCC92BFEF);
        // Delays and touch slop are adjusted only when the touch handler is a CurveGestureHandler.
        // Any other handler is left unchanged.
        if (curveView.getTouchHandler() instanceof CurveGestureHandler) {
            CurveGestureHandler handler = (CurveGestureHandler) curveView.getTouchHandler();
            handler.setDelays(100, 50);
            handler.scaleTouchSlop(0.5f);
        }

        ViewUtils.setLayerType(curveView, View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    protected void bindData(AccountBillModel.DailyAsset data, boolean animation) {
        // Stored before the empty check, so the field always holds the latest bind even when the
        // card is hidden.
        dailyAsset = data;
        if (isEmpty(data)) {
            ViewUtils.setVisibilityIfChanged(itemView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(itemView, View.VISIBLE);
            if (StringUtils.isBlank(data.assetTitle)) {
                ViewUtils.setVisibilityIfChanged(titleView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(titleView, View.VISIBLE);
                titleView.setText(data.assetTitle);
            }

            // A new CurveStyle is taken from the settings on every bind, and bindTendency then
            // changes that style's colours and margin.
            bindTendency(curveView, curveView.getSetting().toStyle(), data.assetsTendency);
            if (StringUtils.isBlank(data.assetDescTitle)) {
                ViewUtils.setVisibilityIfChanged(descTitleView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(descTitleView, View.VISIBLE);
                descTitleView.setText(data.assetDescTitle);
            }
            // With no descriptions the container is only hidden. Its children are removed only
            // when new rows are about to be added.
            if (data.assetDescContent == null || data.assetDescContent.size() == 0) {
                ViewUtils.setVisibilityIfChanged(descContainer, View.GONE);
            } else {
                descContainer.removeAllViews();
                ViewUtils.setVisibilityIfChanged(descContainer, View.VISIBLE);
                Context context = descContainer.getContext();
                // The bullet layout params, text colour and point drawable are created once and
                // shared by every row in this bind. Each bullet is a 4dp dot with a 7dp top margin
                // and a 5dp right margin.
                LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(4), DensityUtil.dpToPx(4));
                pointParams.topMargin = DensityUtil.dpToPx(7f);
                pointParams.rightMargin = DensityUtil.dpToPx(5f);
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                descParams.bottomMargin = DensityUtil.dpToPx(2);
                ColorStateList colorStateList = ColorStateList.valueOf(0xFF9DACB6);
                SolidArcDrawable pointDrawable = new SolidArcDrawable(0xFF9DACB6);
                // Each description string becomes one horizontal row, a dot followed by 12sp grey
                // text with 1.3 line spacing, added in list order.
                for (String desc : data.assetDescContent) {
                    LinearLayout item = new LinearLayout(context);

                    item.setOrientation(LinearLayout.HORIZONTAL);

                    View pileupPoint = new View(context);
                    ViewUtils.setBackgroundCompat(pileupPoint, pointDrawable);

                    TextView pileupDesc = new TextView(context);
                    pileupDesc.setText(desc);
                    pileupDesc.setLineSpacing(0, 1.3f);
                    pileupDesc.setTextSize(12);
                    pileupDesc.setTextColor(colorStateList);

                    item.addView(pileupPoint, pointParams);
                    item.addView(pileupDesc, descParams);
                    descContainer.addView(item);
                }
            }
            // The feedback text's parent is shown only when a suggestions URL exists. The text
            // itself is left unchanged.
            if (StringUtils.isBlank(data.suggestionsUrl)) {
                ViewUtils.setVisibilityIfChanged((View) feedbackView.getParent(), View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged((View) feedbackView.getParent(), View.VISIBLE);
            }
        }
    }

    /**
     * Shows the chart's parent only when tendency data exists. Otherwise it replaces the group's
     * curves with a single filled tendency curve and asks the group to redraw.
     */
    private void bindTendency(AccountCurveSetView<TendencyCurveAdapter> curveSetView, CurveStyle style, List<AccountBillModel.TendencyData> data) {
        if (data == null || data.size() == 0) {
            ViewUtils.setVisibilityIfChanged((View) curveSetView.getParent(), View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged((View) curveSetView.getParent(), View.VISIBLE);
            // The adapter is built with the style before the style's selected index, colours and
            // inner margin are set on it.
            TendencyCurveAdapter tendencyAdapter = new TendencyCurveAdapter(data, style);
            style.setSelectedIndex(0xFF92BFEF);
            style.setColors(new int[]{0x3F55ACEE, 0x3FFFFFFF});
            style.setInnerMargin(0.45f);
            tendencyAdapter.setName("shape_fill");

            // The group is cleared first, so after each bind it holds only this one curve.
            CurveGroup group = curveSetView.getAdapter();
            group.clear();

            group.addCurve(tendencyAdapter, false);
            // Selection uses the same name given to the adapter above; the two strings must match
            // for the curve to be selected.
            group.setSelectedName("shape_fill");
            group.notifyChanged();
        }
    }

}
