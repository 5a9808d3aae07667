/*
 * Backs a list of bonus coupons the user can tick. The list holds an optional single-choice row
 * drawn from the selected bonuses, then one row per usable bonus. Each row is an ItemSlot naming
 * its group ("ONLY" or "MORE") and its index in that group. Checked flags live in selectionMap,
 * keyed by group and then by index, cloned from the caller's map and read back through
 * getSelections. Usable bonuses with face value "0" are recorded in hiddenPositions and left out
 * of the list, and toDataPosition maps list positions to item positions. Each click first asks the
 * BonusChooseWindow to validate the new total and count, then updates checkedTotal and calls
 * refreshState.
 */
package com.garrira.android.v2.app.finance.bonus.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection;
import com.garrira.android.v2.app.finance.bonus.wiget.BonusChooseWindow;
import com.garrira.android.v2.app.finance.bonus.wiget.BonusCouponPopup;
import com.garrira.android.v2.app.finance.bonus.wiget.MutilBonusCheckView;
import com.garrira.android.v2.app.finance.bonus.wiget.SingleBonusCheckView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BonusSelectAdapter<T> extends BaseAdapter {
    /**
     * One slot per row before hiding, in display order; when an "ONLY" slot exists it sits at
     * position 0.
     */
    ArrayList<ItemSlot> items = new ArrayList<ItemSlot>();

    BonusChooseWindow listener;
    Activity activity;
    LayoutInflater inflater;
    BonusSelection bonusData;

    /**
     * Checked flags per group, each SparseBooleanArray keyed by a slot's index within its group;
     * isItemChecked and setItemChecked read the group's array without a null check.
     */
    Map<String, SparseBooleanArray> selectionMap = new HashMap<String, SparseBooleanArray>();
    /**
     * Running sum of sourceType over checked rows, adjusted on each accepted click and recomputed
     * by selectAll and by the single-card popup.
     */
    int checkedTotal = 0;
    /**
     * Becomes 1 once an "ONLY" slot is added, so usable bonus i sits at item position i +
     * singleOffset.
     */
    private int singleOffset = 0;

    /**
     * Holds item positions, not list positions, in ascending order as rebuildItems adds them.
     */
    ArrayList<Integer> hiddenPositions = new ArrayList<Integer>(); //零钞隐藏的项

    public BonusSelectAdapter(BonusChooseWindow listener, Activity activity, BonusSelection initData, Map<String, SparseBooleanArray> selectionMap, int checkedTotal) {
        this.listener = listener;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        copySelections(selectionMap);
        this.checkedTotal = checkedTotal;
        bonusData = initData;
        // rebuildItems reads both the copied "ONLY" flags and bonusData, so both must be set
        // first.
        rebuildItems();
    }

    /**
     * 复制选择关系
     */
    private void copySelections(Map<String, SparseBooleanArray> editingSelections) {
        if (editingSelections != null) {
            for (Map.Entry<String, SparseBooleanArray> entry : editingSelections.entrySet()) {
                if (entry.getValue() != null) {
                    // Each array is cloned so toggling rows changes only this adapter's copy; keys
                    // whose array is null are not copied.
                    selectionMap.put(entry.getKey(), entry.getValue().clone()); // 克隆
                }
            }
        }
    }

    private void addItem(String type, Integer index) {
        items.add(new ItemSlot(type, index));
    }

    /**
     * The single row shows the index already checked in "ONLY", or else the first selected bonus
     * whose faceValue is not "0". For example, selectedBonuses with faceValues "0" and "5" and
     * nothing checked give an ONLY slot with index 1. With neither, no single row is added and
     * singleOffset stays 0.
     */
    private void rebuildItems() {
        items.clear();
        int singleIndex = findSingleCheckedIndex();
        if (singleIndex >= 0) {
            addItem("ONLY", singleIndex);
            singleOffset = 1;
        } else {
            int firstIndex = findFirstNonZeroIndex();
            if (firstIndex >= 0) {
                addItem("ONLY", firstIndex);
                singleOffset = 1;
            }
        }
        List<BonusSelection.BonusItem> usables = bonusData.usableBonuses;
        if (usables != null && usables.size() != 0) {
            for (int i = 0; i < usables.size(); i++) {
                BonusSelection.BonusItem bonus = usables.get(i);
                //零钞项处理
                if ("0".equals(bonus.faceValue)) {
                    hiddenPositions.add(singleOffset + i);
                } else if ("1".equals(bonus.faceValue)) {
                    if (hiddenPositions.contains(singleOffset + i)) {
                        hiddenPositions.remove(singleOffset + i);
                    }
                }
                // Every usable bonus gets a slot, hidden or not, so "MORE" indexes stay aligned
                // with usableBonuses.
                addItem("MORE", i); //usable
            }
        }
    }

    /**
     * Returns -1 when the "ONLY" array is missing, empty or holds only false, which sends
     * rebuildItems to findFirstNonZeroIndex.
     */
    private int findSingleCheckedIndex() {
        SparseBooleanArray singleSelected = selectionMap.get("ONLY");
        if (singleSelected == null || singleSelected.size() == 0) {
            return -1;
        }
        for (int i = 0; i < singleSelected.size(); i++) {
            // Scans the stored entries in key order and returns the first key set to true.
            if (singleSelected.valueAt(i)) {
                return singleSelected.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Returns the index into selectedBonuses, or -1 for a null or empty list or when every entry
     * has faceValue "0".
     */
    private int findFirstNonZeroIndex() {
        List<BonusSelection.BonusItem> list = bonusData.selectedBonuses;
        if (list == null || list.size() == 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            BonusSelection.BonusItem b = list.get(i);
            if (!"0".equals(b.faceValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取被选中的项
     */
    public ArrayList<T> getCheckedItems() {
        // Walks every slot, hidden ones included, and casts each checked slot's bonus to T; a slot
        // whose index is past its list adds null.
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            boolean checked = isItemChecked(i);
            if (checked) {
                BonusSelection.BonusItem bonus = resolveBonusItem(items.get(i));
                list.add((T) bonus);
            }
        }
        return list;
    }

    public Map<String, SparseBooleanArray> getSelections() {
        // Returns the adapter's own map, so clicks made later are visible through it.
        return selectionMap;
    }

    public int getCheckedTotal() {
        return checkedTotal;
    }

    /**
     * 统计未隐藏加息券的面值之和，checkOnly为true时只统计被选中的项
     */
    public int sumAmount(boolean checkOnly) {
        // Hidden rows are skipped in both modes, and each row adds its bonus's sourceType. For
        // example, visible rows with sourceType 3 and 5, with only the 5 checked, give 5 for
        // sumAmount(true) and 8 for sumAmount(false).
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isHidden(i))
                continue;
            BonusSelection.BonusItem bonus = resolveBonusItem(items.get(i));
            int amount = bonus.sourceType;
            boolean checked = isItemChecked(i);
            if (checkOnly && checked) {
                total += amount;
            }
            if (!checkOnly) {
                total += amount;
            }
        }
        return total;
    }

    /**
     * 全选或全部取消
     */
    public void selectAll(boolean inSelectAll) {
        if (inSelectAll) {
            // The total uses visible rows only, which matches setItemChecked leaving hidden rows
            // unchecked.
            checkedTotal = sumAmount(false);
        } else {
            checkedTotal = 0;
        }
        for (int i = 0; i < items.size(); i++) {
            setItemChecked(i, inSelectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * 检查某一项，是否已被用户选中
     */
    private boolean isItemChecked(int index) {
        String type = items.get(index).type;
        int i = items.get(index).index;
        SparseBooleanArray selections = selectionMap.get(type);
        // An index never put into the array reads as false.
        return selections.get(i);
    }

    private void setItemChecked(int index, boolean check) {
        String type = items.get(index).type;
        int i = items.get(index).index;
        // Hidden rows are forced off, so selectAll can never count them as checked.
        if (isHidden(index)) {
            selectionMap.get(type).put(i, false);
        } else {
            selectionMap.get(type).put(i, check);
        }
    }

    /**
     * 判断某项，当前是否需要被隐藏显示
     */
    private boolean isHidden(int posotion) {
        // Builds a comma-delimited string such as ",3,7," and searches it for ",3,", so a position
        // of 3 does not match 13.
        String data = ",";
        String postionStr = ",";
        for (Integer i : hiddenPositions) {
            data = data + i + ",";
        }
        postionStr = postionStr + posotion + ",";
        return data.contains(postionStr);
    }

    @Override
    public int getViewTypeCount() {
        // One type for the SingleBonusCheckView row and one for MutilBonusCheckView rows, so a
        // recycled view always has the class its bind method casts to.
        return 2;
    }

    /**
     * The row type comes from the slot group: 1 for a single-card ("ONLY") row, 0 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        int dataPosition = toDataPosition(position);
        // A list position that maps past the last slot gets type 0.
        return dataPosition < items.size() && "ONLY".equals(items.get(dataPosition).type) ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Each hidden position takes one row out of the list.
        return items.size() - hiddenPositions.size();
    }

    @Override
    public T getItem(int position) {
        // The list position is converted to an item position first; past the end the result is
        // null.
        position = toDataPosition(position);
        if (position < items.size()) {
            BonusSelection.BonusItem bonus = resolveBonusItem(items.get(position));
            return (T) bonus;
        }
        return null;
    }

    /**
     * 根据选择标记位置，载入加息券项目实体
     */
    private BonusSelection.BonusItem resolveBonusItem(ItemSlot item) {

        String type = item.type;
        int index = item.index;

        BonusSelection.BonusItem bonus = null;

        // The group is matched with contains rather than equals; a missing list or an out-of-range
        // index yields null.
        if (type.contains("MORE") && bonusData.usableBonuses != null && bonusData.usableBonuses.size() > index) {
            bonus = bonusData.usableBonuses.get(index);
        } else if (type.contains("ONLY") && bonusData.selectedBonuses != null && bonusData.selectedBonuses.size() > index) {
            bonus = bonusData.selectedBonuses.get(index);
        }

        return bonus;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int listViewPosition, View convertView, ViewGroup parent) {

        // position indexes items, while listViewPosition is kept for the view type and for the
        // neighbour and last-row checks in bindMultiView.
        int position = toDataPosition(listViewPosition);

        int type = getItemViewType(listViewPosition);

        if (type == 1) {
            //单卡
            if (convertView == null) {
                convertView = new SingleBonusCheckView(activity);
            }
            bindSingleView(position, convertView);
        } else {
            if (convertView == null) {
                convertView = new MutilBonusCheckView(activity);
            }
            bindMultiView(position, convertView, listViewPosition);
        }
        return convertView;
    }

    /**
     * 获取隐藏过后对应真实数据的位置
     */
    private int toDataPosition(int adpterPosition) {
        int realPositon = adpterPosition;
        // Each hidden item position at or before the running position pushes it one further, which
        // needs hiddenPositions in ascending order. With hidden [2, 3], list position 2 becomes 3
        // after the first entry and then 4 after the second, so the row shows item 4.
        if (hiddenPositions != null && hiddenPositions.size() > 0) {
            for (Integer i : hiddenPositions) {
                if (i <= realPositon) {
                    realPositon = realPositon + 1;
                }
            }
        }
        return realPositon;
    }

    /**
     * 绑定单项数据
     *
     * @param position items position
     */
    private void bindSingleView(final int position, View convertView) {
        // With no "ONLY" array nothing is bound, and a recycled view keeps its previous content
        // and listeners.
        if (selectionMap.get("ONLY") != null) {

            final SingleBonusCheckView checkItem = ((SingleBonusCheckView) convertView);

            final BonusSelection.BonusItem bonus = resolveBonusItem(items.get(position));

            checkItem.setBottomLineVisible(false);
            checkItem.setTitleViewVisible(true);

            checkItem.setData(bonus);
            checkItem.setTag(position);
            checkItem.setChecked(selectionMap.get("ONLY").get(items.get(position).index));

            // The link to other choices shows only when at least two selected bonuses exist to
            // pick from.
            if (bonusData.selectedBonuses != null && bonusData.selectedBonuses.size() >= 2) {
                checkItem.setRightTitleViewVisible(View.VISIBLE);
            } else {
                checkItem.setRightTitleViewVisible(View.GONE);
            }

            //弹出新的单项
            checkItem.setTitleViewRightListenr(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    //更多加息券选项
                    int index = items.get(position).index;
                    String type = items.get(position).type;

                    // The popup preselects this index only when it is checked; -1 opens it with
                    // nothing chosen.
                    int showIndex = selectionMap.get(type).get(index) ? index : -1;

                    BonusCouponPopup pw = new BonusCouponPopup(activity, activity.getString(R.string.singal_bonus), bonusData, showIndex);

                    // The popup is given the totals of the other checked rows. For example, a
                    // checked total of 8 with this row's sourceType 5 checked passes 3 and one
                    // fewer row, so a replacement can be validated on its own.
                    int checkTotal = sumAmount(true);//得到当前被选的和
                    int checkCount = getCheckedItems().size();
                    
                    //如果被选中，被选总和要减去本身amount,被选个数-1；
                    if (checkItem.isChecked()) {
                        checkCount--;
                        checkTotal = checkTotal - bonus.sourceType;
                    }
                    pw.setInvestedTotals(checkTotal, checkCount);
                    pw.setAnchorView(listener.getAnchorView());
                    //设置监听
                    pw.setSelectListener(new BonusCouponPopup.OnSelectListener() {
                        @Override
                        public void onSelected(int selectedIndex) {
                            // A negative index means the user dropped the single choice; the slot
                            // keeps its index but is unchecked.
                            if (selectedIndex < 0) {
                                //放弃选择
                                selectionMap.get(items.get(position).type).put(items.get(position).index, false);
                            } else {
                                //其他项
                                selectionMap.get(items.get(position).type).put(items.get(position).index, false);//排他原则
                                // Clearing the old index first leaves one "ONLY" flag for this
                                // slot. The slot is then pointed at the new index, so the row
                                // shows the newly chosen bonus.
                                selectionMap.get(items.get(position).type).put(selectedIndex, true);
                                ItemSlot item = items.get(position);
                                item.type = "ONLY";
                                item.index = selectedIndex;
                            }
                            // The total is recomputed from the flags rather than adjusted, because
                            // the new bonus's amount may differ from the old one.
                            checkedTotal = sumAmount(true);//刷新总和
                            listener.refreshState();
                            notifyDataSetChanged();
                        }
                    });
                    pw.show();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The candidate total and count are validated before any state changes, and a
                    // refused click does nothing. For example, a checked total of 10 and this
                    // unchecked row worth 4 call validate(14, count + 1).
                    int amount = bonus.sourceType;
                    int countDiff = 1;
                    if (checkItem.isChecked()) {
                        amount = -bonus.sourceType;
                        countDiff = -1;
                    }
                    if (listener.validate(sumAmount(true) + amount, getCheckedItems().size() + countDiff)) {
                        if (checkItem.isChecked()) { // 反检查
                            checkItem.setChecked(false);
                            checkedTotal -= bonus.sourceType;
                        } else {
                            checkItem.setChecked(true); // 更新CheckBox状态以显示用户选择
                            checkedTotal += bonus.sourceType;
                        }
                        // The flag is written from the view's state after the toggle, so the map
                        // and the check box agree.
                        selectionMap.get("ONLY").put(items.get(position).index, checkItem.isChecked());
                        listener.refreshState();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * 绑定多项数据
     *
     * @param position items position
     */
    private void bindMultiView(final int position, View convertView, int listViewPosition) {
        if (selectionMap.get("MORE") != null) {

            final MutilBonusCheckView checkItem = ((MutilBonusCheckView) convertView);

            final BonusSelection.BonusItem bonus = resolveBonusItem(items.get(position));

            checkItem.setTag(position);
            checkItem.setChecked(selectionMap.get("MORE").get(items.get(position).index));
            // The group title shows only on the first "MORE" row, that is when there is no
            // previous list row or it has the other type.
            if (listViewPosition >= 1 && getItemViewType(listViewPosition-1) == getItemViewType(listViewPosition)) {
                checkItem.setTitleView(View.GONE);
            } else {
                checkItem.setTitleView(View.VISIBLE);
            }
            if (listViewPosition == getCount() - 1) {
                checkItem.setBottomLine(0, true);
            } else {
                checkItem.setBottomLine(15, true);
            }
            checkItem.setData(bonus);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    int amount = bonus.sourceType;
                    int countDiff = 1;
                    if (checkItem.isChecked()) {
                        amount = -bonus.sourceType;
                        countDiff = -1;
                    }
                    // Same validate-then-toggle steps as the single row, writing into the "MORE"
                    // array.
                    if (listener.validate(sumAmount(true) + amount, getCheckedItems().size() + countDiff)) {
                        if (checkItem.isChecked()) { // 反检查
                            checkItem.setChecked(false);
                            checkedTotal -= bonus.sourceType;
                        } else {
                            checkItem.setChecked(true); // 更新CheckBox状态以显示用户选择
                            checkedTotal += bonus.sourceType;
                        }
                        selectionMap.get("MORE").put(items.get(position).index, checkItem.isChecked());
                        listener.refreshState();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
    
    /**
     * Counts slots whose item position is not in hiddenPositions.
     */
    public int countVisible() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isHidden(i))
                continue;
            count += 1;
        }
        return count;
    }

    /**
     * 列表项对应的加息券分组("ONLY"/"MORE")及在分组中的下标
     */
    private class ItemSlot {
        /**
         * type and index are changed in place by the single-card popup when the user picks a
         * different bonus.
         */
        String type;
        int index;

        ItemSlot(String type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
