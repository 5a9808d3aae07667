/*
 * Turns one DreamFinanceResultModel, fixed at construction, into ready-to-draw inputs for a pie
 * chart, a three-line chart and a product list. Every getter checks the model and its nested plan
 * for null and falls back to null, an empty string or -1, so callers can query before data
 * arrives. The pie side maps each product to a WaveItem coloured by its group code. The line side
 * exposes three collection series by row 0 to 2, with colours, styles and labels indexed the same
 * way, and thins the x-axis year labels by a step that getYearPosition reuses to place them.
 */
package com.garrira.android.v2.app.finance.dreamfinance.presenter;

import android.content.Context;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.myaccount.widget.WaveItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceProduct;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceResultModel;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;

import java.util.ArrayList;
import java.util.List;

public class DreamFinanceChartData {

    DreamFinanceResultModel result;
    private Context context;

    /**
     * The five colours are resolved from GlobalApp resources during static initialisation, so the
     * app object must exist before this class is first touched.
     */
    private final static int colorLightBlue = GlobalApp.getApp().getResources().getColor(R.color.color_8BC5FF);
    private final static int colorDarkBlue = GlobalApp.getApp().getResources().getColor(R.color.color_035CB8);
    private final static int colorMidBlue = GlobalApp.getApp().getResources().getColor(R.color.color_409BF6);
    private final static int colorPaleBlue = GlobalApp.getApp().getResources().getColor(R.color.color_9ED5FF);
    private final static int colorSkyBlue = GlobalApp.getApp().getResources().getColor(R.color.color_55ACEE);


    public DreamFinanceChartData(DreamFinanceResultModel result, Context context) {
        this.result = result;
        this.context = context;
    }

    /*---------pie chart---------*/

    public List<WaveItem> getProducts() {

        List<WaveItem> listCacl;
        listCacl = buildProducts();
        return listCacl;
    }

    /**
     * Unlike the other text getters this returns null rather than an empty string when there is no
     * model.
     */
    public String getPipeTitle() {
        return result == null ? null : result.pipeTitle;
    }

    public String getRcmdAmount() {
        // Formatting of the display amount is left to NumberUtils; with no model the text is
        // blank.
        return result == null ? "" : NumberUtils.formatDecimal(result.rcmdInvestmentAmountDisplay);
    }
    public String getAmountLabel() {
        // Puts the unit in parentheses after the investment-amount caption, e.g. a unit of 元
        // yields 投资金额(元).
        return result == null ? "" : "投资金额(" + result.amountUnit + ")";
    }

    public String getSubtitle() {
        if (result == null) {
        }
        return "";
    }


    /*---------line chart---------*/

    public List<List<Float>> getAmountSeries() {
        List<List<Float>> listCacl;
        listCacl = buildAmountSeries();
        return listCacl;
    }

    //生成展示的年份label
    public List<String> getInvestYearLabels() {
        // Returns null, not an empty list, when there is no plan or no years.
        List<String> list = null;

        if (result != null && result.yearlyCollectionPlanDTO != null
            && result.yearlyCollectionPlanDTO.investYears != null) {
            if (result.yearlyCollectionPlanDTO.investYears.size() != 0) {
                int yearsCount = result.yearlyCollectionPlanDTO.investYears.size();
                // Every step-th year is taken, starting at index 0.
                int step = getYearStep(yearsCount);

                list = new ArrayList<>();
                int i = 0;
                for (; i < yearsCount; i += step) {
                    list.add(result.yearlyCollectionPlanDTO.investYears.get(i));
                }
                // i - step is the last index the loop added; if that is not the final year, the
                // final year is appended so the axis ends on it. Example: 10 years gives step 2,
                // indices 0, 2, 4, 6 and 8, the loop exits at i = 10, 8 < 9, so index 9 is added
                // for six labels; with 8 years and step 1 the last index 7 is already present.
                if ((i - step) < (yearsCount - 1)) {
                    list.add(result.yearlyCollectionPlanDTO.investYears.get(yearsCount - 1));
                }
            }
        }
        return list;
    }

    //年份label的位置
    public int getYearPosition(int pos) {
        // -1 signals that there is no year data.
        int position = -1;
        if (result != null && result.yearlyCollectionPlanDTO != null
            && result.yearlyCollectionPlanDTO.investYears != null) {
            if (result.yearlyCollectionPlanDTO.investYears.size() != 0) {
                int yearsCount = result.yearlyCollectionPlanDTO.investYears.size();
                int step = getYearStep(yearsCount);
                // Label pos sits at data index step * pos, the same order getInvestYearLabels
                // built, and the clamp maps the appended final label onto the last year. Example:
                // 10 years, step 2, pos 5 gives 10, clamped to 9.
                position = step * (pos);
                if (position >= yearsCount) {
                    position = yearsCount - 1;
                }
            }
        }
        return position;
    }

    /**
     * Picks the label stride in bands of seven years, so that for up to 36 years the label list
     * has at most eight entries including the appended final year. For example, 15 years gives
     * step 2 and labels at 0, 2, …, 14. Above 36 the step stays 6 and the label count keeps
     * growing.
     */
    private int getYearStep(int yearList) {
        int step;
        if (yearList <= 8) {
            step = 1;
        } else if (yearList <= 15) {
            step = 2;
        } else if (yearList <= 22) {
            step = 3;
        } else if (yearList <= 29) {
            step = 4;
        } else if (yearList <= 36) {
            step = 5;
        } else {
            step = 6;
        }
        return step;
    }

    public List<Integer> getCollectionAmountsDisplay() {
        List<Integer> list = null;
        if (result != null && result.yearlyCollectionPlanDTO != null) {
            // Hands back the model's own list, which may be null.
            list = result.yearlyCollectionPlanDTO.collectionAmountsDisplay;
        }
        return list;
    }

    public List<Integer> getColorList() {
        // Colours for series rows 0, 1 and 2: sky blue for the middle row, pale blue for the outer
        // two, the same mapping getTrendColor gives per row.
        List<Integer> list = new ArrayList<>();
        list.add(colorPaleBlue);
        list.add(colorSkyBlue);
        list.add(colorPaleBlue);
        return list;
    }

    public List<Integer> getLineStyles() {
        // Style codes in the same row order: 2 for the middle row and 1 for the outer two, as
        // getTrendStyle returns.
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(1);
        return list;
    }

    /*---------------------------------------------*/

    private List<List<Float>> buildAmountSeries() {
        // Null when there is no plan; otherwise a list of up to three series in row order. A null
        // series is skipped, so later series move up a place and list positions then differ from
        // the row numbers that getAmountText and getTrendLabel use.
        List<List<Float>> listCacl = null;
        DreamFinanceResultModel.DreamFinanceCollection collectionAmounts;

        if (result != null && result.yearlyCollectionPlanDTO != null) {
            collectionAmounts = result.yearlyCollectionPlanDTO.collectionAmounts;
            listCacl = new ArrayList<>();
            if (collectionAmounts != null && collectionAmounts.index0 != null) {
                listCacl.add(collectionAmounts.index0);
            }
            if (collectionAmounts != null && collectionAmounts.index1 != null) {
                listCacl.add(collectionAmounts.index1);
            }
            if (collectionAmounts != null && collectionAmounts.index2 != null) {
                listCacl.add(collectionAmounts.index2);
            }
        }

        return listCacl;
    }

    public String getAmountText(int row, int position) {

        String amount = null;
        if (result != null && result.yearlyCollectionPlanDTO != null
            && result.yearlyCollectionPlanDTO.collectionAmounts != null) {
            DreamFinanceResultModel.DreamFinanceCollection collectionAmounts = result.yearlyCollectionPlanDTO.collectionAmounts;

            //根据不同的情况，填 正常本息、向上波动、向下波动
            List<Float> list = new ArrayList<>();
            // A row outside 0 to 2 leaves the empty list in place, so the size check below fails
            // and null is returned.
            switch (row) {
                case 0:
                    list = collectionAmounts.index0;
                    break;
                case 1:
                    list = collectionAmounts.index1;
                    break;
                case 2:
                    list = collectionAmounts.index2;
                    break;

            }
            // The position must lie inside the chosen series; the float is turned into a string
            // and then formatted by NumberUtils.
            if (list != null && list.size() > position) {
               return amount = NumberUtils.formatDecimal(String.valueOf(list.get(position)));
            }
        }
        return null;
    }

    public String getTrendLabel(int row, int index) {
        String labelResult = "";
        // Row 0 is the upward-fluctuation line, row 1 the normal principal-and-interest line, row
        // 2 the downward-fluctuation line; any other row gives an empty label.
        switch (row) {
            case 0:
                labelResult = "向上波动";
                break;
            case 1:
                labelResult = "正常本息";
                break;
            case 2:
                labelResult = "向下波动";
                break;
        }
        return labelResult;
    }

    public int getTrendColor(int row, int index) {
        // -1 for rows outside 0 to 2, which as an ARGB int is opaque white.
        int labelResult = -1;
        switch (row) {
            case 0:
                labelResult = colorPaleBlue;
                break;
            case 1:
                labelResult = colorSkyBlue;
                break;
            case 2:
                labelResult = colorPaleBlue;
                break;
        }
        return labelResult;
    }

    public int getTrendStyle(int row, int index) {
        // Outer rows get style 1, the middle row style 2, any other row -1.
        int labelResult = -1;
        switch (row) {
            case 0:
            case 2:
                labelResult = 1;
                break;
            case 1:
                labelResult = 2;
                break;
        }
        return labelResult;
    }

    public String getInvestYearFormat(int pos) {
        if (result != null && result.yearlyCollectionPlanDTO != null
            && result.yearlyCollectionPlanDTO.investYearsFormat != null) {
            // Looks up a year's display string by data index, such as a position from
            // getYearPosition; indices at or past the end give null.
            if (result.yearlyCollectionPlanDTO.investYearsFormat.size() > pos) {
                return result.yearlyCollectionPlanDTO.investYearsFormat.get(pos);
            }
        }
        return null;
    }

    /*---------------------------------------------*/

    public String getAmountUnit() {
        return (result == null) ? null : result.amountUnit;
    }


    public String getDifficultyText() {
        return result == null ? "" : result.dreamsDifficultDisplay;
    }

    public ProductListGson buildProductList() {
        // With no products an unfilled ProductListGson is returned, so callers always receive an
        // object.
        ProductListGson listGson = new ProductListGson();

        if ((result == null) || (result.products == null) || (result.products.size() == 0)) {
            return listGson;
        }
        // Paging fields are zeroed and the model is copied over from the result.
        listGson.totalCount = 0;
        listGson.totalPage = 0;
        listGson.prePage = 0;
        listGson.nextPage = 0;
        listGson.currentPage = 0;
        listGson.model = result.model;

        listGson.products = new ArrayList<>();
        for(Product product:result.products){
            // Only products whose inner productList has entries are kept.
            if(product.productList!=null&&product.productList.size()!=0){
                listGson.products.add(product);
            }
        }
        return listGson;
    }

    private List<WaveItem> buildProducts() {

        // Returns null, not an empty list, when there are no products.
        if ((result == null) || (result.products == null) || (result.products.size() == 0)) {
            return null;
        }

        List<WaveItem> list = new ArrayList<>();
        WaveItem waveItem;
        for (int i = 0; i < result.products.size(); i++) {
            DreamFinanceProduct waveBean = result.products.get(i);

            // The invested amount becomes the slice value, coloured by the product's group code.
            waveItem = new WaveItem(waveBean.investAmount, getColorForGroup(waveBean.groupCategory));

            waveItem.setTag(waveBean.productName);

            // investPercent is scaled by 360 into degrees, e.g. 0.25 becomes a 90-degree offset.
            waveItem.setOffset(waveBean.investPercent * 360.0F);

            waveItem.setLabel(waveBean.investPercentDisplay);

            list.add(waveItem);
        }
        return list;
    }

    private int getColorForGroup(String groupCategory) {
        // -1 is returned both for an empty code and for any code other than 1, 5 or 2.
        int defaultColor = -1;

        if (StringUtils.isEmpty(groupCategory)) {
            return defaultColor;
        }

        final String GROUP_TYPE_BERTHA = "1";
        final String GROUP_TYPE_FORTUNE = "5";
        final String GROUP_TYPE_NORMAL = "2";
        // The string switch compares with equals, so the code must match exactly.
        switch (groupCategory) {
            case GROUP_TYPE_BERTHA:
                defaultColor = colorLightBlue;
                break;
            case GROUP_TYPE_FORTUNE:
                defaultColor = colorMidBlue;
                break;
            case GROUP_TYPE_NORMAL:
                defaultColor = colorDarkBlue;
                break;
        }
        return defaultColor;
    }
}
