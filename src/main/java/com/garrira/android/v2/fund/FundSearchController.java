/*
 * Receives search box, history and recommendation callbacks, but every handler is empty: each
 * boolean callback returns false and each void callback does nothing. No search, history or
 * recommendation event changes state or triggers navigation here.
 */
package com.garrira.android.v2.fund;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.fund.controls.SearchFrame;
import com.garrira.android.v2.fund.controls.SearchHistory;
import com.garrira.android.v2.fund.controls.SearchRecommendation;

import service.garrira.controller.GarriraRootViewController;

public class FundSearchController extends GarriraRootViewController implements SearchFrame.OnSearchListener, SearchHistory.OnSearchHistoryListener, SearchRecommendation.OnSearchRecommendationListener {
    @Override
    public boolean onSearchClick(View v, int action) {
        return false;
    }

    @Override
    public boolean onSearchHistoryClick(FundSearchControllerV2.SearchResultItem item) {
        return false;
    }

    @Override
    public void onSearchHistoryTouch(MotionEvent ev) {

    }

    @Override
    public void onFocuseChanged(boolean isFocused) {

    }

    @Override
    public void onTextChanged(CharSequence s) {

    }

    @Override
    public void onScrollStateChanged(ListView view, int scrollState) {

    }

    @Override
    public boolean onInputEnterPressed(EditText v, String text) {
        return false;
    }

    @Override
    public boolean onSearchRecommendationClick(FundRecommendation.Rcmd item) {
        return false;
    }

    public void onSearchRecommendationTouch(MotionEvent event) {

    }
}
