/*
 * Builds and shows a picker popup with up to three linked columns and reports the chosen indexes.
 * A PickerBuilder collects the column lists, title and starting indexes, then show creates a
 * CustomPickerPopup and tracks the live selection as the user scrolls. With cascade on, a pick in
 * the first or second column asks the PickerCallback for the next column's items and selected
 * index, and the builder swaps them into that column in place. Confirming saves the indexes so a
 * later show on the same builder starts from them, while cancelling keeps the last saved ones.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.CustomPickerPopup;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * desc:需要为该picker维护左右两列的数据
 */
public class PickerHelper {
    /**
     * Names the upper column whose pick is passed to getOptions: FIRST refills the second column
     * and SECOND refills the third.
     */
    public enum PickerColumn {
        FIRST, SECOND
    }

    public static PickerBuilder create(Activity activity, View anchorView) {
        return new PickerBuilder(activity, anchorView);
    }

    /**
     * Supplies cascade data and receives the result; onConfirm gets the first, second and third
     * indexes in that order.
     */
    public interface PickerCallback {
        /**
         * 获取二级数据
         *
         * @param column 当前选中的一级 firstSelected 或 二级 secondSelected
         * @param index  一级为 左侧一级数据的 index 二级为 右侧二级的 index
         * @return 长度为 1 的 Map
         */
        public Map<Integer, List<String>> getOptions(PickerColumn column, int index);

        public void onConfirm(int firstSelected, int secondSelected, int thirdSelected);

        public void onCancel();
    }

    public static class PickerBuilder {

        /**
         * Live indexes, changed by onSelect while the popup is open.
         */
        private int    firstSelected  = 0;
        private int    secondSelected = 0;
        private int    thirdSelected  = 0;
        private String title          = "";
        /**
         * Last confirmed indexes, or those given to the setters; each show starts from them.
         */
        private int    savedFirst     = 0;
        private int    savedSecond    = 0;
        private int    savedThird     = 0;
        /**
         * Passed to the popup both when a column is refilled with animation and when the starting
         * selection is applied.
         */
        private boolean loop;
        private boolean cascade;

        //whether use icon_font
        private boolean useIconFont;

        private Activity activity;
        private View anchorView;

        public PickerBuilder(Activity activity, View anchorView) {
            this.activity = activity;
            this.anchorView = anchorView;
        }

        private List<String> firstItems;
        private List<String> secondItems;
        private List<String> thirdItems;

        public PickerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets both the live and the saved index, so the value is used by the next show.
         */
        public PickerBuilder setFirstSelected(int index) {
            this.firstSelected = index;
            savedFirst = index;
            return this;
        }

        public PickerBuilder setSecondSelected(int index) {
            this.secondSelected = index;
            savedSecond = index;
            return this;
        }

        public PickerBuilder setThirdSelected(int index) {
            this.thirdSelected = index;
            savedThird = index;
            return this;
        }

        /**
         * 存入数据
         */
        public PickerBuilder setFirstItems(List<String> items) {
            this.firstItems = items;
            return this;
        }

        /**
         * 存入数据
         */
        public PickerBuilder setSecondItems(List<String> items) {
            // The list is kept by reference, and with cascade on it is cleared and refilled in
            // place, so it must be mutable; the third list is treated the same way.
            this.secondItems = items;
            return this;
        }

        /**
         * 存入数据
         */
        public PickerBuilder setThirdItems(List<String> items) {
            this.thirdItems = items;
            return this;
        }
        /**
         * Alias of setFirstSelected; the aliases below likewise forward to the matching
         * first-column setters or setTitle.
         */
        public PickerBuilder setFirstIndex(int index) {
            return setFirstSelected(index);
        }

        public PickerBuilder setSecondIndex(int index) {
            return setSecondSelected(index);
        }

        public PickerBuilder setThirdIndex(int index) {
            return setThirdSelected(index);
        }

        public PickerBuilder setSelection(int index) {
            return setFirstSelected(index);
        }

        public PickerBuilder setItems(List<String> items) {
            return setFirstItems(items);
        }

        public PickerBuilder setFirstData(List<String> items) {
            return setFirstItems(items);
        }

        public PickerBuilder setSecondData(List<String> items) {
            return setSecondItems(items);
        }

        public PickerBuilder setThirdData(List<String> items) {
            return setThirdItems(items);
        }

        public PickerBuilder title(String title) {
            return setTitle(title);
        }

        public PickerBuilder selectedIndex(int index) {
            return setFirstSelected(index);
        }

        public PickerBuilder setSelectedIndex(int index) {
            return setFirstSelected(index);
        }

        public PickerBuilder options(List<String> items) {
            return setFirstItems(items);
        }

        public PickerBuilder setOptions(List<String> items) {
            return setFirstItems(items);
        }

        /** The popup is dismissable by the back key and outside touches either way. */
        public PickerBuilder setCancelable(boolean cancelable) {
            return this;
        }

        /**
         * Unlike the other setters, this shows the popup at once and returns it.
         */
        public CustomPickerPopup listener(PickerCallback callback) {
            return show(callback);
        }

        /** Shows the picker with this callback; build() then hands on the popup shown. */
        public PickerBuilder setCallback(PickerCallback callback) {
            show(callback);
            return this;
        }

        /**
         * Returns the popup from the latest show, or null before show and after the popup was
         * confirmed or cancelled.
         */
        public CustomPickerPopup build() {
            return picker;
        }

        /** Whether a pick in an upper column refills the columns below it through getOptions. */
        public PickerBuilder setCascade(boolean cascade) {
            this.cascade = cascade;
            return this;
        }

        public PickerBuilder setUseIconFont(boolean useIconFont){
            this.useIconFont = useIconFont;
            return this;
        }

        public PickerBuilder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        private CustomPickerPopup picker;

        /**
         * Each call makes a new popup and replaces picker. The callback may be null; then
         * cascading is skipped and confirm or cancel notify nobody.
         */
        public CustomPickerPopup show(final PickerCallback callback) {
            picker = new CustomPickerPopup();
            picker.show(activity, new CustomPickerPopup.PickerListener() {
                @Override
                public void onSelect(CustomPickerPopup.PickerColumn column, int index) {
                    switch (column) {
                        case LEFT:
                            firstSelected = index;
                            // Without cascade, or with no second list, only the index is recorded.
                            if (!cascade || secondItems == null) { break; }
                            if (callback != null) {
                                // The map's first key becomes the new selected index and its value
                                // the new items. Example: a returned map of 2 to [a, b, c] shows
                                // a, b, c in the second column with index 2 selected and sets
                                // secondSelected to 2. A null or empty map leaves the column
                                // unchanged.
                                Map<Integer, List<String>> secondOptions = callback.getOptions(PickerColumn.FIRST, index);
                                if (secondOptions != null) {
                                    Set<Integer> secondIndexSet = secondOptions.keySet();
                                    if (secondIndexSet != null && secondIndexSet.size() > 0) {
                                        Integer[] theSecondIndex = new Integer[1];
                                        theSecondIndex = secondIndexSet.toArray(theSecondIndex);
                                        Integer indexValue = theSecondIndex[0];
                                        secondItems.clear();
                                        secondItems.addAll(secondOptions.get(indexValue));
                                        picker.setRightDataAnimated(loop, secondItems, indexValue);
                                        secondSelected = indexValue;
                                    }
                                }
                            }
                            break;
                        case RIGHT:
                            secondSelected = index;
                            if (!cascade || thirdItems == null) { break; }
                            if (callback != null) {
                                // Same handling for the third column, which is refilled without
                                // animation through setThirdData.
                                Map<Integer, List<String>> secondOptions = callback.getOptions(PickerColumn.SECOND, index);
                                if (secondOptions != null) {
                                    Set<Integer> secondIndexSet = secondOptions.keySet();
                                    if (secondIndexSet != null && secondIndexSet.size() > 0) {
                                        Integer[] theSecondIndex = new Integer[1];
                                        theSecondIndex = secondIndexSet.toArray(theSecondIndex);
                                        Integer indexValue = theSecondIndex[0];
                                        thirdItems.clear();
                                        thirdItems.addAll(secondOptions.get(indexValue));
                                        picker.setThirdData(thirdItems, indexValue);
                                        thirdSelected = indexValue;
                                    }
                                }
                            }
                            break;
                        case THIRD:
                            thirdSelected = index;
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onConfirm() {
                    // Only confirmation updates the saved indexes, so after a cancel the next show
                    // starts from the previous confirmed choice.
                    savedFirst = firstSelected;
                    savedSecond = secondSelected;
                    savedThird = thirdSelected;
                    // Cleared so that build returns null once the popup has closed.
                    picker = null;
                    if (callback != null) {
                        callback.onConfirm(savedFirst, savedSecond, savedThird);
                    }
                }

                @Override
                public void onCancel() {
                    picker = null;
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            // With icon font, only the first column is filled, using the app-wide icon typeface;
            // otherwise all three lists are passed, and some may be null.
            if(useIconFont){
                picker.setLeftData(firstItems, GlobalApp.iconFont);
            }else{
                picker.setData(firstItems, secondItems, thirdItems);
            }
            // Live indexes restart from the saved ones, discarding picks from an earlier cancelled
            // showing.
            firstSelected = savedFirst;
            secondSelected = savedSecond;
            thirdSelected = savedThird;
            picker.setSelectedAnimated(loop, savedFirst, savedSecond, savedThird);
            picker.setTitle(title);
            picker.showAt(anchorView);
            return picker;
        }
    }
}
