/*
 * Receives a category position plus a numeric code for the change's source.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

public interface CategoryChangeCallback {
    void onCategoryChanged(int position, int source);
}
