/*
 * A form row that takes typed input: it adds length and range limits and extra input filters to an
 * Item, and it starts with type 1 instead of Item's default type 0. The chained setters return
 * EditItem, so calls can be chained without casting. getFilters turns maxLength and the extra
 * filters into the array an input view takes.
 */
package com.garrira.android.finanace.saxo.model.entity;

import android.text.InputFilter;

/**
 * Editable Item.
 */
public class EditItem extends Item {
    /**
     * minValue and maxValue are stored for callers to read; only maxLength affects getFilters.
     */
    int minValue;
    int maxLength, maxValue;
    InputFilter[] filters;
    @Override
    public Item setValues(int key, String value, String extra) {
        return withValues(key, value, extra);
    }

    public EditItem(CharSequence title, CharSequence hint) {
        super(title, hint);
        type = 1;
    }

    /**
     * The cast works because Item.setValues returns this, and this is an EditItem.
     */
    public EditItem withValues(int key, String value, String extra) {
        final Item item = super.setValues(key, value, extra);
        return (EditItem) item;
    }

    public EditItem setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Values are read by position: first minValue, then maxLength, then maxValue; further values
     * are ignored, and missing ones keep their old values. For example, setLengths(2, 20) sets
     * minValue 2 and maxLength 20 and leaves maxValue unchanged.
     */
    public EditItem setLengths(int... lengths) {
        int n = lengths == null ? 0 : lengths.length;
        if (n > 0) {
            minValue = lengths[0];
            if (n > 1) {
                maxLength = lengths[1];
                if (n > 2) {
                    maxValue = lengths[2];
                }
            }
        }
        return this;
    }

    /**
     * Additional input filters except LengthFilter.
     */
    public EditItem setFilters(InputFilter ...filters) {
        this.filters = filters;
        return this;
    }

    /**
     * @return InputFilter[] filters
     */
    public InputFilter[] getFilters() {
        // A LengthFilter is made only when maxLength is positive, and it always goes first. An
        // array holding just one null counts as no extra filters.
        final boolean hasLengthFilter = (maxLength > 0);
        final boolean hasOtherFilters =
                filters != null && filters.length > 0 &&
                        (filters.length != 1 || filters[0] != null);
        int n = 0;
        if (hasLengthFilter) {
            n++;
        }
        if (hasOtherFilters) {
            n += filters.length;
        }

        // Returns null rather than an empty array when there is nothing to apply. With maxLength
        // 20 and two extra filters, n is 3 and the result is [LengthFilter(20), f0, f1].
        InputFilter[] results = (n > 0) ? new InputFilter[n] : null;
        if (results != null) {
            int index = 0;
            if (hasLengthFilter) {
                results[index++] = new InputFilter.LengthFilter(maxLength);
            }
            if (hasOtherFilters) {
                for (int i = 0; i < filters.length; ++i, ++index) {
                    results[index] = filters[i];
                }
            }
        }
        return results;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
