/*
 * Opens the coupon chooser in one call: show builds a BonusChooseWindow from the selection data,
 * anchors it to the given view, relays its confirm and dismiss events to the caller's listener,
 * and displays it. BonusSelection carries the coupon lists plus the investAmount and maxCount
 * limits that the window checks selections against. BonusItem is a plain data holder whose text
 * fields the check-row views bind directly.
 */
package com.garrira.android.v2.app.finance.bonus.helper;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;

import com.garrira.android.v2.app.finance.bonus.wiget.BonusChooseWindow;

import java.util.List;
import java.util.Map;

public class BonusPopupHelper {

    /**
     * A null listener is allowed; the window still opens, and its events are dropped by the
     * relay's null checks.
     */
    public static void show(
            View anchor,
            Activity activity,
            String title,
            BonusSelection selection,
            Map<String, SparseBooleanArray> checkedMap,
            int usedCount,
            int selectedIndex, final BonusSelectListener listener) {
        BonusChooseWindow window = new BonusChooseWindow(activity, title, selection, checkedMap, usedCount, selectedIndex);
        window.setAnchorView(anchor);

        window.setListener(new BonusChooseWindow.BonusChooseListener() {
            @Override
            public void onConfirm(int amount, Map<String, SparseBooleanArray> checkedMap) {
                if (listener != null) {
                    listener.onConfirm(amount, checkedMap);
                }
            }

            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        window.show();
    }

    /**
     * investAmount and maxCount are the limits BonusChooseWindow.validate enforces: a total at or
     * above investAmount, or more than maxCount items, is rejected.
     */
    public static class BonusSelection {

        public List<BonusItem> usableBonuses;
        public List<BonusItem> selectedBonuses;
        public double investAmount;
        public int maxCount;


        public static class BonusItem {
            public String brandName;
            public String configId;
            public String bonusId;
            public String amountText;
            public String faceValue;
            public String category;
            public String ruleDescription;
            public String couponType;
            public String unitText;

            public String listText;
            public String expireDate;
            /**
             * Starts false, so an item counts as disabled unless code sets it.
             */
            public boolean enabled = false;

            public int sourceType;

            public String name;

            public String fanxianText;

            public String prefixText;

            public String nextUnitText;


            public String valueUnit;
        }

    }


    /**
     * Receives the window's confirm result (amount and checked positions) or its cancel.
     */
    public interface BonusSelectListener {
        void onConfirm(int amount, Map<String, SparseBooleanArray> checkedMap);

        void onDismiss();
    }
}
