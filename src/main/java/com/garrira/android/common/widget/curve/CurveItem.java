package com.garrira.android.common.widget.curve;

/**
 * 曲线数据, e.g. {value, name, refName]}
 *
 * @param <T> Term/Value的实际数据类型
 */
public interface CurveItem<T> {
    float getValue();

    int getIndex();

    String formatValue(float value, int decs);

    int getIndexValue(int def);

    /**
     * Rebinding one instance to each row lets CurveDataSet reuse a single template item.
     */
    void bind(T value, int htIdx);

    String getDisplayText(int index);

    String getSecondaryText(int index);//refText | subTitle
}
