/*
 * Lays out and fills the wave-style limit-amount items. The factory converts the dp sizes to
 * pixels once and may shrink them to fit the screen width minus the given padding. setData stores
 * two text pairs and a progress fraction. createItemView inflates one item, pads it by position,
 * builds two WaveDrawables and binds both texts. A per-position RectF cache keeps the wave offsets
 * and the setProgress value, so a view rebuilt for the same position reuses them; saveRects and
 * restoreRects copy that cache out and back in. Call setData before createItemView, because each
 * item reads the current pairs and progress.
 */
package com.garrira.android.myaccount.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.WrapLayout;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.widget.WaveDrawable;
import com.garrira.android.myaccount.widget.WaveView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;

public final class LimitAmountWaveAdapter {

    private LimitAmountModel.TextPair leftPair;
    private LimitAmountModel.TextPair rightPair;
    /**
     * Fraction in 0..1 passed to WaveView.setProgress; it stays 0 until setData accepts a value.
     */
    private float progress;

    /**
     * These sizes are in dp until applyDensity turns them into pixels. Field initializers give
     * each instance fresh arrays, so the scaling never builds up across adapters.
     */
    private float itemSize = 240;
    private float gapWidth = 30;
    private float edgeMargin = 30;
    private float[] waveOffsets = {10f, 7.5f};
    private float[] waveScales = {1.183f, 1.183f};
    private float[] strokeWidths = {1.25f, 1.25f};
    private int[][] waveColors = {
            {0xBF86D0F8, 0x00FFFFFF},
            {0x7FA6F0FF, 0x7FF0FAFF},
    };

    /**
     * Maps an item position to a RectF used as three floats: left and top are the offsets of the
     * two wave drawables, and right is the second argument of setProgress.
     */
    private SparseArray<RectF> rectCache = null;
    private int itemCount = 1;
    private int availableWidth = 0;
    private LayoutInflater inflater;

    private LimitAmountWaveAdapter(Context context, int itemLimit, int totalHorizontalPadding) {
        inflater = LayoutInflater.from(context);
        applyDensity(context.getResources().getDisplayMetrics().density);
        rectCache = new SparseArray<RectF>(3);
        availableWidth = context.getResources().getDisplayMetrics().widthPixels - totalHorizontalPadding;
        itemCount = itemLimit;
        // A lone item is only clamped to the available width; gap and edge margins are not
        // involved.
        if (itemLimit == 1 && itemSize > availableWidth) {
            itemSize = availableWidth;
        }
        if (itemLimit > 1) {
            // For example, at density 2 the values are itemSize 480, edgeMargin 60 and gapWidth
            // 60, so sizeNeeded is 720. With a width of 600 the ratio is about 0.833, which gives
            // 400, 50 and 50.
            float sizeNeeded = itemSize + (edgeMargin + gapWidth) * 2;
            if (sizeNeeded > availableWidth) {
                float ratio = availableWidth / sizeNeeded;
                itemSize *= ratio;
                edgeMargin *= ratio;
                gapWidth *= ratio;
                waveOffsets[0] *= ratio;
                waveOffsets[1] *= ratio;
            }
        }
    }

    /**
     * Stroke widths are scaled here only and are left out of the fit ratio in the constructor.
     */
    private void applyDensity(float density) {
        itemSize *= density;
        gapWidth *= density;
        edgeMargin *= density;
        waveOffsets[0] *= density;
        waveOffsets[1] *= density;

        strokeWidths[0] *= density;
        strokeWidths[1] *= density;
    }

    public static LimitAmountWaveAdapter create(Context context, int itemLimit, int totalHorizontalPadding) {
        return new LimitAmountWaveAdapter(context, itemLimit, totalHorizontalPadding);
    }

    public void setData(LimitAmountModel.TextPair leftPair, LimitAmountModel.TextPair rightPair, float ratio) {
        this.leftPair = leftPair;
        this.rightPair = rightPair;
        // A ratio above 10 is read as a percentage, so 45 becomes 0.45. Values such as 5, 150 or
        // -1 leave the earlier progress unchanged.
        if (ratio >= 0 && ratio <= 1) {
            progress = ratio;
        } else if (ratio > 10) {
            float newRatio = ratio / 100;
            if (newRatio >= 0 && newRatio <= 1) {
                progress = newRatio;
            }
        }
    }

    public View createItemView(ViewGroup parent, int position) {

        final View itemView = inflater.inflate(R.layout.limit_amount_wave_item, parent, false);

        final View waveContainer = itemView == null ? null : itemView.findViewById(R.id.waveContainer);
        if (waveContainer != null) {
            if (waveContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) waveContainer.getLayoutParams();
                params.width = params.height = (int) itemSize;

                // 根据 item 平分可用空间
                int leftMargin, rightMargin;
                if (itemCount > 1) {
                    // With width 600, item 400 and edge 50, the spare space is (600-400-100)/4 =
                    // 25. The first item gets a left padding of 25+25+50 = 100, the last item gets
                    // the same on the right, and every other side gets 25.
                    int availableMargin = (int) ((availableWidth - params.width - edgeMargin - edgeMargin) / 4f);
                    leftMargin = position == 0 ? (int) (availableMargin + (availableMargin + edgeMargin)) : availableMargin;
                    rightMargin = position == itemCount - 1 ? (int) (availableMargin + edgeMargin + availableMargin) : availableMargin;
                } else {
                    // A single item is centred: (600-400)/2 = 100 on each side.
                    leftMargin = rightMargin = (availableWidth - params.width) / 2;
                }
                itemView.setPadding(leftMargin, itemView.getPaddingTop(), rightMargin, itemView.getPaddingBottom());
                if (itemView instanceof WrapLayout) {
                    ((WrapLayout) itemView).setMaxWidth(leftMargin + itemSize + rightMargin);
                }
            }
            final View contentView = itemView.findViewById(R.id.headContainer);
            // View.findViewById checks the view's own id first, so this lookup returns
            // waveContainer itself.
            final View waveChildContainer = waveContainer.findViewById(R.id.waveContainer);
            if (contentView == null || waveChildContainer == null) {
                return itemView;
            }
            final WaveView waveView = (WaveView) waveChildContainer.findViewById(R.id.waveView);

            if (waveView != null) {
                boolean isNew = false;
                RectF rect = rectCache.get(position);
                // Only a newly made rect gets starting values; a cached or restored rect keeps its
                // stored offsets.
                if (rect == null) {
                    rect = new RectF();
                    isNew = true;
                }

                // 补偿进度
                float sinProgress = 0.0001f;
                // 2·sqrt(p(1-p)) is 1 at p = 0.5 and 0.6 at p = 0.1. At p = 0 or 1 it stays 0.0001
                // instead of 0.
                if (progress > 0 && progress < 1) {
                    sinProgress = (float) Math.max(0.0001f, 2 * Math.sqrt(progress * (1 - progress)));
                }

                WaveDrawable waveDrawable0 = new WaveDrawable(scaledWaveWidth(sinProgress, waveScales[0]), computeWaveOffset(sinProgress, waveOffsets[0]));
                waveDrawable0.setColors(waveColors[0]);
                waveDrawable0.setRatio(strokeWidths[0]);
                if (isNew) {
                    rect.left = 0;
                }
                waveDrawable0.setOffset(rect.left);

                WaveDrawable waveDrawable1 = new WaveDrawable(scaledWaveWidth(sinProgress, waveScales[1]), computeWaveOffset(sinProgress, waveOffsets[1]));
                waveDrawable1.setColors(waveColors[1]);
                waveDrawable1.setRatio(strokeWidths[1]);
                if (isNew) {
                    // The second wave starts half an average wavelength after the first.
                    rect.top = (waveDrawable1.getWavelength() + waveDrawable0.getWavelength()) / 4f;
                }
                waveDrawable1.setOffset(rect.top);

                waveView.setWaveDrawable(waveDrawable0, waveDrawable1);
                if (isNew) {
                    rect.right = (float) 0;
                }
                waveView.setProgress(progress, rect.right);
                rectCache.put(position, rect);
            }

            // The texts are bound even when no WaveView is found.
            bindText(contentView, leftPair, true);
            bindText(waveChildContainer, rightPair, false);
        }
        return itemView;
    }

    public int getItemWidth() {
        return (int) itemSize;
    }

    /**
     * Copies the cached RectF references into result, or into a new array when result is null.
     * Null entries are skipped, and other keys already in result stay.
     */
    public SparseArray<RectF> saveRects(SparseArray<RectF> result) {
        if (result == null) {
            result = new SparseArray<RectF>(rectCache.size() + 1);
        }
        for (int i = 0, size = rectCache.size(); i < size; i++) {
            int key = rectCache.keyAt(i);
            RectF rect = rectCache.valueAt(i);
            if (rect != null) {
                result.put(key, rect);
            }
        }
        return result;
    }

    /**
     * Replaces the cache with the non-null entries of bundle. A null bundle leaves the cache
     * empty, and the RectF objects are shared, not copied.
     */
    public void restoreRects(SparseArray<RectF> bundle) {
        int size = bundle == null ? 0 : bundle.size();
        rectCache.clear();
        for (int i = 0; i < size; i++) {
            int key = bundle.keyAt(i);
            RectF rect = bundle.valueAt(i);
            if (rect != null) {
                rectCache.put(key, rect);
            }
        }
    }

    /**
     * Header views use header_text2 for the value and header_text1 for the remark. Nothing changes
     * unless both views and the pair exist.
     */
    private void bindText(View contentView, LimitAmountModel.TextPair pair, boolean header) {
        final TextView valueView = (TextView) contentView.findViewById(header ? R.id.header_text2 : R.id.value);
        final TextView descView = (TextView) contentView.findViewById(header ? R.id.header_text1 : R.id.description);
        if (valueView != null && descView != null && pair != null) {
            String newValue = pair.text;
            if ("currency".equals(pair.textType) && newValue != null) {
                newValue = NumberUtils.formatDecimal(newValue);
            }
            // The unit is appended only to a non-null value, so a missing text is never turned
            // into just the unit.
            if (newValue != null && !StringUtils.isBlank(pair.unit)) {
                newValue += pair.unit;
            }
            valueView.setText(StringUtils.isBlank(newValue) ? "--" : newValue);
            descView.setText((StringUtils.isBlank(pair.remark)) ? "--" : pair.remark);
            if (header) {
                View helpView = contentView.findViewById(R.id.helpInfo);
                if (helpView != null) {
                    // The help icon is shown when a non-blank toast or a non-empty content list
                    // exists, and hidden otherwise.
                    if (pair.helpInfo != null &&
                            (!StringUtils.isBlank(pair.helpInfo.helpToast)
                                    || (pair.helpInfo.contentList != null
                                    && pair.helpInfo.contentList.size() != 0))) {
                        helpView.setVisibility(View.VISIBLE);
                    } else {
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * The square root is floored at 0.6, so at the ends, where sqrt(0.0001) = 0.01, the width is
     * itemSize·scale·0.6.
     */
    private float scaledWaveWidth(float progress, float scale) {
        return (float) (itemSize * scale * Math.max(Math.sqrt(progress), 0.6f));
    }

    private float computeWaveOffset(float progress, float baseOffset) {
        return (float) (baseOffset * Math.max(Math.sqrt(progress), 0.5f));
    }
}
