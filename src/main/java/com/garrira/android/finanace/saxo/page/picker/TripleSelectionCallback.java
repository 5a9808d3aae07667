/*
 * Keeps a year, month and day triple for a picker dialog: each column change stores the new value
 * and lets the subclass adjust the triple on a working copy, and the click callback hands the
 * stored triple to the subclass.
 */
package com.garrira.android.finanace.saxo.page.picker;

import com.garrira.android.common.widget.PickerDialog;

public abstract class TripleSelectionCallback implements PickerDialog.PickerCallback {

    private int[] values = new int[3];
    private int[] workingValues = new int[3];

    private int selectedIndex = 0;

    public TripleSelectionCallback(int year, int month, int day) {
        values[0] = year;
        values[1] = month;
        values[2] = day;
    }

    @Override
    public final void selectCallback(PickerDialog.PickerColumn pickerColumn, int newValue) {
        // The column's ordinal is used directly as the array index, so the picker's columns need
        // ordinals 0 to 2 in year, month, day order to match the constructor's layout.
        selectedIndex = pickerColumn.ordinal();
        values[selectedIndex] = newValue;

        // let the subclass correct the other columns on a copy; accept only a full triple
        System.arraycopy(values, 0, workingValues, 0, workingValues.length);
        int[] adjustedValues = adjustValues(workingValues, selectedIndex);
        if (adjustedValues != null && adjustedValues.length == values.length) {
            System.arraycopy(adjustedValues, 0, values, 0, values.length);
        }
    }

    @Override
    public final void clickCallback() {
        onValuesConfirmed(values[0], values[1], values[2]);
    }

    protected abstract void onValuesConfirmed(int year, int month, int day);

    /**
     * Receives the shared working copy with the new value already in place; returning null or an
     * array of another length keeps that value but drops any correction.
     */
    protected abstract int[] adjustValues(int[] triple, int selectionIndex);
}
