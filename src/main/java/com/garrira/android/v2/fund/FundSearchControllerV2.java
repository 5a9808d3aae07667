/*
 * Runs the fund search screen. Each change in the search box sends a paged search request through
 * FundSearchService, and its callbacks (onSearchResult, onRecommendations, onSuggestions,
 * onFinished) switch between the results list, a not-found text, an error view and the scroll area
 * holding recommendations and history. An empty query restores the scroll area and clears the
 * results list, which the result adapter reads directly. Matched text comes back wrapped in '='
 * and '&', the tags requested in loadPage, and the row holder turns those markers into colored
 * spans. Favorite toggles, login results and returns from a detail page update or reload the rows,
 * and hasChangedOptionalFund carries a favorite change back through onKeyBack.
 */
package com.garrira.android.v2.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.FundSearch;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.adapter.RecommendationAdapter;
import com.garrira.android.v2.fund.adapter.SearchHistoryAdapter;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.controls.SearchFrame;
import com.garrira.android.v2.fund.controls.SearchHistory;
import com.garrira.android.v2.fund.controls.SearchRecommendation;
import com.garrira.android.v2.fund.model.FundSearchService;
import com.garrira.android.v2.fund.widget.OptionalButton;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import service.garrira.common.LoginConstants;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * Acts as the listener for the search frame, the history and recommendation panels, the result
 * list's item clicks and load-more, and the search service's callbacks, so all of them report back
 * to this one fragment.
 */
public class FundSearchControllerV2 extends GarriraBaseFragmentV2 implements AdapterView.OnItemClickListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener, SearchFrame.OnSearchListener, SearchHistory.OnSearchHistoryListener, SearchRecommendation.OnSearchRecommendationListener, FundSearchService.FundSearchCallback {
    View rootView;
    SearchFrame searchFrame;
    FinanceActionSlideExpandBottomFloatListView resultListView;
    TextView nonResultText;
    /**
     * Starts empty in the constructor; on later resumes onResume clears the search focus only when
     * it equals "1".
     */
    String searchFocusState;
    ScrollView scrollView;
    RecommendationAdapter recommendationAdapter;
    SearchHistoryAdapter historyAdapter;
    SearchRecommendation recommendationView;
    SearchHistory historyView;

    /**
     * Single list shared by reference with SearchResultAdapter: fillResults and clear() change it
     * in place and the adapter shows those changes after notifyDataSetChanged, so the field must
     * not be reassigned.
     */
    List<SearchResultItem> results = new ArrayList<SearchResultItem>();
    SearchResultAdapter adapter;
    View errorView;

    /**
     * Lets onResume open the soft keyboard only on the first resume.
     */
    boolean firstResume = true;

    /**
     * Latest text from the search box, reused for paging, retries and reloads; an empty value
     * means no search is shown.
     */
    String keyword;
    /**
     * Page number last reported by the server; 1 makes fillResults replace the rows instead of
     * appending.
     */
    int currentPage = 1;
    /**
     * Page count from the last non-empty response; onLoadMore stops asking once currentPage equals
     * it.
     */
    int totalPage = 0;
    /**
     * Row last opened from the result list, -1 until one is clicked; onBackToTarget updates that
     * row's favorite state.
     */
    int selectedPosition = -1;
    /**
     * Set when a favorite was toggled here or reported by a returning page; onKeyBack passes it
     * back and resets it.
     */
    boolean hasChangedOptionalFund;

    public FundSearchControllerV2() {
        searchFocusState = "";
    }

    private void logDebug(String msg) {
        Logger.debug("search", ">" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reloads page 1 of the current query when a login finishes with result code 1, so the
        // rows are fetched again after signing in.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(final LoginStateListener.LoginResult result) {
                if (1 == result.resultCode) {
                    loadPage(keyword, 1);
                }
            }

            @Override
            public String getPageName() {
                return FundSearchControllerV2.class.getName();
            }
        });

        setBackCustomTag(FundSearchControllerV2.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fund_search_layout, null);

        searchFrame = (SearchFrame) rootView.findViewById(R.id.fund_search_frame);
        searchFrame.setSearchHint("搜索基金名称/代码", null);

        scrollView = (ScrollView) rootView.findViewById(R.id.fund_search_scrollView);
        recommendationView = (SearchRecommendation) rootView.findViewById(R.id.fund_search_recommendation);
        historyView = (SearchHistory) rootView.findViewById(R.id.fund_search_history);

        resultListView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.fund_search_result);
        resultListView.setLoadMoreListener(this);
        nonResultText = (TextView) rootView.findViewById(R.id.fund_search_non_result);

        errorView = rootView.findViewById(R.id.fund_page_error);

        // Both panels are clickable but can neither take focus nor pass it to their children, so
        // tapping them leaves focus in the search box.
        recommendationView.setSearchRecommendationClick(this);
        recommendationView.setClickable(true);
        recommendationView.setFocusable(false);
        recommendationView.setFocusableInTouchMode(false);
        recommendationView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        historyView.setSearchHistoryClciker(this);
        historyView.setClickable(true);
        historyView.setFocusable(false);
        historyView.setFocusableInTouchMode(false);
        historyView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Both requests start as soon as the view exists and pass this fragment as the callback
        // for their answers.
        FundSearchService.fetchRecommendations(this, getContext());
        FundSearchService.fetchHotFunds(this);

        if (searchFrame != null) {
            searchFrame.setOnImeDoneListener(this);
        }

        // Hides the keyboard on the first touch of the result list; returning false leaves the
        // touch to the list for scrolling and clicks.
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.toggleSoftInput(searchFrame.getEditText(), false);
                }
                return false;
            }
        });

        // Tapping the error view retries the first page of the current query.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadPage(keyword, 1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != searchFrame) {
            // The first resume opens the keyboard after a 500 ms delay, which lets the edit text
            // be attached and laid out first; later resumes never open it.
            if (firstResume) {
                firstResume = false;
                searchFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.toggleSoftInput(searchFrame.getEditText(), true);
                    }
                }, 500L);
            } else {
                if ("1".equals(searchFocusState)) {
                    searchFrame.setSearchFocuse(false);
                }
            }
        }
    }

    @Override
    public boolean onInputEnterPressed(EditText editText, String text) {
        FundTracker.trackSearch();
        // Searches again from page 1 with the stored keyword rather than the text argument, then
        // drops focus from the search box.
        loadPage(keyword, 1);
        searchFrame.toggleFocus(false);
        return true;
    }

    /**
     * The page > 1 flag tells the service to append, so page 1 replaces the rows and later pages
     * extend them. The request asks the server to wrap matched text in '=' before and '&' after,
     * which collectHighlightRanges later parses, and the search word is escaped so a quote in it
     * keeps the JSON valid. Example: keyword 110 on page 2 sends currentPage "2" with append true.
     */
    private void loadPage(String keyword, int page) {
        FundSearchService.searchFunds(UrlBuilder.buildParams(String.format("{\"isForNewUser\":\"%s\", \"searchWord\":\"%s\", \"currentPage\":\"%s\", \"highLightPreTag\":\"%s\", \"highLightPostTag\":\"%s\"}",
                FinanceUtils.isLFlagSet(), escapeJson(keyword), String.valueOf(page), "=", "&")), page > 1, this, getContext());
    }

    // Escapes backslashes and quotes so the search word cannot break the JSON request body.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; say "x" becomes say \"x\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onTextChanged(CharSequence s) {
        logDebug("search text=" + s);
        // Every change, including each typed character, starts a new page 1 search; an empty box
        // restores the initial layout instead.
        keyword = s.toString();

        // Empty text resets paging, hides the error view, result list and not-found text, shows
        // the scroll area with history and recommendations, and clears both the shared rows and
        // the list's load-more state.
        if (StringUtils.isEmpty((CharSequence) s.toString())) {
            currentPage = 1;
            setErrorVisible(false);
            scrollView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            nonResultText.setVisibility(View.GONE);
            results.clear();
            resultListView.resetLoadMore();
        } else {
            loadPage(s.toString(), 1);
        }
    }

    private void fillResults(FundSearch searchResult) {
        // onSearchResult sets currentPage from the response before calling this, so page 1
        // replaces the list and later pages append to it.
        if (currentPage == 1) {
            results.clear();
        }
        List<FundSearch.ProductDetail> temps = searchResult.data;
        if (searchResult.data != null && searchResult.data.size() > 0) {
            FundSearch.ProductDetail productDetail;
            // Each ProductDetail is copied into a SearchResultItem, keeping the server's highlight
            // map and favorite flag for the row holder.
            for (int i = 0; i < temps.size(); i++) {
                productDetail = temps.get(i);
                SearchResultItem resultItem = new SearchResultItem();
                resultItem.fundName = productDetail.fundName;
                resultItem.fundCode = productDetail.fundCode;
                resultItem.productId = productDetail.id;
                resultItem.buyStatus = productDetail.buyStatus;
                resultItem.buyStatusContent = productDetail.buyStatusContent;
                resultItem.highLightFieldMap = productDetail.highLightFieldMap;
                resultItem.favoriteFlag = productDetail.isFavorite;
                results.add(resultItem);
            }
        }
    }

    /**
     * The adapter is created once and bound to the shared results list, so later calls only notify
     * it; the item click listener is attached at the same time.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getActivity(), results);
            resultListView.setAdapter(adapter);
            resultListView.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocuseChanged(boolean focuse) {
        // Edit mode of the search frame follows the focus state.
        if (focuse) {
            searchFrame.switchEditMode(true);
        } else {
            searchFrame.switchEditMode(false);
        }
        logDebug("search focused changed focuse " + focuse);
    }

    @Override
    public boolean onSearchClick(View v, int clickedtype) {
        // Types 2 and 3 leave the page through a simulated back key, with 3 also tracked as a
        // cancel; types 1 and 4 are only tracked. Every path returns false.
        if (clickedtype == 2) {
            GarriraUtils.invokeKeyBack(v.getContext(), true);
        } else if (clickedtype == 3) {
            FundTracker.trackSearchCancel();
            GarriraUtils.invokeKeyBack(v.getContext(), true);
        } else if (clickedtype == 1) {
            FundTracker.trackFundSearchClear();
        } else if (clickedtype == 4){
            FundTracker.trackFundSearch();
        }
        return false;
    }

    @Override
    public boolean onSearchRecommendationClick(FundRecommendation.Rcmd rcmd) {
        FundTracker.trackSearchRecommend(rcmd.productId);
        // Opens the fund detail page through the in-app link built from the product id.
        JumpRouter.open(getActivity(), "garrira://financedetail?productid=" + rcmd.productId);
        return true;
    }

    @Override
    public boolean onSearchHistoryClick(SearchResultItem item) {
        // A non-null item is handed to fetchSuggestions before its detail page opens; null is
        // treated as clearing the history, so a prefetch runs, the panel hides and the adapter is
        // emptied.
        if (null != item) {
            FundTracker.trackSearchHistory(item.productId);
            FundSearchService.fetchSuggestions(item, this);
            JumpRouter.open(getActivity(), "garrira://financedetail?productid=" + item.productId);
        } else {
            FundSearchService.runPrefetch();
            ViewUtils.setVisibilityIfChanged(historyView, View.GONE);
            if (null != historyAdapter) {
                historyAdapter.clear();
            }
            FundTracker.trackSearchClear();
        }
        return true;
    }

    @Override
    public void onSearchHistoryTouch(MotionEvent event) {

    }

    @Override
    public void onScrollStateChanged(ListView listView, int scrollState) {
        // Hides the keyboard when the list reports scroll state 1, unless the list's vertical
        // scale is zero.
        if (1 == scrollState) {
            if (!(listView.getScaleY() == 0)) {
                ViewUtils.toggleSoftInput(searchFrame.getEditText(), false);
            }
        }
    }

    @Override
    public boolean onKeyBack(boolean pop) {
        ViewUtils.toggleSoftInput(searchFrame.getEditText(), false);
        // A changed favorite travels back in a BackModel tagged BACK. The flag is reset before the
        // handoff, so the next back press takes the default path.
        if (hasChangedOptionalFund) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasChangedOptionalFund", hasChangedOptionalFund);
            BackModel backModel = new BackModel("BACK");
            backModel.setArgument(bundle);
            hasChangedOptionalFund = false;
            return BackStackManager.handleBack(getActivity(), backModel);
        }
        return super.onKeyBack(pop);
    }

    @Override
    public String getScreenName() {
        return "fund_search";
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Focus moves to the search box on entry only while the scroll area is visible, that is
        // while no results or not-found text are showing.
        if (enter && searchFrame != null && scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
            // If the parent returns no animation but a resource id is given, the animation is
            // loaded here so a listener can be attached to it.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is checked again at the end because a search may have hidden
                        // the scroll area while the animation ran.
                        if (scrollView.getVisibility() == View.VISIBLE) {
                            searchFrame.toggleFocus(true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                // Without any animation, focus moves at once.
                searchFrame.toggleFocus(true);
            }
        }
        return anim;
    }

    @Override
    public void onLoadMore() {
        Logger.debug("loadmore");
        // Asks for the next page only while a query exists and pages remain; currentPage 2 with
        // totalPage 3 loads page 3, while 3 and 3 stops.
        if (currentPage != totalPage && !StringUtils.isEmpty((CharSequence) keyword)) {
            loadPage(keyword, currentPage + 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // The position is stored so onBackToTarget can update this row's favorite state when the
        // detail page returns.
        selectedPosition = position;
        SearchResultItem item = results.get(position);
        FundSearchService.fetchSuggestions(item, this);
        JumpRouter.open(getActivity(), "garrira://financedetail?productid=" + item.productId);

        FundTracker.trackSearchSuggest(item.productId);
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onRecommendations(FundRecommendation recommendations) {

        List<FundRecommendation.Rcmd> items = recommendations.rcmdList;
        // Missing or empty recommendations hide the panel; otherwise the adapter is created once
        // and then refilled with the new list on every call.
        if (null == items || 0 == items.size()) {
            ViewUtils.setVisibilityIfChanged(recommendationView, View.GONE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(recommendationView, View.VISIBLE);
        if (null == recommendationAdapter) {
            recommendationAdapter = new RecommendationAdapter(recommendationView.getContext(), items);
            recommendationView.setAdapter(recommendationAdapter);
        }
        recommendationAdapter.setItems(items, true);
    }

    @Override
    public void onSuggestions(List<SearchResultItem> searchResultItems) {
        // Same pattern as onRecommendations, for the history panel: nothing to show hides it.
        if (null == searchResultItems || 0 == searchResultItems.size()) {
            ViewUtils.setVisibilityIfChanged(historyView, View.GONE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(historyView, View.VISIBLE);
        if (null == historyAdapter) {
            historyAdapter = new SearchHistoryAdapter(historyView.getContext(), searchResultItems);
            historyView.setHistoryAdapter(historyAdapter);
        }
        historyAdapter.setItems(searchResultItems, true);
    }

    @Override
    public void onSearchResult(FundSearch searchResult, boolean append) {
        // A null result means the request failed; the error view appears only for a first page, so
        // a failed load-more keeps the rows already listed.
        if (searchResult != null) {
            setErrorVisible(false);

            // Responses that arrive after the box was cleared are ignored, so they cannot replace
            // the restored initial layout.
            if (!StringUtils.isEmpty((CharSequence) keyword)) {
                if (!append) {
                    resultListView.smoothScrollToPositionFromTop(0, 0, 0);
                }
                scrollView.setVisibility(View.GONE);

                // currentPage and totalPage arrive as strings and must parse as integers;
                // currentPage is set before fillResults, which relies on it to choose between
                // replacing and appending.
                currentPage = Integer.parseInt(searchResult.currentPage);

                // A total count of "0" shows the not-found message with the keyword and empties
                // the rows; totalPage keeps its earlier value.
                if ("0".equals(searchResult.totalCount)) {
                    resultListView.setVisibility(View.GONE);
                    nonResultText.setVisibility(View.VISIBLE);
                    nonResultText.setText("没找到“" + keyword + "“");
                    if (results != null) {
                        results.clear();
                    }
                } else {
                    resultListView.setVisibility(View.VISIBLE);
                    nonResultText.setVisibility(View.GONE);

                    totalPage = Integer.parseInt(searchResult.totalPage);

                    fillResults(searchResult);

                    // The adapter is created or notified only when this page brought rows.
                    if (searchResult.data != null && searchResult.data.size() > 0) {
                        refreshAdapter();
                    }
                }
            }
        } else {
            if (!append) {
                setErrorVisible(true);
            }
        }
    }

    private void setErrorVisible(boolean visible) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinished() {
        // Clears the list's load-more state once the service reports a request finished.
        resultListView.resetLoadMore();
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel.getArgument() != null) {
            Bundle data = backModel.getArgument();
            // Acts only when the returning page used tag BACK, reports a favorite change and the
            // selected row is still inside the list; any other return goes to the base class.
            if ("BACK".equals(backModel.getBackTag()) && data.getBoolean("hasChangedOptionalFund")
                    && selectedPosition != -1 && results != null && results.size() > selectedPosition) {
                // A requestSearchResultByLoginStatus flag reloads page 1; otherwise the row takes
                // the returned favorite state, keeping its own when the key is absent, and
                // hasChangedOptionalFund is set so this page passes the change on when it closes.
                if (data.getBoolean("requestSearchResultByLoginStatus", false)) {
                    loadPage(keyword, 1);
                } else {
                    SearchResultItem item = results.get(selectedPosition);
                    item.setFavorite(data.getBoolean("optionalFundHandleType", item.isFavorite()));
                    adapter.notifyDataSetChanged();
                    hasChangedOptionalFund = true;
                }
            } else {
                super.onBackToTarget(backModel);
            }
        } else {
            super.onBackToTarget(backModel);
        }
    }

    /**
     * Row model built by fillResults; favoriteFlag "1" means favorite and any other value, null
     * included, counts as not favorite.
     */
    public static class SearchResultItem {
        public String fundName;
        public String fundCode;
        public String productId;
        public String favoriteFlag;
        public FundSearch.ProductDetail.HighLightFieldMap highLightFieldMap;
        public String buyStatus;
        public String buyStatusContent;

        public boolean isFavorite() {
            return "1".equals(favoriteFlag);
        }

        public void setFavorite(boolean favorite) {
            this.favoriteFlag = favorite ? "1" : "0";
        }
    }

    /**
     * Reads the list it is given directly rather than a copy, so changes to the fragment's results
     * show after notifyDataSetChanged.
     */
    public class SearchResultAdapter extends BaseAdapter {
        private List<SearchResultItem> items = new ArrayList<SearchResultItem>();

        public SearchResultAdapter(Context context, List<SearchResultItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bound only for positions inside the list; a recycled view reuses the holder
            // stored in its tag, otherwise a new row is inflated and tagged.
            if (position <= items.size() - 1) {
                ResultViewHolder holder;

                if (convertView != null) {
                    holder = (ResultViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fund_search_result_item, parent, false);
                    holder = new ResultViewHolder();
                    holder.bindViews(convertView);
                    convertView.setTag(holder);
                }

                holder.bind(items.get(position));
            }

            return convertView;
        }

        /**
         * Holds one row's views; each bind replaces the texts, sale status, favorite button state
         * and click listener for the row's current item.
         */
        public class ResultViewHolder {
            TextView fundCodeView;
            TextView productNameView;
            TextView saleStatusView;
            OptionalButton optionalButton;
            FrameLayout optionalLayout;

            protected void bindViews(View convertView) {
                fundCodeView = (TextView) convertView.findViewById(R.id.fund_search_result_item_fund_code);
                productNameView = (TextView) convertView.findViewById(R.id.fund_search_result_item_product_name);
                saleStatusView = (TextView) convertView.findViewById(R.id.fund_search_result_item_product_sale_status);
                optionalButton = (OptionalButton) convertView.findViewById(R.id.fund_search_result_item_optional_btn);
                optionalLayout = (FrameLayout) convertView.findViewById(R.id.fund_search_result_item_optional_fl);
            }

            protected void bind(final SearchResultItem item) {
                SpannableStringBuilder spannableFundCode = null;
                SpannableStringBuilder spannableProductName = null;

                // Highlighting uses the marked strings from the server; when highlight returns
                // null the plain code or name is shown instead.
                if (null != item.highLightFieldMap) {
                    spannableFundCode = highlight(item.fundCode, item.highLightFieldMap.fundCode);
                    spannableProductName = highlight(item.fundName, item.highLightFieldMap.fundName);
                }

                fundCodeView.setText(spannableFundCode == null ? item.fundCode : spannableFundCode);
                productNameView.setText(spannableProductName == null ? item.fundName : spannableProductName);

                // The sale status text is shown only for buyStatus "0".
                if ("0".equals(item.buyStatus)) {
                    saleStatusView.setText(item.buyStatusContent);
                    saleStatusView.setVisibility(View.VISIBLE);
                } else {
                    saleStatusView.setVisibility(View.GONE);
                }

                // The button's status argument is true when the fund is not yet a favorite.
                optionalButton.setStatus(!item.isFavorite());

                optionalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The flag is set before the login check, so it is set even when the tap
                        // only opens the login page.
                        hasChangedOptionalFund = true;
                        onOptionalClick(item);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            private void onOptionalClick(SearchResultItem item) {
                // Signed-out users go to the login page, and the login listener registered in
                // onCreate then reloads page 1.
                if (!GlobalApp.user.isLoggedIn()) {
                    LoginNavigator.openLoginPage((Context) getActivity());
                } else {
                    toggleOptional(item);
                }
            }

            private void toggleOptional(final SearchResultItem item) {
                if (item != null) {
                    if (item.isFavorite()) {
                        FundTracker.trackSearchRemoveFavorite(item.productId);
                    } else {
                        FundTracker.trackSearchAddFavorite(item.productId);
                    }
                    // The request type comes from the state before the call, and the flag is
                    // flipped only in onMappSuccess, so a failed request leaves the row unchanged;
                    // the loading dialog shown before the request is dismissed in afterResponse.
                    final String type = item.isFavorite() ? "remove" : "add";
                    String params = String.format("{\"productId\":\"%s\", \"type\":\"%s\"}", item.productId, type);
                    LoadingHelper.getInstance().show(getActivity(), "", false);
                    FundApi2.queryFundAccount(UrlBuilder.buildParams(params), new ResponseCallback<JsonModel>(getActivity()) {
                        @Override
                        public void onMappSuccess(JsonModel model, ResponseInfo info) {
                            item.favoriteFlag = item.isFavorite() ? "0" : "1";
                            optionalButton.setStatus(!item.isFavorite());
                        }

                        @Override
                        public void onMappFailure(JsonModel model, ResponseInfo info) {

                        }

                        @Override
                        public void afterResponse() {
                            LoadingHelper.getInstance().dismiss(getActivity());
                        }
                    });
                }
            }

            /**
             * Returns null when the marked string is empty, holds no highlighted part, or its
             * positions do not fit the plain text, which makes bind fall back to plain text.
             */
            private SpannableStringBuilder highlight(String text, String keyword) {
                SpannableStringBuilder builder = null;
                if (StringUtils.isEmpty((CharSequence) keyword)) {
                    return null;
                } else {
                    builder = new SpannableStringBuilder();
                }

                try {
                    ArrayList<Integer> indexes = new ArrayList<Integer>();

                    collectHighlightRanges(keyword, indexes);

                    if (indexes.size() == 0) {
                        return null;
                    }

                    // The builder is filled from index 0 with consecutive pieces of the text, so
                    // its length always matches the text position and spans can use text indexes
                    // directly.
                    int start0 = 0;
                    int end0 = 0;
                    int nextStart = 0;

                    int normalColor = getResources().getColor(R.color.color_strong_2);
                    int highlightColor = getResources().getColor(R.color.color_strong_1);

                    // Example: text abcdef with pair (2,3) appends ab in the normal color over
                    // 0..2, cd highlighted over 2..4, then, as the last pair, ef in the normal
                    // color over 4..6.
                    for (int i = 0; i < indexes.size(); i += 2) {
                        start0 = indexes.get(i);
                        end0 = indexes.get(i + 1);

                        // plain text between the previous highlighted part and this one
                        if (start0 > nextStart) {
                            builder.append(text.substring(nextStart, start0));
                            builder.setSpan(new ForegroundColorSpan(normalColor), nextStart, start0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // end0 is inclusive, so plain text resumes one past it.
                        nextStart = end0 + 1;

                        builder.append(text.substring(start0, end0 + 1));
                        builder.setSpan(new ForegroundColorSpan(highlightColor), start0, end0 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        if (i == indexes.size() - 2) {
                            if (end0 < text.length() - 1) {
                                builder.append(text.substring(end0 + 1));
                                builder.setSpan(new ForegroundColorSpan(normalColor), end0 + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure, such as a position past the end of the text, discards the
                    // partial builder so bind shows the plain text.
                    builder = null;
                    e.printStackTrace();
                }

                return builder;
            }

            // Collects start/end index pairs (in the unmarked text) of the parts enclosed by '=' and '&'.
            private void collectHighlightRanges(String text, ArrayList<Integer> indexes) {
                // Positions are found in the marked text: the highlighted part starts at the '='
                // index and ends two before '&', one for the removed '=' and one for '&' itself.
                // Example: ab=cd&ef gives 2 and 3, the c and d of abcdef.
                int start1 = text.indexOf("=");
                int end1 = text.indexOf("&");

                if (start1 < 0 || end1 < 0) {
                    return;
                }

                // A pair is recorded only when at least one character lies between the markers;
                // adding shifts positions in this tail back into the full plain text, one past the
                // previous highlighted end.
                if (start1 <= end1 - 2) {
                    int adding = 0;
                    if (indexes.size() > 0) {
                        adding = indexes.get(indexes.size() - 1) + 1;
                    }
                    indexes.add(start1 + adding);
                    indexes.add(end1 - 2 + adding);
                }

                // Recursion continues only when more than two characters follow '&', the least a
                // further =x& needs. Example: =a&b=c& records 0,0, then b=c& adds 1 and records
                // 2,2, marking a and c in abc.
                if (end1 < text.length() - 3) {
                    String left = text.substring(end1 + 1);
                    collectHighlightRanges(left, indexes);
                }
            }
        }
    }
}
