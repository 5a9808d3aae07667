/*
 * Keeps the state of the fund list page: the tab list, its page JSON, the month, currency and
 * theme filter lists, the script callbacks, and the controllers created for each tab.
 * setLastPageData must come before parseTabs. parseTabs reads the tab list from the JSON text
 * under "params", stores the success callback and builds pageData as a marked copy of the last
 * page data. parseMonthFilters then loads the filter lists, stores the fail callback and tells the
 * cached controllers. buildFilterSorts turns the lists into filter-bar data, and requestFilter
 * writes a callback call for one tab and hands it to that tab's controller.
 */
package com.garrira.android.v2.fund.model;

import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.FilterSortsGson.FilterSorts;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.fund.FundProductBaseController;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundPageState {
    /**
     * Holds controllers by tab position; FundPageAdp.createFragment fills it and reset empties it.
     */
    private final HashMap<Integer, FundProductBaseController> controllers = new HashMap<Integer, FundProductBaseController>(8);
    private final List<FundTabItem> tabItems = new ArrayList<FundTabItem>(8);
    String successCallback = null;
    String failCallback = null;
    JSONObject lastPageData = null;
    JSONObject pageData = null;
    private String monthTabKey = null;
    private JSONArray monthList = null;
    private JSONArray currencyMonthList = null;
    private JSONArray currencyTypes;
    private JSONArray zhutiList = null;
    /**
     * Index 0 is the default tab's position in tabItems, and index 1 is the default month's
     * position in the built filter data; -1 means not chosen yet.
     */
    int[] selectedIndexes = {-1, -1};
    String defaultMonth = null;

    public int getSelectedTabIndex(){
        return selectedIndexes[0];
    }
    public int getSelectedSubIndex(){
        return selectedIndexes[1];
    }

    public void setLastPageData(JSONObject lastPageData) {
        this.lastPageData = lastPageData;
        // When the nested "lastPageData" is not an object, it is read as JSON text and put back as
        // an object. If parsing throws, the error is printed and the key stays removed.
        if(this.lastPageData!=null&&this.lastPageData.optJSONObject("lastPageData") == null){
            String lastPageDatastr = this.lastPageData.optString("lastPageData");
            if(lastPageDatastr != null)	{
                this.lastPageData.remove("lastPageData");
                try {
                    this.lastPageData.put("lastPageData",NBSJSONObjectInstrumentation.init(lastPageDatastr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public HashMap<Integer, FundProductBaseController> getControllers() {
        return controllers;
    }

    public List<FundTabItem> getTabItems() {
        return tabItems;
    }

    /**
     * Returns the page data; with forLoadTabs set, falls back to the last page data while none is built.
     */
    public JSONObject getPageData(boolean forLoadTabs) {
        if(!forLoadTabs){
            return pageData;
        }else{
            return pageData == null? lastPageData :pageData;
        }

    }

    public JSONObject getLastPageData() {
        return lastPageData;
    }

    /**
     * construct arguments that will be passed to children controller
     */
    public Bundle buildFragmentArgs(int tabIndex) {
        // Before tabs are parsed, the child gets the last page data. Afterwards it gets the built
        // pageData and its tab item, so tabIndex must then be below the tab count.
        boolean hasTabs = tabItems.size() > 0;
        Bundle args = new Bundle();
        if (!hasTabs) {
            if (lastPageData != null) {
                args.putString("LAST_PAGE_DATA",lastPageData.toString());
            }
        } else {
            if (pageData != null) {
                args.putString("LAST_PAGE_DATA",pageData.toString());
            }
            args.putParcelable(FundProductBaseController.tabKey, tabItems.get(tabIndex));
        }
        // Tells the child whether month filters are already loaded; controllers created earlier
        // learn this from notifyControllers instead.
        args.putBoolean(FundProductBaseController.loadSortKey, hasMonthData());
        args.putInt(FundProductBaseController.tabIndexKey, tabIndex);
        return args;
    }

    public boolean parseTabs(JSONObject json) {
        boolean result = false;
        try {
            String params = json.optString("params");
            // The "params" value is JSON text, not a nested object, so it is parsed here.
            JSONObject obj = NBSJSONObjectInstrumentation.init(params);
            JSONArray typeArray = obj.getJSONArray("fundTypeList");
            // The list is cleared only after the array was found, so a payload without
            // "fundTypeList" throws, returns false and keeps the old tabs.
            tabItems.clear();
            for (int i = 0; i < typeArray.length(); ++i) {
                JSONObject jo = typeArray.getJSONObject(i);
                if (jo != null) {
                    if ("true".equalsIgnoreCase(jo.optString("isDefault"))) {
                        // The selected index counts the items added so far, while the FundTabItem
                        // gets the raw array index i. When several entries are marked default, the
                        // last one wins.
                        selectedIndexes[0] = tabItems.size();
                    }
                    tabItems.add(new FundTabItem(jo.optString("name"), jo.optString("code"), i));
                }
            }

            parseCallback(json, true);

            // pageData is rebuilt from the text of lastPageData, which must already be set, and
            // the marks below go into this rebuilt object.
            pageData = JVUtility.STRING_TO_JSON_OBJECT(lastPageData.toString());
            JSONObject pageDatafromLastJSON = pageData.optJSONObject("lastPageData");
            if(pageDatafromLastJSON == null){
                pageDatafromLastJSON = new JSONObject();
                pageData.put("lastPageData",pageDatafromLastJSON);
            }
            pageDatafromLastJSON.put("hasLoadTabs", "1");

            // viewDisplay is copied only when the payload has a non-empty value.
            if(StringUtils.isNotEmpty(json.optString("viewDisplay"))){
                pageDatafromLastJSON.put("viewDisplay", json.optString("viewDisplay"));
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public boolean parseMonthFilters(JSONObject json){
        boolean result = false;
        try {
            JSONObject resultObj = NBSJSONObjectInstrumentation.init(json.optString("params"));
            JSONObject monthMap = resultObj.optJSONObject("monthType");
            JSONObject currencyMonthMap = resultObj.optJSONObject("currencyMonthType");
            // Without a "monthType" object, the tab key, month list and default month all become
            // null, and hasMonthData then depends only on the currency list.
            monthTabKey = monthMap == null ? null : monthMap.optString("tab");
            monthList = monthMap == null ? null : monthMap.optJSONArray("monthList");
            currencyMonthList = currencyMonthMap == null ? null
                    : currencyMonthMap.optJSONArray("monthList");
            defaultMonth = monthMap == null ? null : monthMap.optString("default");
            zhutiList = resultObj.optJSONArray("zhutiList");  //themes
            // Unlike the other lists, the currency types are read from the top level of the
            // payload, not from "params".
            currencyTypes = json.optJSONArray("currencyTypeList");
            parseCallback(json, false);
            // Controllers are notified only after every field is set, so they read the new lists.
            notifyControllers();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean containsCurrency(String tab) {
        boolean curr = false;
        Integer index = null;
        if (!StringUtils.isEmpty(tab))
        try {
            // An empty tab returns false without looking. A missing currency list makes length()
            // throw, which is caught and also gives false. A match anywhere in the list gives
            // true.
            index = currencyTypes.length();
            boolean contain = false;
            for (int i = 0; i < index; i++){
                if (StringUtils.isNotEmpty(currencyTypes.getString(i)) && currencyTypes.getString(i).equals(tab))
                    contain = true;
            }
            curr = contain;
        } catch (Exception e) {
            curr = false;
        }
        return curr;
    }

    public boolean parseCallback(JSONObject json, boolean fillSuccessCallback) {
        boolean result = false;
        try {
            String callback = json.optString("callback");
            // An empty callback keeps the one stored before and returns false.
            if (StringUtils.isNotEmpty(callback)) {
                if (fillSuccessCallback) {
                    successCallback = callback;
                } else {
                    failCallback = callback;
                }
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void notifyControllers() {
        // Only controllers created so far are told; pages made later get the flag through
        // buildFragmentArgs.
        if (controllers.size() > 0) {
            Iterator<Entry<Integer, FundProductBaseController>> it = controllers.entrySet().iterator();
            Entry<Integer, FundProductBaseController> entry;
            FundProductBaseController controller;
            while (it.hasNext()) {
                entry = it.next();
                controller = entry == null ? null : entry.getValue();
                if (entry != null) {
                    controller.onSortTabDataObtained();
                }
            }
        }
    }

    public boolean hasMonthData() {
        return monthList != null || currencyMonthList != null;
    }

    /* builds the callback call for the tab at pos and hands it to its controller */
    public boolean requestFilter(int pos, boolean success) {

        FundProductBaseController controller =getControllers().get(pos);
        if (controller != null) {
            // A null sorts argument means nothing is sent and false is returned.
            String sorts = controller.getFundSortContainer().buildSortsArg(success);
            if (sorts != null) {
                FundTabItem tab = getTabItems().get(pos);
                StringBuilder cmdBuilder = new StringBuilder(64);
                // Example: callback cb, tab code C, sorts [x], flag true and tab name N give
                // cb('C',[x],'true','N'); the sorts value goes in unquoted.
                cmdBuilder.append(success ? successCallback : failCallback).append('(');
                cmdBuilder.append('\'').append(tab.getCode()).append("',").append(sorts).append(",");
                cmdBuilder.append('\'').append(FinanceUtils.isLFlagSet()).append('\'').append(',');
                cmdBuilder.append('\'').append(tab.getName()).append('\'').append(')');
                // The event name passed with the command depends on success.
                controller.onRequestFilter(success, cmdBuilder.toString(),(success ? "onPageChanged" : "onFilterChanged"));
                return true;
            }
        }
        return false;
    }

    public FilterSortsGson buildFilterSorts(boolean onUpdateTabs, String currTabCatCode) {
        // True only when currTabCatCode equals the code of the tab at the selected index. Only
        // then is a default month recorded, and only while none has been recorded yet.
        boolean selectedTabGreaterZero = StringUtils.isNotEmpty(currTabCatCode) && selectedIndexes[0] != -1
                && selectedIndexes[0] < tabItems.size() ? currTabCatCode.equals(tabItems.get(selectedIndexes[0])
                .getCode()) : false;
        FilterSortsGson data = new FilterSortsGson();
        data.filterSorts = new ArrayList<FilterSorts>(onUpdateTabs ? 4 : 2);

        // theme filters
        int count = zhutiList == null ? 0 : zhutiList.length();
        // Tab updates get grouped data: one theme group (style 1003) and one month group (style
        // 1000), each with an item per entry. Otherwise each month becomes its own group (style
        // 1001) with two items that carry the same code and filterValueId -1 and 1.
        if (onUpdateTabs) {
            if (count > 0) {
                FilterSorts sorts = new FilterSorts();
                sorts.filterSortStyle = "1003";
                sorts.filterSortName = "主题筛选";

                sorts.items = new ArrayList<FilterSorts.Items>(count + 1);
                for (int i = 0; i < count; ++i) {
                    JSONObject filterSort = zhutiList.optJSONObject(i);

                    if (filterSort != null) {
                        FilterSorts.Items item = new FilterSorts.Items();
                        item.filterSortValueName = filterSort.optString("name");
                        item.childItemName = filterSort.optString("code");

                        item.filterValueId = i;
                        sorts.items.add(item);
                    }
                }
                data.filterSorts.add(sorts);
            }
            // put month
            JSONArray tempMonthList = containsCurrency(currTabCatCode) ? currencyMonthList : monthList;
            count = tempMonthList == null ? 0 : tempMonthList.length();
            if (count > 0) {
                FilterSorts sorts = new FilterSorts();
                sorts.filterSortStyle = "1000";
                sorts.filterSortName = "all month type";
                sorts.items = new ArrayList<FilterSorts.Items>(count + 1);
                for (int i = 0; i < count; ++i) {
                    JSONObject filterSort = tempMonthList.optJSONObject(i);
                    if (filterSort != null) {
                        String code = filterSort.optString("code");
                        FilterSorts.Items item = new FilterSorts.Items();
                        item.filterSortValueName = filterSort.optString("name");
                        item.childItemName = code;
                        if (filterSort.optBoolean("isDefault")) {
                            // defcheckedIndex is the raw array index, and the last default entry
                            // wins.
                            data.defcheckedIndex = i;
                        }
                        item.filterValueId = i;
                        if (selectedTabGreaterZero && selectedIndexes[1] == -1 && defaultMonth != null
                                && defaultMonth.equals(code)) {
                            // Stored as the item's position in the group, which differs from
                            // filterValueId i when null entries were skipped.
                            selectedIndexes[1] = sorts.items.size();
                        }
                        sorts.items.add(item);
                    }
                }
                data.filterSorts.add(sorts);
            }
        } else {
            JSONArray tempMonthList = containsCurrency(currTabCatCode) ? currencyMonthList : monthList;
            count = tempMonthList == null ? 0 : tempMonthList.length();
            // put month
            for (int i = 0; i < count; ++i) {
                JSONObject filterSort = tempMonthList.optJSONObject(i);
                if (filterSort != null) {
                    FilterSorts sorts = new FilterSorts();
                    sorts.filterSortStyle = "1001";
                    sorts.filterSortName = filterSort.optString("name");
                    if (filterSort.optBoolean("isDefault")) {
                        data.defcheckedIndex = i;
                    }
                    String code = filterSort.optString("code");
                    sorts.items = new ArrayList<FilterSorts.Items>(2);

                    FilterSorts.Items item = new FilterSorts.Items();
                    item.childItemName = code;
                    item.filterValueId = -1;
                    sorts.items.add(item);

                    item = new FilterSorts.Items();
                    item.childItemName = code;
                    item.filterValueId = 1;
                    sorts.items.add(item);
                    if (selectedTabGreaterZero && selectedIndexes[1] == -1 && defaultMonth != null
                            && defaultMonth.equals(code)) {
                        // Here the stored position is the group's index in filterSorts. Example:
                        // months m1 and m2, with defaultMonth equal to m2's code, give 1.
                        selectedIndexes[1] = data.filterSorts.size();
                    }
                    data.filterSorts.add(sorts);
                }
            }
        }
        return data;
    }
    /**
     * selectedIndexes, defaultMonth and currencyTypes are not cleared here.
     */
    public void reset(){
        successCallback = null;
        failCallback = null;
        lastPageData = null;
        pageData = null;
        tabItems.clear();
        controllers.clear();
        monthTabKey = null;
        monthList = null;
        currencyMonthList = null;
        zhutiList = null;
    }

    /**
     * These one-line members are other names that delegate to the methods above.
     */
    public boolean hasSortData() { return hasMonthData(); }

    public JSONObject getPageModel(boolean forLoadTabs) { return getPageData(forLoadTabs); }

    public FilterSortsGson getFilterSorts(boolean onUpdateTabs, String currTabCatCode) { return buildFilterSorts(onUpdateTabs, currTabCatCode); }

    public void setPageData(JSONObject pageData) { setLastPageData(pageData); }

    public int getTabs() { return getSelectedTabIndex(); }

    public Bundle createArguments(int tabIndex) { return buildFragmentArgs(tabIndex); }

    public JSONObject getDefaultPageData() { return getLastPageData(); }

    /** True when the showHeadView payload carries this page's tab list; the tabs are then taken from it. */
    public boolean matchesPage(JSONObject json) { return parseTabs(json); }
}
