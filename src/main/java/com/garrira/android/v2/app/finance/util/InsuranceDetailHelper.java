/*
 * Layout and data helpers for the insurance detail screen. One helper lays an array of strings out
 * as a two-column grid of TextViews inside a RelativeLayout; the other turns a list of provinces
 * and cities into a RuleSet of groups and options. The grid helper numbers view ids upward from a
 * starting id supplied by the caller and returns the next unused id. Feeding that return value
 * into the next call lets several grids go into one layout without id clashes.
 */
package com.garrira.android.v2.app.finance.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.RuleSet;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;

import java.util.ArrayList;
import java.util.List;

public class InsuranceDetailHelper {


    /**
     * 将文本按两列排布到 RelativeLayout 中，返回下一个可用的 view id
     */
    public static int layoutTextViews(Context context, RelativeLayout layout, String[] texts, int hintId,
                                      boolean hasData,
                                      List<InsuranceInvestDetailJsonDataModel.Item> itemsAndCompany,
                                      String fixedOrFloat) {
        // Uses half_white as firstColor and color_white as secondColor; all sizing and positioning
        // is done in layoutTextViewsWithColors.
        return layoutTextViewsWithColors(context, layout, texts, hintId, hasData, itemsAndCompany, fixedOrFloat, R.color.half_white, R.color.color_white);
    }
    /**
     * Creates one TextView per string, each half the screen width, with id hintId + i. Index 0
     * gets no layout rules, index 1 sits right of index 0, each even index from 2 goes below view
     * i-1, and each odd index from 3 goes below i-2 and right of i-1. For example, with hintId 100
     * and five strings the ids are 100 to 104: 102 sits below 101, 103 below 101 and right of 102,
     * 104 below 103, and the method returns 105. An empty array adds nothing and returns hintId.
     */
    public static int layoutTextViewsWithColors(Context context,
                                                RelativeLayout layout, String[] texts,
                                                int hintId,
                                                boolean hasData,
                                                List<InsuranceInvestDetailJsonDataModel.Item> itemsAndCompany,
                                                String fixedOrFloat, int firstColor, int secondColor) {

        // Each column is half the cached screen width. Integer division drops the odd pixel, so a
        // width of 1081 gives two columns of 540.
        int wid = AppStateCache.getInstance().getScreenWidth() / 2;
        // These side paddings are computed once outside the loop and reused for every view.
        int dpToPx15 = DensityUtil.dpToPx(15f);
        int dpToPx10 = DensityUtil.dpToPx(10f);

        for (int i = 0; i < texts.length; i++) {
            TextView tv = null;
            RelativeLayout.LayoutParams relativeParams = null;
            // The three branches share the same width, id, padding and text setup; they differ
            // only in the layout rules used when the view is added.
            switch (i) {
                case 0:
                    tv = new TextView(context);
                    tv.setWidth(wid);
                    tv.setId(i + hintId);
                    // Bottom padding depends on whether detail data exists, meaning hasData is
                    // true, the item list is non-empty and fixedOrFloat is non-empty. In that case
                    // the last view gets 10dp; otherwise it gets 10dp plus 5dp, and every other
                    // view gets 2dp. The last-index check matters even for index 0, because a
                    // one-element array makes index 0 the last view.
                    if (hasData && itemsAndCompany != null && itemsAndCompany.size() > 0 && StringUtils
                            .isNotEmpty(fixedOrFloat)) {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    DensityUtil.dpToPx(context, 10f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    DensityUtil.dpToPx(context, 2f));
                        }

                    } else {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    dpToPx10 + DensityUtil.dpToPx(context, 5f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15, DensityUtil.dpToPx(context, 2f));
                        }
                    }
                    // Passes size 11 with firstColor and size 15 with secondColor to
                    // FinanceUtils.setSpannedText, which sets the styled text on the view.
                    FinanceUtils.setSpannedText(context, tv, texts[i], "", 11, firstColor, 15, secondColor);
                    // Added with no layout rules, so RelativeLayout places it at the top-left
                    // corner, where the first row starts.
                    layout.addView(tv);
                    break;
                case 1:
                    tv = new TextView(context);
                    tv.setWidth(wid);
                    tv.setId(i + hintId);
                    if (hasData && itemsAndCompany != null && itemsAndCompany.size() > 0 && StringUtils
                            .isNotEmpty(fixedOrFloat)) {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    DensityUtil.dpToPx(context, 10f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    DensityUtil.dpToPx(context, 2f));
                        }

                    } else {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    dpToPx10 + DensityUtil.dpToPx(context, 5f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15, DensityUtil.dpToPx(context, 2f));
                        }
                    }
                    FinanceUtils.setSpannedText(context, tv, texts[i], "", 11, firstColor, 15, secondColor);

                    relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Places index 1 right of index 0 (id hintId), which completes the first row.
                    relativeParams.addRule(RelativeLayout.RIGHT_OF, i + hintId - 1);
                    layout.addView(tv, relativeParams);
                    break;
                default:
                    tv = new TextView(context);
                    tv.setWidth(wid);
                    tv.setId(i + hintId);

                    if (hasData && itemsAndCompany != null && itemsAndCompany.size() > 0 && StringUtils
                            .isNotEmpty(fixedOrFloat)) {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    DensityUtil.dpToPx(context, 10f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15, DensityUtil
                                    .dpToPx(context, 2f));
                        }

                    } else {
                        if (i == texts.length - 1) {
                            tv.setPadding(dpToPx15, 0, dpToPx15,
                                    dpToPx10 + DensityUtil.dpToPx(context, 5f));
                        } else {
                            tv.setPadding(dpToPx15, 0, dpToPx15, DensityUtil.dpToPx(context, 2f));
                        }
                    }

                    FinanceUtils.setSpannedText(context, tv, texts[i], "", 11, firstColor, 15, secondColor);

                    // An even index starts a new row under the previous row's right-hand view
                    // (i-1). An odd index goes right of the left-hand view just added and under
                    // the previous row's right-hand view (i-2).
                    if (i % 2 == 0) {
                        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        relativeParams.addRule(RelativeLayout.BELOW, i + hintId - 1);
                        layout.addView(tv, relativeParams);
                    } else {
                        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        relativeParams.addRule(RelativeLayout.BELOW, i + hintId - 2);
                        relativeParams.addRule(RelativeLayout.RIGHT_OF, i + hintId - 1);
                        layout.addView(tv, relativeParams);
                    }
                    break;
            }
        }
        // One past the last id assigned, so the next caller can start a new grid there.
        return texts.length + hintId;
    }

    /**
     * Returns null for a null list, and also returns null as soon as a processed province has no
     * cities, which discards any groups already built. Each processed province becomes a
     * RuleSet.Group holding its name and code, with one Option per city. The RuleSet's name is a
     * running string in which each province name is followed by "|" and then its city names with
     * no separator; for example, province A with cities x and y adds "A|xy".
     */
    public static RuleSet buildCityTree(List<InsuranceInvestDetailJsonDataModel.Product.Extra.ProCity.Province> provinces) {
        if (provinces == null) {
            return null;
        }
        RuleSet ruleSet = new RuleSet();
        int provinceSize = provinces.size();
        InsuranceInvestDetailJsonDataModel.Product.Extra.ProCity.Province province;
        RuleSet.Group group;
        StringBuffer sb = new StringBuffer();
        for (int pos = 0; pos < provinceSize; pos++) {
            province = provinces.get(pos);
            String provinceName = province.districtProvinceName;
            if (provinceName != null && provinceName.startsWith("")) {
                continue;
            }
            sb.append(provinceName + "|");
            String provinceCode = province.districtProvinceCode;
            group = new RuleSet.Group(provinceName, provinceCode);
            List<RuleSet.Option> options = new ArrayList<RuleSet.Option>();
            if (province.cityList == null || province.cityList.size() == 0) {
                return null;
            }
            int citySize = province.cityList.size();
            for (int i = 0; i < citySize; i++) {
                InsuranceInvestDetailJsonDataModel.Product.Extra.ProCity.Province.City city = province.cityList.get(i);
                String districtCityName = city.districtCityName;
                String districtCityCode = city.districtCityCode;
                options.add(new RuleSet.Option(districtCityName, districtCityCode));
                sb.append(districtCityName);

            }
            // A province's group is added only after all of its cities have been collected into
            // options.
            ruleSet.addGroup(group, options);
        }
        ruleSet.setName(sb.toString());
        return ruleSet;
    }

}
