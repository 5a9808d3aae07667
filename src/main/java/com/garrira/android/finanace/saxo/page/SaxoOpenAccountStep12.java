/*
 * Adds pickers and linked fields on top of the base step page. onItemClick chooses by item type
 * and key: a PEP help illustration, a separate country screen whose result returns through
 * onBackToTarget, a province/city picker, or a one-column dictionary picker. Pickers and the
 * country screen write the code into the item's hint and the display text into its value.
 * onValueChanged then enables or disables dependent items after the base class has stored the
 * change. Any click that is not handled, and any exception, falls through to the base toast.
 */
package com.garrira.android.finanace.saxo.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.SaxoFormHelper;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.finanace.saxo.page.item.SaxoBaseItem;
import com.garrira.android.finanace.saxo.page.picker.TripleSelectionCallback;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import java.util.ArrayList;

public class SaxoOpenAccountStep12 extends SaxoOpenAccountStep {
    public SaxoOpenAccountStep12() {
    }

    /**
     * Type 7 is the help icon and returns before the key or the container is touched. Type 3 with
     * keys 5, 7 or 11 opens the country screen. Type 4 with keys 8 or 12 opens the region picker,
     * and type 4 with keys 17 or 20 to 25 opens a dictionary picker when the item carries a
     * temporary dictionary name. Anything else, or an exception, ends in the base handler.
     */
    @Override
    protected void onItemClick(View view, SaxoBaseItem from, Item itemData) {
        try {
            clearEditFocus(view);
            int type = itemData == null ? -1 : itemData.getType();
            //helper icon
            if (type == 7) {
                // One guider view is reused across clicks and dismissed in onDestroyView.
                if (guiderView == null) {
                    guiderView = new FundGuiderView();
                }
                SaxoOpenAccountStepContainer container = getContainer();
                SaxoFlowHelper.trackEvent(getScreenName(), "political_illustration");
                SaxoFlowHelper.showPepIllustration(container, guiderView, "政治敏感人物（PEP）");
                return;
            }

            int key = itemData.getKey();
            SaxoFormHelper helper = getContainer().getAccountInfo();
            if (type == 3 && (key == 5 || key == 7 || key == 11)) {
                // The "key", "value" and "extra" entries travel to the country screen and come
                // back under the same names, which onBackToTarget reads to find the item to
                // update.
                Bundle bundle = new Bundle();
                bundle.putInt("key", itemData.getKey());
                bundle.putString("value", itemData.getValue());
                bundle.putString("extra", itemData.getExtra());
                bundle.putParcelableArrayList("country", (ArrayList) helper.getCountryList());
                JumpRouter.from(getActivity()).withBundle(bundle).withBackTag(BackModel.ofTag("BACK")).to(SaxoOpenAccountCountry.class);
                return;
            } else if (type == 4) {
                if (key == 8 || key == 12) {
                    showRegionPicker(from, helper);
                    return;
                }
                if (key == 17 || key == 20 || key == 21 || key == 22 || key == 23 || key == 24 || key == 25) {
                    // The temporary extra holds the dictionary name; if it is null, the click
                    // falls through to the base handler.
                    Object obj = itemData.takeTempExtra(false);
                    if (obj != null) {
                        showDictPicker(from, helper, obj.toString().trim());
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onItemClick(view, from, itemData);
    }

    @Override
    public void onValueChanged(Item item, String value, boolean valueOrExtra) {
        super.onValueChanged(item, value, valueOrExtra);
        if (!valueOrExtra) {
            int key = item.getKey();
            if (key == 7) {
                boolean cn = "CN".equals(item.getExtra());
                updateFieldPair(8, 9, cn);
            }
            if (key == 11) {
                boolean cn = "CN".equals(item.getExtra());
                updateFieldPair(12, 13, cn);
            }
            if (key == 17) {
                String ext = item.getExtra();
                boolean cn = !("7".equals(ext) || "8".equals(ext) || "9".equals(ext));
                setFieldsEnabled(cn);
            }
        }
    }

    /**
     * Applies validate(enabled) to items 18 and 19, but only to those whose views are currently in
     * the list.
     */
    private void setFieldsEnabled(boolean enabled) {
        View view18 = itemList.findChildByItemId(18);
        View view19 = itemList.findChildByItemId(19);
        if (view18 != null && view18.getTag() instanceof SaxoBaseItem) {
            SaxoBaseItem item = (SaxoBaseItem) view18.getTag();
            item.validate(enabled);
        }
        if (view19 != null && view19.getTag() instanceof SaxoBaseItem) {
            SaxoBaseItem item = (SaxoBaseItem) view19.getTag();
            item.validate(enabled);
        }
    }

    /**
     * The first item gets validate(exceptNotNeeded) and the second gets the opposite. When both
     * views exist, a non-blank second item is always cleared, while the first is cleared only when
     * the flag is false. Example: key 7 with extra "CN" calls (8, 9, true), which turns 8 on,
     * turns 9 off and clears 9 while keeping 8.
     */
    private void updateFieldPair(int first, int except, boolean exceptNotNeeded) {
        View viewFirst = itemList.findChildByItemId(first);
        View viewExcept = itemList.findChildByItemId(except);
        SaxoBaseItem first25 = null;
        SaxoBaseItem first27 = null;
        if (viewFirst != null && viewFirst.getTag() instanceof SaxoBaseItem) {
            first25 = (SaxoBaseItem) viewFirst.getTag();
            first25.validate(exceptNotNeeded);
        }
        if (viewExcept != null && viewExcept.getTag() instanceof SaxoBaseItem) {
            first27 = (SaxoBaseItem) viewExcept.getTag();
            first27.validate(!exceptNotNeeded);
        }
        if (first25 != null && first27 != null) {
            String value = first25.getValue();
            String value2 = first27.getValue();
            if (!exceptNotNeeded) {
                if (!StringUtils.isBlank(value)) {
                    first25.setValue(null);
                    first25.setHint(null);
                }
            }
            if (!StringUtils.isBlank(value2)) {
                first27.setValue(null);
                first27.setHint(null);
            }
        }
    }

    /**
     * Applies the country screen's result: extra goes into the hint and value into the value, the
     * same split the pickers use. If "key" is absent, getInt yields 0 and the item looked up is 0.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        Bundle bundle = backModel == null ? null : backModel.getArgument();
        if (bundle != null && this.itemList != null) {
            int key = bundle.getInt("key");
            String value = bundle.getString("value");
            String extra = bundle.getString("extra");
            View v = this.itemList.findChildByItemId(key);
            if (v != null && v.getTag() instanceof SaxoBaseItem) {
                SaxoBaseItem item = (SaxoBaseItem) v.getTag();
                item.setHint(extra);
                item.setValue(value);
            }
        }
    }

    /**
     * Opens a one-column picker over the dictionary's display names. The preselected row is the
     * item's current value, or the first name when the value is blank, and it stays 0 if the value
     * matches no name.
     */
    private synchronized void showDictPicker(final SaxoBaseItem from, SaxoFormHelper helper, String dictName) {
        final SaxoFormHelper formHelper = helper;
        final String dictStr = dictName;
        final SaxoBaseItem itemFrom = from;
        final ArrayList<String> data = formHelper.getDictDisplayNames(dictStr);
        //获取当前item需要定位的数据
        String selectedName = from.getValue();
        if (StringUtils.isBlank(selectedName)) {
            selectedName = data.get(0);
        }
        //获取到当前选中的item,在lst中的定位
        int selectedIndex = 0;
        for (int i = 0, c = data.size(); i < c; i++) {
            if (TextUtils.equals(selectedName, data.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        final PickerDialog picker = new PickerDialog();
        picker.create(getActivity(), new TripleSelectionCallback(selectedIndex, 0, 0) {
            @Override
            protected int[] adjustValues(int[] values, int changedPosition) {
                return values;
            }

            @Override
            protected void onValuesConfirmed(int leftValue, int middleValue, int rightValue) {
                // The confirmed row's name is mapped back to its dictionary entry; the item's hint
                // receives dictSeq and its value the display name.
                SaxoDicConifg.SaxoDataDict dict = formHelper.findDataDict(dictStr, data.get(leftValue));
                if (itemFrom != null && dict != null) {
                    itemFrom.setHint(dict.dictSeq);
                    itemFrom.setValue(dict.dictChDisplayName);
                }
                picker.dismiss();
            }
        });
        picker.setButtonLineVisible(true);
        picker.setData(data, null);
        picker.setSelected(selectedIndex, 0);
        picker.showAt(this.getView());
    }

    /**
     * The item's value is "Province/City" or just "Province"; for example "A/B" preselects
     * province A and city B. The hint stores the matching codes, such as "P/C". With a blank
     * value, the first province and its first city are preselected.
     */
    private synchronized void showRegionPicker(SaxoBaseItem from, SaxoFormHelper helper) {
        final SaxoFormHelper formHelper = helper;
        final SaxoBaseItem itemFrom = from;
        final ArrayList<String> provinces = formHelper.getProvinceNames(true);
        final int count = provinces.size();
        String selectedProvince = from.getValue();
        String selectedCity = null;
        String selectedProvinceCode = null;
        if (StringUtils.isBlank(selectedProvince)) {
            selectedProvince = provinces.get(0);
        } else {
            int pos = selectedProvince.indexOf('/');
            if (pos < 0) {
                //仅仅有省,没有市
            } else {
                //同时具有省-市
                selectedProvince = selectedProvince.substring(0, pos);
            }
        }

        SaxoDicConifg.SaxoProvince province = formHelper.findProvince(selectedProvince);
        selectedProvinceCode = province.code;

        //获取当前选中的省份在当前的索引值
        int selectProvinceIndex = 0;
        for (int i = 0; i < count; i++) {
            String next = provinces.get(i);
            if (TextUtils.equals(selectedProvince, next)) {
                selectProvinceIndex = i;
                break;
            }
        }

        //准备城市列表
        final ArrayList<String> cities = formHelper.getCityNames(selectedProvinceCode, true);
        // A value without '/' makes the whole text the city candidate; if it matches no city, the
        // city index stays 0.
        if (StringUtils.isBlank(from.getValue())) {
            selectedCity = cities.isEmpty() ? null : cities.get(0);
        } else {
            int pos = from.getValue().indexOf("/");
            if (pos >= 0) {
                selectedCity = from.getValue().substring(pos + 1);
            } else {
                selectedCity = from.getValue();
            }
        }

        int selectCityIndex = 0;
        for (int i = 0, c = cities.size(); i < c; i++) {
            if (TextUtils.equals(selectedCity, cities.get(i))) {
                selectCityIndex = i;
                break;
            }
        }

        final PickerDialog picker = new PickerDialog();
        picker.create(getActivity(), new TripleSelectionCallback(selectProvinceIndex, selectCityIndex, 0) {
            @Override
            protected int[] adjustValues(int[] values, int changedPosition) {
                // A change in the province column resets the city index to 0 and reloads the city
                // column for the new province; a null city list also shows a toast.
                if (changedPosition == 0) {
                    //省份变更后重置城市列表
                    values[1] = 0;
                    SaxoDicConifg.SaxoProvince temp = formHelper.findProvince(provinces.get(values[changedPosition]));
                    if (temp != null) {
                        ArrayList<String> temp2 = formHelper.getCityNames(temp.code, true);
                        if (temp2 == null) {
                            //没有城市列表
                            Toasts.showText("取不到" + temp.name + "的城市列表");
                        }
                        picker.setRightColumn(temp2, values[1]);
                    }
                }
                return values;
            }

            @Override
            protected void onValuesConfirmed(int leftValue, int middleValue, int rightValue) {
                // The city list is rebuilt from the confirmed province, and a city is looked up
                // only if the middle index fits that list. Without a city, only the province's
                // name and code are written.
                SaxoDicConifg.SaxoProvince selectedProvince = formHelper.findProvince(provinces.get(leftValue));
                SaxoDicConifg.SaxoCity city = null;
                if (selectedProvince != null) {
                    ArrayList<String> citesData = formHelper.getCityNames(selectedProvince.code, true);
                    if (citesData != null && citesData.size() > middleValue) {
                        city = formHelper.findCity(citesData.get(middleValue));
                    }
                }

                String itemName = null;
                String itemValue = null;
                if (city == null) {
                    //没有选择
                    itemName = selectedProvince.name;
                    itemValue = selectedProvince.code;
                } else {
                    itemName = String.format("%s/%s", selectedProvince.name, city.name);
                    itemValue = String.format("%s/%s", selectedProvince.code, city.code);
                }
                if (itemFrom != null) {
                    itemFrom.setHint(itemValue);
                    itemFrom.setValue(itemName);
                }
                picker.dismiss();
            }

        });
        picker.setButtonLineVisible(true);
        picker.setData(provinces, cities);
        picker.setSelected(selectProvinceIndex, selectCityIndex);
        picker.showAt(this.getView());
    }

    /**
     * Created on the first help-icon click and kept until the view is destroyed.
     */
    protected FundGuiderView guiderView = null;

    /**
     * Dismisses the help illustration so it does not outlive the page's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (guiderView != null) {
            guiderView.dismiss();
            guiderView = null;
        }
    }
}
