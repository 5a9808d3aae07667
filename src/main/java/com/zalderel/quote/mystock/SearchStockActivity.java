/*
 * Runs a stock search screen where a custom key pad fills a code field, and each text change
 * switches between a recent-search history list and a result list. Empty input rebuilds rows from
 * the search-history store. Other input sends a query, and its results arrive later as an event
 * bus message, which onEvent handles only while the screen is resumed. Each row list goes through
 * checkIsMyStock before it reaches an adapter, so the row icons match the local watch-list store.
 * Picking a row opens the K-line detail screen and re-adds that stock to the history store.
 */
package com.zalderel.quote.mystock;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.db.SearchHistoryDao;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.SearchStockEntity;
import com.zalderel.quote.entity.SearchStockHistoryTable;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.titlebar.CommonTitleBar;
import com.zalderel.quote.view.StockKeyboard;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.utils.ResourceUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both lists use the same adapter class: stockListView shows listData (query results or copied
 * history), and historyListView shows historyDatas between a header built in code and a
 * clear-history footer.
 */
public class SearchStockActivity extends BaseActivity {

    /**
     * Starts the screen with a plain explicit intent; no extras are needed.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, SearchStockActivity.class));
    }

    /**
     * Result rows. onEvent replaces this with the received payload list, so later clears and adds
     * in getData act on that list.
     */
    private ArrayList<SearchStockEntity> listData = new ArrayList<SearchStockEntity>();
    private SearchStockAdapter adapter;
    private ListView stockListView;
    private CommonTitleBar titleBar;
    /**
     * Adapter for the history list; list positions there are one ahead of its data indexes because
     * of the header added in initView.
     */
    private SearchStockAdapter historyAdapter;
    private EditText etStockCode;
    private SearchHistoryDao searchDao;
    private MySelfDao daoLogin;
    private LinearLayout footListView;
    /**
     * Stays null until the store first returns at least one record, which is why the history click
     * handler checks it.
     */
    private ArrayList<SearchStockEntity> historyDatas;
    private ImageView ivSearch;
    private ImageView ivDelet;
    private ListView historyListView;
    private KeyboardView keyboardView;
    private StockKeyboard stockKeyboard;
    /**
     * Watch-list entries as last read by checkIsMyStock; reloaded on every call.
     */
    private List<MySelfEntity> mySelfEntities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_quote_search);
        // Inflated before initView, because initView attaches this footer to the history list and
        // gives it its click handler.
        footListView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.kwl_historylistview_foot, null);
        initView();

    }

    public void initView() {
        // Both stores are created first because the text, touch and click handlers set up below
        // all read from them.
        searchDao = new SearchHistoryDao(this);
        daoLogin = new MySelfDao();
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivDelet = (ImageView) findViewById(R.id.iv_delete);

        titleBar = (CommonTitleBar) findViewById(R.id.kwl_ss_title_bar);
        titleBar.setTitleText(R.string.kwl_search_stock_title);

        stockListView = (ListView) findViewById(R.id.kwl_ss_stock_list);
        adapter = new SearchStockAdapter(this);
        stockListView.setAdapter(adapter);
        historyListView = (ListView) findViewById(R.id.history_listview);
        historyAdapter = new SearchStockAdapter(this);
        // Builds the history header by hand: a 40dp title row over a divider view that fills the
        // rest of a 41dp header, which leaves about a 1dp line.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.color.kwl_navigation_title_color);
        TextView tv = new TextView(this);
        tv.setText("历史查询记录");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(ResourceUtil.dp2px(this, 12), 0, 0, 0);
        tv.setTextSize(15);
        int padding = ResourceUtil.dp2px(this, 40);
        LinearLayout.LayoutParams llPage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, padding);
        AbsListView.LayoutParams lpaHead = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                ResourceUtil.dp2px(this, 41));
        ll.addView(tv, llPage);
        View view = new View(this);
        LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        view.setBackgroundResource(R.color.kwl_border_color);
        ll.addView(view, lpa);
        ll.setLayoutParams(lpaHead);
        AbsListView.LayoutParams lpas = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The header is added before setAdapter (older platform versions reject headers added
        // afterwards), and it takes list position 0.
        historyListView.addHeaderView(ll);
        historyListView.setAdapter(historyAdapter);
        footListView.setLayoutParams(lpas);
        historyListView.addFooterView(footListView);

        // Empties the store and the adapter's current list, then hides the list with INVISIBLE so
        // it keeps its space in the layout.
        footListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                searchDao.clear();
                historyAdapter.clear();
                historyListView.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Clearing the field fires the text watcher, which switches back to the history view and
        // reloads it.
        ivDelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                etStockCode.getEditableText().clear();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Touching a list hides the custom key pad; returning false lets the list still scroll and
        // report item clicks.
        historyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stockKeyboard.hideKeyboard();
                return false;
            }
        });

        historyListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
                        // Position 0 is the header row, so it is ignored. For example, the first
                        // history record sits at position 1 and maps to historyDatas index 0.
                        if (position == 0) {
                            NBSEventTraceEngine.onItemClickExit();
                            return;
                        }
                        if (historyDatas != null) {
                            SearchStockEntity stock = historyDatas
                                    .get(position - 1);

                            SearchStockHistoryTable tempStock = new SearchStockHistoryTable();
                            tempStock.MARKET = stock.MARKET;
                            tempStock.SECU_CODE = stock.SECU_CODE;
                            tempStock.SECU_NAME = stock.SECU_NAME;
                            tempStock.SECU_TYPE = stock.SECU_TYPE;

                            // Removing and then adding again re-inserts the record instead of
                            // keeping a second copy; here remove runs without the exists check
                            // used by the result-list handler.
                            searchDao.remove(tempStock);
                            searchDao.add(tempStock);

                            //跳转到K线页
                            MarketDetailKLineActivity.launch(SearchStockActivity.this,
                                    stock.MARKET, stock.SECU_CODE,
                                    stock.SECU_NAME, stock.SECU_TYPE);
                        }
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });

        stockListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stockKeyboard.hideKeyboard();
                return false;
            }
        });
        stockListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);

                        // Positions past the end of listData are ignored, so a row that no longer
                        // has data cannot index outside the list.
                        if (position >= listData.size()) {
                            NBSEventTraceEngine.onItemClickExit();
                            return;
                        }
                        final SearchStockEntity stock = listData.get(position);

                        //跳转到K线页
                        MarketDetailKLineActivity.launch(SearchStockActivity.this,
                                stock.MARKET, stock.SECU_CODE,
                                stock.SECU_NAME, stock.SECU_TYPE);

                        // The history record copies all four fields, including SECU_TYPE, which
                        // the history click handler later passes to the detail screen.
                        SearchStockHistoryTable tempStock = new SearchStockHistoryTable();

                        tempStock.MARKET = stock.MARKET;
                        tempStock.SECU_CODE = stock.SECU_CODE;
                        tempStock.SECU_NAME = stock.SECU_NAME;
                        tempStock.SECU_TYPE = stock.SECU_TYPE;
                        // An existing record with the same market and code is removed first, so
                        // the add below leaves one entry for this stock.
                        if (searchDao
                                .exists(tempStock.MARKET, tempStock.SECU_CODE)) {
                            searchDao.remove(tempStock);
                        }
                        searchDao.add(tempStock);
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });
        etStockCode = (EditText) findViewById(R.id.kwl_ss_etStockCode);
        etStockCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                // Any text shows the result list and the delete icon. Empty text shows history
                // again and rebuilds historyDatas from the store, using the same conversion as at
                // startup.
                if (charSequence.length() > 0) {
                    historyListView.setVisibility(View.GONE);
                    stockListView.setVisibility(View.VISIBLE);
                    ivDelet.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.GONE);
                } else {
                    historyListView.setVisibility(View.VISIBLE);
                    stockListView.setVisibility(View.GONE);
                    ivDelet.setVisibility(View.INVISIBLE);
                    ivSearch.setVisibility(View.VISIBLE);
                    List<SearchStockHistoryTable> list = searchDao
                            .getRecent();
                    // With no stored records the whole history list, header and footer included,
                    // is hidden, and historyDatas keeps whatever it held before.
                    if (list != null && list.size() > 0) {
                        historyDatas = new ArrayList<SearchStockEntity>();
                        historyListView.setVisibility(View.VISIBLE);
                        for (SearchStockHistoryTable stock : list) {
                            SearchStockEntity newStock = new SearchStockEntity();
                            newStock.MARKET = stock.MARKET;
                            newStock.SECU_CODE = stock.SECU_CODE;
                            newStock.SECU_NAME = stock.SECU_NAME;
                            newStock.SECU_TYPE = stock.SECU_TYPE;
                            historyDatas.add(newStock);
                        }
                        checkIsMyStock(historyDatas);
                        historyAdapter.setData(historyDatas);
                    } else {
                        historyListView.setVisibility(View.GONE);
                    }
                }
                // Normalises input to digits and upper-case letters. Other characters are dropped
                // and letters upper-cased, so 'ab-12' becomes 'AB12'. setText runs this watcher
                // again, but the new text matches the pattern, so it stops there. The cursor is
                // then moved to the end.
                if (!charSequence.toString().matches("^[0-9A-Z]*$")) {
                    String content = charSequence.toString()
                            .replaceAll("[^0-9a-zA-Z]+", "").toUpperCase();
                    etStockCode.setText(content);
                    etStockCode.setSelection(content.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change, including a normalising rewrite, ends in getData, which either
                // reloads history rows or starts a query.
                getData();
            }
        });

        // Touching the field shows the custom key pad and refreshes the results for the current
        // text; returning false lets the field still handle the touch itself.
        etStockCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stockKeyboard.showKeyboard();
                getData();
                return false;
            }
        });
        // 添加自定义键盘
        keyboardView = (KeyboardView) findViewById(R.id.kwl_ss_keyboard_view);
        // The custom key pad is bound to the code field, and the system soft keyboard is asked to
        // stay hidden, so only the custom one appears at start.
        stockKeyboard = new StockKeyboard(this, keyboardView,
                4, etStockCode);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        stockKeyboard.showKeyboard();
        // Nothing is done per key; list updates come from the text watcher above.
        stockKeyboard.setKeyboardListener(new StockKeyboard.KeyboardListener() {
            @Override
            public void onKeyInput(EditText editText, String index) {

            }
        });
        // Initial history load; without records the history list starts hidden.
        List<SearchStockHistoryTable> list = searchDao.getRecent();
        if (list != null && list.size() > 0) {
            historyDatas = new ArrayList<SearchStockEntity>();
            historyListView.setVisibility(View.VISIBLE);
            for (SearchStockHistoryTable stock : list) {
                SearchStockEntity newStock = new SearchStockEntity();
                newStock.MARKET = stock.MARKET;
                newStock.SECU_CODE = stock.SECU_CODE;
                newStock.SECU_NAME = stock.SECU_NAME;
                newStock.SECU_TYPE = stock.SECU_TYPE;
                historyDatas.add(newStock);
            }
            checkIsMyStock(historyDatas);
            historyAdapter.setData(historyDatas);
        } else {
            historyListView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the result list. Empty text copies recent history records into listData at once
     * (SECU_TYPE is not copied). Any other text starts a search with the text and 20, and the
     * reply is applied later in onEvent.
     */
    public void getData() {
        // Old rows are dropped before either branch refills the list or waits for new data.
        if (listData != null) {
            listData.clear();
        }
        if (etStockCode.getText().toString().equals("")) {

            List<SearchStockHistoryTable> list = searchDao.getRecent();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SearchStockEntity stock = new SearchStockEntity();
                    stock.MARKET = list.get(i).MARKET;
                    stock.SECU_CODE = list.get(i).SECU_CODE;
                    stock.SECU_NAME = list.get(i).SECU_NAME;
                    listData.add(stock);
                }
            }
            checkIsMyStock(listData);
            adapter.setData(listData);
        } else {
            //查询
            QuoteQuery quoteQuery = new QuoteQuery(this, false);
            quoteQuery.searchStock(etStockCode.getText().toString(), 20);
        }
    }

    /**
     * Sets IS_SELF on each row by comparing market and code with every watch-list entry. A match
     * sets true and ends the inner loop, and each non-match sets false, so a row ends true only if
     * some entry matched. With a null or empty watch list the flags are left as they were. Cost
     * grows with rows times entries.
     */
    public void checkIsMyStock(List<SearchStockEntity> datas) {
        mySelfEntities = daoLogin
                .getAll();
        if (mySelfEntities != null) {
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < mySelfEntities.size(); j++) {
                    if (datas.get(i).MARKET.equals(mySelfEntities.get(j).MARKET) && datas.get(i).SECU_CODE
                            .equals(mySelfEntities.get(j).SECU_CODE)) {
                        datas.get(i).IS_SELF = true;
                        break;
                    } else {
                        datas.get(i).IS_SELF = false;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        // Only search replies that pass checkCommData are used.
        if (event.getFuncId().equals("funcSearchStock") && checkCommData(event)) {
            ArrayList<SearchStockEntity> stocks = (ArrayList<SearchStockEntity>) event.getData().get("dataSearchStock");
            // A non-null payload replaces listData outright; a null payload keeps the current
            // rows, but the adapter is still refreshed.
            if (stocks != null) {
                this.listData = stocks;
                checkIsMyStock(listData);
            }
            adapter.setData(listData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration follows resume and pause, so replies that arrive while the screen is paused
        // are not delivered to this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 显示自选股是否存在图标，删除股票图标变成未添加标志
        if (adapter != null && listData != null) {
            // Runs on every resume, so rows pick up watch-list changes made while the screen was
            // not in front.
            checkIsMyStock(listData);
            adapter.setData(listData);
        }
        if (historyAdapter != null) {
            // Rebuilds history so records added by the click handlers show up; when the store is
            // empty the previous rows stay.
            List<SearchStockHistoryTable> list = searchDao.getRecent();
            if (list != null && list.size() > 0) {
                historyDatas = new ArrayList<SearchStockEntity>();
                for (SearchStockHistoryTable stock : list) {
                    SearchStockEntity newStock = new SearchStockEntity();
                    newStock.MARKET = stock.MARKET;
                    newStock.SECU_CODE = stock.SECU_CODE;
                    newStock.SECU_NAME = stock.SECU_NAME;
                    newStock.SECU_TYPE = stock.SECU_TYPE;
                    historyDatas.add(newStock);
                }
                checkIsMyStock(historyDatas);
                historyAdapter.setData(historyDatas);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void setStyle() {

    }
}
