/*
 * Turns a server-supplied list of filter/sort definitions plus a dash-separated string of selected
 * value ids into one FilterSortState per definition, each holding SortOption entries whose
 * selection mirrors those ids. The parse method builds the states, and the constructor chooses one
 * of four item types from the style string. The grouped type builds one option per item or child
 * item; the other three build a single option whose selection and exclusive choice live in bit
 * flags. Callers then read labels, the resolved FilterSorts.Items, and collected key/value
 * filters, or push a new flag value through setStateValue; clone gives an independent copy of the
 * options for editing.
 */
package com.garrira.android.common.widget.filter.sort;

import android.os.Bundle;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.FilterSortsGson.FilterSorts;
import com.garrira.android.v2.app.finance.ui.widget.filter.FilterStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterSortState implements ViewStateCheckable.ViewState, Cloneable {
    private FilterSortState() {
    }

    /**
     * Here position is the index of this definition within the parsed list and is stored as
     * sortIndex; the options built below also record it as their groupIndex.
     */
    public FilterSortState(FilterSorts sorts, int position, int[] filterValueIds) {
        this.sorts = sorts;
        this.sortIndex = position;
        String filterSortStyle = sorts.filterSortStyle;
        boolean srcDismissOnTouch = false;

        SortOption option = null;

        // The three matching styles take the grouped path. getStateFlags returns 0x01 only for the
        // custom and "1005" styles, so "1000" builds a flat list in which the first option is
        // selected by default.
        if ("1000".equals(filterSortStyle) || FilterStyles.isCustomStyle(filterSortStyle) || "1005".equals(filterSortStyle)) {
        	srcDismissOnTouch = getStateFlags() == 0x01;
            itemType = ITEM_TYPE_MULTI;
            buildOptions(position, srcDismissOnTouch, filterValueIds);
            applyExtras(sorts, filterValueIds);

            // On the flat path the label becomes the name of the first checked option. On the
            // grouped path, or when nothing resolves, it is the definition name; if there are no
            // options and no title, filterName stays null.
            if (!srcDismissOnTouch) {
                String title = getDisplayName(null);
                if (StringUtils.isNotEmpty(title)) {
                    filterName = title;
                } else {
                    if (options.size() > 0) {
                        filterName = this.sorts.filterSortName;
                    }
                }
            } else {
                filterName = this.sorts.filterSortName;
            }
        } else if ("1001".equals(filterSortStyle)) {
            itemType = ITEM_TYPE_SINGLE_EXCLUSIVE;
            option = createTopOption(sorts.items, position, filterValueIds);
            options.add(option);
            // A non-null sortRule other than "desc" forces the exclusive bit, so findItem resolves
            // to the second item whatever the ids selected.
            if (sorts.sortRule != null && !SORT_RULE_DESC.equals(sorts.sortRule)) {
                option.setExclusive(true);
            }
            filterName = sorts.filterSortName;
        } else if ("1002".equals(filterSortStyle)) {
            itemType = ITEM_TYPE_TOGGLE;
            option = createTopOption(sorts.items, position, filterValueIds);
            options.add(option);
            // For a toggle, the exclusive (second item) match counts as unselected: flags 0x03
            // become 0x02, and findItem then returns item 1.
            if (option.isSelected() && option.isExclusive())
                option.setSelected(false);
            filterName = sorts.filterSortName;
        } else {
            itemType = ITEM_TYPE_SINGLE;
            option = createTopOption(sorts.items, position, filterValueIds);
            options.add(option);
            filterName = sorts.filterSortName;
        }

        // Only the single-option styles copy their flag bits into position; the grouped style
        // keeps position at 0.
        if (option != null) {
            this.position = option.flags;
        }
    }
    
	@Override
	public Object clone() throws CloneNotSupportedException {
		FilterSortState state = null;
		try {
			state = (FilterSortState) super.clone();

		} catch (Exception e) {
			// This fallback rebuilds the scalar fields by hand; the code after the catch then
			// fills in sorts, extras and options for both paths.
			state = new FilterSortState();

			state.itemType = this.itemType;
			state.position = this.position;
			state.sortIndex = this.sortIndex;
			state.filterName = this.filterName;
		}

		state.sorts = this.sorts;
		// A new Bundle is made only when there are entries to copy; otherwise the clone keeps
		// whatever the shallow copy carried.
		if (extras != null && !extras.isEmpty()) {
			state.extras = new Bundle();
			state.extras.putAll(extras);
		}

		if (options != null) {
			state.options = new ArrayList<SortOption>(options.size());
			int len = options.size();
			for (int i = 0; i < len; i++) {
				SortOption item = options.get(i);
				state.options.add((SortOption) item.clone());
			}
		}
		return state;
	}

    private static final int ITEM_TYPE_SINGLE = 1;
    private static final int ITEM_TYPE_TOGGLE = 2;
    private static final int ITEM_TYPE_SINGLE_EXCLUSIVE = 3;
    private static final int ITEM_TYPE_MULTI = 4;

    private static final String SORT_RULE_DESC = "desc";

    /**
     * One of the ITEM_TYPE_* constants, chosen by the constructor from the style string; findItem
     * and callers of getStateType branch on it.
     */
    int itemType = -1;
    /**
     * The flag bits of the single option: 0x01 for selected and 0x02 for exclusive. It is returned
     * by getStateValue and replaced by setStateValue.
     */
    int position = 0;
    int sortIndex;
    String filterName = null;
    FilterSorts sorts = null;
    ArrayList<SortOption> options = new ArrayList<SortOption>(1);
    Bundle extras = null;

    /**
     * Created lazily, so applyExtras and callers can write through this getter without a null
     * check.
     */
    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }
    
    /**
     * Maps an option back to its source item. Grouped states use the option's indices. A toggle
     * returns item 0 when the option is selected and item 1 otherwise, falling back to item 0 when
     * only one exists. It returns null when there are no items or the indices are both -1.
     */
    public FilterSorts.Items findItem(SortOption option) {
		if (itemType == ITEM_TYPE_MULTI) {
			if (option.childIndex != -1) {
				return sorts.items.get(option.itemIndex).childItems
						.get(option.childIndex);
			} else if (option.itemIndex != -1) {
				return sorts.items.get(option.itemIndex);
			}
		} else if (itemType == ITEM_TYPE_TOGGLE) {
			int size = sorts.items == null ? 0 : sorts.items.size();
			if (size > 0) {
				return option.isSelected() ? sorts.items.get(0)
						: (size > 1 ? sorts.items.get(1) : sorts.items.get(0));
			}
		} else {
			int size = sorts.items == null ? 0 : sorts.items.size();
			if (size > 0) {
				// Exclusive resolves to the second item, or to the first when only one exists,
				// and otherwise to the first item.
				return option.isExclusive() ? (size > 1 ? sorts.items.get(1) : sorts.items.get(0))
						: sorts.items.get(0);
			}
		}
		return null;
	}

    @Override
    public String toString() {
		return "title=" + getLabel() + ",itemType=" + itemType;
	}
    /**
     * Every definition receives the same filterValueIds array. For example, "12 - 30" loses its
     * spaces, splits to [12, 30], and each state selects the items whose filterValueId is 12 or
     * 30.
     */
    public static List<FilterSortState> parse(FilterSortsGson data, String selectedParams) {
        List<FilterSorts> list = (data == null ? null : data.filterSorts);
        if (list != null) {
            int[] filterValueIds = null;
            int size = list.size();
            if (StringUtils.isNotEmpty(selectedParams)) {
                selectedParams = selectedParams.replaceAll("\\s", "");
                String[] paramArrays = selectedParams.split("-");
                size = (paramArrays == null ? 0 : paramArrays.length);
                if (size != 0)
                    filterValueIds = new int[size];
                for (int i = 0; i < size; i++) {
                    // Each piece goes through NumberUtils.parseInt with -1 as the fallback
                    // argument.
                    filterValueIds[i] = NumberUtils.parseInt(paramArrays[i], -1);
                }
            } else {
                filterValueIds = null;
            }

            size = list.size();
            List<FilterSortState> results = new ArrayList<FilterSortState>(size + 1);
            for (int i = 0; i < size; i++) {
                FilterSorts sort = list.get(i);
                results.add(new FilterSortState(sort, i, filterValueIds));
            }
            return results;
        }
        // This null, returned when data or its list is null, is separate from an empty result
        // list.
        return null;
    }
    
    /**
     * For each extra whose filterValueId appears among the selected ids, its key/value pair is
     * stored. When several extras share a key, the first one matched wins because existing keys
     * are not overwritten.
     */
    public void applyExtras(FilterSorts sorts, int[] filterValueIds) {
        if (filterValueIds == null || filterValueIds.length == 0) {
            return;
        }

        if (sorts != null && sorts.extra != null && sorts.extra.size() != 0) {
            int checkId;
            for (FilterSortsGson.ExtraItem extra : sorts.extra) {
                for (int i = 0; i < filterValueIds.length; i++) {
                    checkId = filterValueIds[i];
                    if (checkId == extra.filterValueId) {
                        if (!getExtras().containsKey(extra.filterKey)) {
                            getExtras().putString(extra.filterKey, extra.filterValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the selected options in list order, so index 0 is what getDisplayName uses as the
     * default option.
     */
    public List<SortOption> getCheckedOptions() {
        List<SortOption> results = new ArrayList<SortOption>(2);
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                results.add(options.get(i));
            }
        }
        return results;
    }
    
    /**
     * A negative argument acts as a wildcard. With both negative this returns every checked
     * option. For example, (2, -1) returns the selected options under top item 2, whatever their
     * child index.
     */
    public List<SortOption> findOptions(int itemTopIndex, int itemIndex) {
        List<SortOption> results;
        boolean flagKeepTopIndex = (itemTopIndex < 0);
        boolean flagKeepItemIndex = (itemIndex < 0);
        if (flagKeepTopIndex && flagKeepItemIndex) {
            results = getCheckedOptions();
        } else {
            results = new ArrayList<SortOption>(2);
            for (int i = 0; i < options.size(); i++) {
                SortOption option = options.get(i);
                if (option.isSelected()) {
                    boolean found = true;
                    if (!flagKeepTopIndex) {
                        found = (option.itemIndex == itemTopIndex);
                    }
                    if (found) {
                        if (!flagKeepItemIndex) {
                            found = (option.childIndex == itemIndex);
                        }
                        if (found) {
                            results.add(option);
                        }
                    }
                }
            }
        }
        return results;
    }

    public ArrayList<SortOption> getOptions() {
        return options;
    }

    /**
     * Unlike findOptions, this ignores selection and needs both indices to match exactly; the -1
     * placeholders have to be passed as -1.
     */
    public SortOption findOption(int itemTopIndex, int itemIndex) {
        int len = options.size();
        SortOption option;
        for (int i = 0; i < len; i++) {
            option = options.get(i);
            if (option.itemIndex == itemTopIndex && option.childIndex == itemIndex) {
                return option;
            }
        }
        return null;
    }

    public SortOption findOptionExact(int groupIndex, int itemTopIndex, int itemIndex) {
        int len = options.size();
        SortOption option;
        for (int i = 0; i < len; i++) {
            option = options.get(i);
            if (option.groupIndex == groupIndex && option.itemIndex == itemTopIndex && option.childIndex == itemIndex) {
                return option;
            }
        }
        return null;
    }

    /**
     * With a null argument the first checked option is used, and the result is null when nothing
     * is checked.
     */
    public String getDisplayName(SortOption preOption) {
        if (preOption == null) {
            List<SortOption> checked = getCheckedOptions();
            if (checked.size() > 0) {
                preOption = checked.get(0);
            }
        }

        FilterSorts.Items item;
        String title = null;
        if (preOption != null) {
            // Top options from createTopOption carry itemIndex -1, so they are labelled with the
            // definition name rather than an item name.
            if (preOption.itemIndex == -1) {
                title = sorts.filterSortName;
            } else {
                if (preOption.childIndex == -1) {
                    item = sorts.items.get(preOption.itemIndex);
                } else {
                    item = sorts.items.get(preOption.itemIndex).childItems.get(preOption.childIndex);
                }
                title = StringUtils.isEmpty(item.filterSortDisplayName) ? item.filterSortValueName : item.filterSortDisplayName;
            }
        }
        return title;
    }

    /**
     * Walks the selected options in order and resolves each through findItem. A later option with
     * the same filterKey overwrites an earlier one. Display names are joined with a trailing dash,
     * so two items A and B give "A-B-".
     */
    public HashMap<String, String> collectFilters(HashMap<String, String> values, StringBuilder displayBuilder) {
        if (values == null) {
            values = new HashMap<String, String>(0x06);
        }

        SortOption option;
        FilterSorts.Items item;
        for (int i = 0; i < options.size(); i++) {
            option = options.get(i);
            if (option.isSelected()) {
                item = findItem(option);
                if (item != null) {
                    // Items with an empty key still contribute to the display text but not to the
                    // map.
                    if (StringUtils.isNotEmpty(item.filterKey))
                        values.put(item.filterKey, item.filterValue);
                    if (displayBuilder != null)
                        displayBuilder.append(item.filterSortValueName).append("-");
                }
            }
        }
        return values;
    }

    /**
     * When isMulti is true, items with child lists become grouped child options and the rest
     * become plain indexed options with no default selection. Otherwise every item becomes an
     * indexed option, and the first is selected when none of the ids matched.
     */
    private void buildOptions(int position, boolean isMulti, int[] filterValueIds) {
        FilterSorts.Items parentItem;

        SortOption groupOption = null;
        int itemCount = (sorts == null ? null : sorts.items) == null ? 0 : sorts.items.size();
        if (itemCount > 0) {
            if (isMulti) {
                for (int i = 0; i < itemCount; i++) {
                    parentItem = sorts.items.get(i);
                    if (parentItem.childItems != null) {
                        buildGroupOptions(parentItem, position, i, filterValueIds);
                    } else {
                        options.add(createIndexedOption(sorts.items, position, i, filterValueIds));
                    }
                }
            } else {
                SortOption option = null;
                boolean isEmptySelections = true;
                for (int i = 0; i < itemCount; i++) {
                    option = createIndexedOption(sorts.items, position, i, filterValueIds);
                    groupOption = (groupOption == null ? option : groupOption);
                    isEmptySelections = (option.isSelected() ? false : isEmptySelections);
                    options.add(option);
                }
                if (isEmptySelections && groupOption != null) {
                    groupOption.setSelected(true);
                }
            }
        }
    }

    /**
     * Adds one option per child, tagged with the parent index. Each group defaults its own first
     * child to selected when none of its children matched, so several groups can each contribute a
     * selection.
     */
    private void buildGroupOptions(FilterSorts.Items parentItem, int position, int groupIndex,
								   int[] filterValueIds) {
		SortOption option = null, groupOption = null;
		int itemCount = parentItem.childItems == null ? 0
				: parentItem.childItems.size();

		boolean isEmptySelections = true;
		for (int i = 0; i < itemCount; i++) {
			option = createChildOption(parentItem.childItems, position,
					groupIndex, i, filterValueIds);

			groupOption = (groupOption == null ? option : groupOption);
			isEmptySelections = option.isSelected() ? false : isEmptySelections;

			options.add(option);
		}

		if (isEmptySelections && groupOption != null)
			groupOption.setSelected(true);

		return;
	}

    /**
     * Builds the single option used by the non-grouped styles. Selection lives in flags because
     * itemIndex stays -1. For example, items with ids [5, 9] and selected ids [9] give
     * selectedIndex 1, so the flags become 0x03 (selected and exclusive).
     */
    private SortOption createTopOption(List<FilterSorts.Items> items, int groupIndex, int[] filterValueIds) {
        SortOption option = null;

        option = new SortOption(groupIndex);
        int filterValueId;
        int selectedIndex = -1;

        int itemLength = items == null ? 0 : items.size();
        if (filterValueIds != null && itemLength > 0) {
            
        	// Only the first item whose id is among the selected ids counts; the labelled break
        	// stops both loops.
        	filterValueIds: for (int i = 0; i < itemLength; i++) {
                filterValueId = items.get(i).filterValueId;
                for (int j = 0; j < filterValueIds.length; j++) {
                    if (filterValueIds[j] == filterValueId) {
                        selectedIndex = i;
                        break filterValueIds;
                    }
                }
            }

            if (selectedIndex != -1) {
                option.setSelected(true);
                // The exclusive bit is defined only for two-item lists, where it marks the second
                // item.
                if (itemLength == 2) {
                    option.setExclusive(selectedIndex == 1);
                }
            }
        }
        return option;
    }

    /**
     * The option's groupIndex is the state position and its itemIndex is the item's list index; it
     * is selected when the item's filterValueId appears among the ids.
     */
    private SortOption createIndexedOption(List<FilterSorts.Items> items, int groupIndex, int itemIndex, int[] filterValueIds) {
        SortOption option = new SortOption(groupIndex, itemIndex);
        int filterValueId;
        if (filterValueIds != null) {
            filterValueId = items.get(itemIndex).filterValueId;
            for (int i = 0; i < filterValueIds.length; i++) {
                if (filterValueIds[i] == filterValueId) {
                    option.setSelected(true);
                    break;
                }
            }
        }
        return option;
    }

    private SortOption createChildOption(List<FilterSorts.Items> items,
    		int position, int groupIndex, int itemIndex, int[] filterValueIds) {
    	
        // This option stores the state position as groupIndex, the parent item index as itemIndex
        // and the child's index as childIndex, which is the layout findItem and findOptionExact
        // expect.
        SortOption option = new SortOption(position, groupIndex, itemIndex);
        int checkedFilterValueId;
        if (filterValueIds != null) {
            checkedFilterValueId = items.get(itemIndex).filterValueId;
            for (int i = 0; i < filterValueIds.length; i++) {
                if (filterValueIds[i] == checkedFilterValueId) {
                    option.setSelected(true);
                    break;
                }
            }
        }
        return option;
    }

    public FilterSorts getSorts() {
        return sorts;
    }

    public FilterSorts getFilterSorts() {
        return getSorts();
    }

    public int getViewType() {
        return getStateType();
    }

    public void setLabel(String title) {
        setTitle(title);
    }

    public String getOptionLabel(SortOption preOption) {
        return getDisplayName(preOption);
    }

    public HashMap<String, String> appendParams(HashMap<String, String> values, StringBuilder displayBuilder) {
        return collectFilters(values, displayBuilder);
    }

    public int getFlags() {
        return getStateFlags();
    }

    @Override
    public String getLabel() {
        return filterName;
    }

    public void setTitle(String title) {
        filterName = title;
    }

    @Override
    public int getStateType() {
        return itemType;
    }

    @Override
    public int getStateValue() {
        return position;
    }

    @Override
    public int getStateFlags() {
        // The value 0x01 sends the constructor down the grouped-option path, and 0x00 sends it to
        // the flat path.
        return (FilterStyles.isCustomStyle(sorts.filterSortStyle) || "1005"
				.equals(sorts.filterSortStyle)) ? 0x01 : 0x00;
    }

    @Override
    public void setStateValue(int value) {
        this.position = value;
        for (int i = 0, len = this.options.size(); i < len; i++) {
            options.get(i).updateFlags(value, false);
        }
    }

    /**
     * Identifies one choice by groupIndex, itemIndex and childIndex, with -1 meaning the level is
     * unused. When itemIndex is -1 the selection is read from flags; otherwise it is read from the
     * selected field.
     */
    public static class SortOption implements Cloneable {
        public int groupIndex = -1;
        public int itemIndex = -1;
        public int childIndex = -1;

        private int flags = 0x00;
        boolean selected = false;

        public SortOption(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public SortOption(int groupIndex, int itemIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
        }

        public SortOption(int groupIndex, int topIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = topIndex;
            this.childIndex = childIndex;
        }

        public int getFlags() {
            return flags;
        }

        public boolean isSelected() {
            if (itemIndex == -1) {
                return (flags & 0x01) == 0x01;
            }
            return selected;
        }

        public boolean isExclusive() {
            return (flags & 0x02) == 0x02;
        }

        /**
         * For top options both the field and bit 0x01 change, so isSelected and getFlags stay
         * consistent.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (itemIndex == -1) {
                if (selected) {
                    flags |= 0x01;
                } else {
                    flags &= ~0x01;
                }
            }
        }

        public void setExclusive(boolean exclusive) {
            if (exclusive) {
                flags |= 0x02;
            } else {
                flags &= ~0x02;
            }
        }
        
        /**
         * Replaces all flag bits at once. With force set, indexed options also take their
         * selection from bit 0x01.
         */
        public void updateFlags(int flags, boolean force) {
            this.flags = flags;
            if (itemIndex == -1) {
                this.selected = isSelected();
            } else if (force) {
                this.selected = (this.flags & 0x01) == 0x01;
            }
        }
        
        @Override
        protected Object clone() throws CloneNotSupportedException {
        	return super.clone();
        }
    }
}
