/*
 * Renders key-value rows for insurance detail data into a LinearLayout, inflating one row layout
 * per item and replacing whatever rows the container held before.
 */
package com.garrira.android.v2.app.finance.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;

import java.util.List;

public class InsuranceInfoRenderer {
    /***
     * 填充信息行（key value 格式）
     *
     * @param rowRes 行布局，须包含 id 为 title 和 value 的 TextView
     */
    public static void fillInfoRows(Context context, List<InsuranceInvestDetailJsonDataModel.Item> infos, LinearLayout mContainer, int rowRes,LinearLayout.LayoutParams params) {
        // A missing context, list or container, an empty list or a non-positive layout id leaves
        // the container unchanged.
        if (context == null || infos == null || infos.size() == 0 || rowRes <= 0 || mContainer == null) {
            return;
        }
        final LayoutInflater inflate = LayoutInflater.from(context);
        // This probe row is inflated only to check that the layout has TextViews with ids title
        // and value. If it does not, the method returns before clearing, so the old rows stay in
        // place.
        View row = inflate.inflate(rowRes, null);
        if (row.findViewById(R.id.title) instanceof TextView &&
                row.findViewById(R.id.value) instanceof TextView) {
            mContainer.removeAllViews();
        } else {
            return;
        }
        for (InsuranceInvestDetailJsonDataModel.Item data : infos) {

            String key = data.key;
            String value = data.value;
            row = inflate.inflate(rowRes, null);
            TextView title = (TextView) row.findViewById(R.id.title);
            TextView value0 = (TextView) row.findViewById(R.id.value);

            // Items with an empty key or an empty value are skipped, so the container can end up
            // with fewer rows than infos.size().
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                title.setText(key);
                value0.setText(value);

            } else {
                continue;
            }

            mContainer.addView(row,params);

        }
    }
}
