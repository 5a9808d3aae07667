/*
 * Turns a URL parameter of filter option ids joined by "-" into a map from filter key to filter
 * value, using the server-provided filter/sort groups. buildFilterMap splits the parameter, parses
 * each piece to an int, and for every group looks the id up in its items through findItemById and
 * in its extra list through findExtraItemById. All matches go into one HashMap, so a later match
 * with the same filterKey overwrites an earlier one.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson.ExtraItem;
import com.garrira.android.v2.app.api.gson.FilterSortsGson.FilterSorts;
import com.garrira.android.v2.app.api.gson.FilterSortsGson.FilterSorts.Items;
import com.garrira.android.v2.app.finance.model.FormControlType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterMapBuilder {

	/**
	 * 把以"-"分隔的筛选项id转换成筛选条件Map
	 */
	public static Map<String, String> buildFilterMap(String mLastUrlParam, List<FilterSorts> sorts) {
		// A null or empty parameter returns null, not an empty map, so callers must check for
		// null.
		if (StringUtils.isEmpty(mLastUrlParam)) {
			return null;
		}
		Map<String, String> filters = new HashMap<String, String>();
        // Without a "-", the whole parameter is one id: "12-30" searches ids 12 and 30, while "12"
        // searches only 12.
        if(mLastUrlParam.contains("-")){
        	String[] infos = mLastUrlParam.split("-");
        	for (String string : infos) {
        		for (FilterSorts data : sorts) {
        			if(data.items!=null&&data.items.size()>0){
        				// A piece that does not parse becomes 0 through the parseInt default, so
        				// it matches any item whose filterValueId is 0.
        				Items list = findItemById(data.items, NumberUtils.parseInt(string, 0));
    					if(list!=null)
    					filters.put(list.filterKey, list.filterValue);
    				}
    				if(data.extra!=null&&data.extra.size()>0){
    					ExtraItem list = findExtraItemById(data.extra, NumberUtils.parseInt(string, 0));
    					if(list!=null){
    						// Only extra entries whose type equals the checkbox code add a filter;
    						// other types add nothing.
    						if(list.type.equals(FormControlType.CHECKBOX.getCode())){
    							filters.put(list.filterKey, list.filterValue);
    						}else if(list.type.equals(FormControlType.INPUTRANGE.getCode())){
    						}
    						
    					}
    				}
        		}
			}
        }else{
			// Same lookup as the loop above, applied to the single id.
			for (FilterSorts data : sorts) {
				if(data.items!=null&&data.items.size()>0){
					Items list = findItemById(data.items, NumberUtils.parseInt(mLastUrlParam, 0));
					if(list!=null)
					filters.put(list.filterKey, list.filterValue);
				}
				if(data.extra!=null&&data.extra.size()>0){
					ExtraItem list = findExtraItemById(data.extra, NumberUtils.parseInt(mLastUrlParam, 0));
					if(list!=null){
						if(list.type.equals(FormControlType.CHECKBOX.getCode())){
							filters.put(list.filterKey, list.filterValue);
						}else if(list.type.equals(FormControlType.INPUTRANGE.getCode())){
						}
						
					}
				}
			}
        }
		return filters;
	}
	
	/**
	 * Linear search that returns the first extra entry with a matching id, or null if none
	 * matches.
	 */
	private static ExtraItem findExtraItemById(List<ExtraItem> infos, int itemId) {
		for (ExtraItem item : infos) {
			if (itemId == item.filterValueId) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Checks each top-level item and then its direct children before moving to the next item;
	 * deeper levels are not searched and the first match wins.
	 */
	private static Items findItemById(List<Items> infos, int itemId) {
		for (Items item : infos) {
			if (itemId == item.filterValueId) {
				return item;
			} else {
				if(item.childItems!=null&&item.childItems.size()>0){
					for (Items item1 : item.childItems) {
						if (itemId == item1.filterValueId) {
							return item1;
						}
					}
				}
			}
		}
		return null;
	}
}
