/*
 * Lets the user reorder and delete entries of the stored self-selected stock list, then save and
 * sync the result. initData loads every MySelfEntity from MySelfDao and wraps each in a
 * MyStockQuoteEntity; setupList hands that list to an adapter shown in a DragSortListView below a
 * non-selectable header row. Drops, move-to-top taps and deletions edit the adapter's list and set
 * the shared modified flag, while the list view's checked positions drive the select-all box and
 * the delete label through refreshDeleteState. The finish action writes the adapter order back to
 * the DAO and syncs it only when modified is set; otherwise it just goes back.
 */
package com.zalderel.quote.mystock;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.MyStockEditAdapter;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.draglistview.DragSortListView;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.titlebar.TextTitleBar;
import com.zenvatix.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStockEditActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MyStockEditAdapter.ItemActionListener {
    private TextTitleBar titleBar;
    private DragSortListView listView;
    private CheckBox selectAllBox;
    private TextView selectAllText;
    private TextView deleteButton;
    private MyStockEditAdapter adapter;
    /**
     * Only setFinishMode writes this; true pairs with the finish label on the title bar's right
     * text, false with the cancel label.
     */
    private boolean finishMode;// 是否完成状态
    private DropListener dropListener;
    private MySelfDao selfStockStore;
    /**
     * Handed to the adapter in setupList, then reassigned from adapter.getStocks() in
     * finishEditing so the saved order is the edited one.
     */
    private List<MyStockQuoteEntity> quoteEntities;
    private List<MySelfEntity> selfEntities;
    /**
     * Set by each drop, move-to-top and removal; while it stays false, finishEditing neither saves
     * nor syncs.
     */
    private boolean modified = false;
    /**
     * Kept in a field so onDestroy unregisters the same instance that initViews registered.
     */
    private BooleanCallback stateCallback;
    List<MySelfEntity> mySelfList; // 自选股票列表


    @Override
    protected void setStyle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_quote_mystock_sortedit);
        initData();
        initViews();
    }

    private void initData() {
        if (selfStockStore == null) {
            selfStockStore = new MySelfDao();
        }

        quoteEntities = new ArrayList<MyStockQuoteEntity>();
        selfEntities = new ArrayList<MySelfEntity>();

        selfEntities = selfStockStore.getAll();

        // Wraps the stored entities one to one in DAO order, so an empty store leaves only the
        // header row on screen.
        for(MySelfEntity entity : selfEntities) {
            MyStockQuoteEntity quoteEntity = new MyStockQuoteEntity();
            quoteEntity.setMyStockData(entity);
            quoteEntities.add(quoteEntity);
        }
    }

    private void initViews() {
        stateCallback = new BooleanCallback() {

            @Override
            public void onToggle(boolean on) {
                // When the callback reports off, the activity asks for the state again, passing an
                // empty handler.
                if (!on) {
                    luProxyManager.requestState(MyStockEditActivity.this, new FlagCallback() {

                        @Override
                        public void onStateChanged(boolean on) {
                        }
                    });
                }
            }
        };
        luProxyManager.registerStateCallback(stateCallback);
        titleBar = (TextTitleBar) findViewById(R.id.kwl_titlebar);
        listView = (DragSortListView) findViewById(R.id.kwl_mystock_edit_listview);

        selectAllBox = (CheckBox) findViewById(R.id.kwl_mystock_edit_selectall);
        selectAllText = (TextView) findViewById(R.id.kwl_mystock_edit_selectall_text);
        selectAllText.setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.kwl_mystock_edit_detele_btn);
        deleteButton.setOnClickListener(this);

        // The header is added with isSelectable false, so list positions below getHeaderViewsCount
        // are never rows; row positions minus the header count give adapter indices. It is added
        // before setupList calls setAdapter, which older Android versions require.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.kwl_quote_mystock_edit_item_header, null);
        listView.addHeaderView(headerView, null, false);
        // Must run before setupList, because setupList calls setFinishMode, which writes to
        // titleBar.
        initTitleBar();
        setupList();
    }

    private void initTitleBar() {
        titleBar.setTitleText(R.string.kwl_mystock_name_title_str);
        titleBar.setRightVisibility(View.INVISIBLE);
        titleBar.showLeftText(R.string.kwl_mystockedit_finish_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
    }

    /*
     * 列表初始化
     */
    private void setupList() {
        dropListener = new DropListener();
        listView.setDropListener(dropListener);
        ItemClickRefresher itemClickListener = new ItemClickRefresher();
        listView.setOnItemClickListener(itemClickListener);
        selectAllBox.setOnCheckedChangeListener(this);
        adapter = new MyStockEditAdapter(this);

        adapter.setStocks(quoteEntities);
        adapter.setItemActionListener(this);
        listView.setAdapter(adapter);
        // The screen opens with nothing selected, so the title bar shows the finish label.
        setFinishMode(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        luProxyManager.unregisterStateCallback(stateCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.kwl_mystock_edit_cancel_btn) {// 取消选中的股票列表
            setFinishMode(true);

            // Only keys inside the row range are unchecked: with one header and five rows, count
            // is 6 and start is 1, so keys 1 to 5 qualify.
            int count = listView.getCount();
            int start = listView.getHeaderViewsCount();
            SparseBooleanArray checked = listView.getCheckedItemPositions();

            for (int i = 0; i < checked.size(); i++) {
                if (checked.keyAt(i) < count && checked.keyAt(i) >= start)// 多做一次判断，否则报Array Out of bounds异常
                    listView.setItemChecked(checked.keyAt(i), false);
            }
            selectAllBox.setChecked(false);
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);

        } else if (viewId == R.id.kwl_mystock_edit_selectall_text) { // 全选
            // Toggling the box fires onCheckedChanged, which checks or unchecks the rows before
            // refreshDeleteState reads the count.
            selectAllBox.setChecked(!selectAllBox.isChecked());
            refreshDeleteState();
        } else if (viewId == R.id.kwl_mystock_edit_detele_btn) { // 删除
            // Declared final so the dialog callback below can read them after the dialog closes.
            final int itemCount = listView.getCount();
            final int headerCount = listView.getHeaderViewsCount();
            final SparseBooleanArray checked2 = listView.getCheckedItemPositions();
            int checkedCount = getCheckedCount();
            if (checkedCount == 0) {
                luProxyManager.showDialog(this, "", "请选择要删除的股票", null, null);
            } else if (checkedCount == itemCount - headerCount) {
                final String[] buttonText = { "取消", "确定" };
                luProxyManager.showDialog(this, "", "是否全部删除", buttonText, new IndexCallback() {

                    @Override
                    public void onIndexChanged(int index) {
                        if (index != 1) {
                            // In this path the rows are removed only when the callback index
                            // equals 4; any other index leaves the list as it was.
                            if (index == 4) {
                                int index1 = 0;// 已删除的数量，用于修正后续条目的位置
                                for (int i = 0; i < checked2.size() && i < itemCount; i++) {
                                    try {
                                        if (checked2.valueAt(i) && checked2.keyAt(i) - headerCount >= 0) {
                                            // Keys come in ascending order, and each removal
                                            // shifts later rows left by one. With one header and
                                            // keys 2 and 4 checked, the first pass removes adapter
                                            // index 1, then index1 becomes 1, so key 4 maps to 4 -
                                            // 1 - 1 = 2.
                                            MyStockQuoteEntity entity = adapter.getEntity(checked2.keyAt(i) - headerCount - index1);

                                            adapter.removeStock(entity);
                                            modified = true;
                                            index1++;
                                        }
                                    } catch (Exception e) {
                                        luProxyManager.showDialog(com.zalderel.quote.mystock.MyStockEditActivity.this, "", "删除自选异常", null, null);
                                    }
                                }
                                // Choices are cleared because the old positions now point at
                                // different rows.
                                listView.clearChoices();
                                deleteButton.setText("删除");
                                selectAllBox.setChecked(false);
                                setFinishMode(true);
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();

                            }
                        }
                    }
                });
            } else {
                // 正向删除
                int index = 0;// 已删除的数量，用于修正后续条目的位置
                // Same shifted-index removal as the confirmed path: with no header and keys 0, 1
                // and 3 checked, the adapter indices removed are 0, 0 and 1.
                for (int i = 0; i < checked2.size() && i < itemCount; i++) {
                    try {
                        if (checked2.valueAt(i) && checked2.keyAt(i) - headerCount >= 0) {
                            MyStockQuoteEntity entity = adapter.getEntity(checked2.keyAt(i) - headerCount - index);
                            adapter.removeStock(entity);
                            modified = true;
                            index++;
                        }
                    } catch (Exception e) {
                        luProxyManager.showDialog(this, "", "删除自选异常", null, null);
                    }
                }

                // After removal the selection, the select-all box and the delete label are reset,
                // and the adapter is told to redraw.
                listView.clearChoices();
                deleteButton.setText("删除");
                selectAllBox.setChecked(false);
                setFinishMode(true);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        }

    }

    private void setFinishMode(Boolean finishMode) {
        this.finishMode = finishMode;
        if (finishMode) {
            titleBar.setRightText(R.string.kwl_mystockedit_finish_str);
        } else {
            titleBar.setRightText(R.string.kwl_mystockedit_cancel_str);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int checkedCount = getCheckedCount();
        int totalCount = listView.getCount();
        int headerCount = listView.getHeaderViewsCount();
        // With one header and five rows, totalCount is 6. If the user unchecks one row of a full
        // selection, refreshDeleteState unchecks the box while four rows stay checked; since 4
        // equals 6 - 1 - 1, the loop is skipped and those four keep their checks.
        if (checkedCount != totalCount - headerCount - 1 || isChecked) {
            for (int i = headerCount; i < totalCount; i++) {
                listView.setItemChecked(i, isChecked);
            }
            refreshDeleteState();
        }
    }

    private void refreshDeleteState() {
        // Three cases: some rows checked, all rows checked, or none. For example, two of five rows
        // gives the label 删除(2) and leaves the box unchecked.
        int checkedCount = getCheckedCount();
        int headerCount = listView.getHeaderViewsCount();
        if (checkedCount > 0 && checkedCount < listView.getCount() - headerCount) {
            setFinishMode(false);
            selectAllBox.setChecked(false);
            deleteButton.setText("删除(" + checkedCount + ")");
            deleteButton.setEnabled(true);
        } else if (checkedCount == listView.getCount() - headerCount) {
            setFinishMode(false);
            selectAllBox.setChecked(true);
            deleteButton.setText("删除(" + checkedCount + ")");
            deleteButton.setEnabled(true);
        } else {
            setFinishMode(true);
            selectAllBox.setChecked(false);
            deleteButton.setText("删除");
        }
    }

    /*
     * 自定义拖动事件
     */
    private class DropListener implements DragSortListView.OnDropListener {
        @Override
        public void onItemDropped(int from, int to) {
            // from and to are used as adapter indices. The check state is moved along with the
            // entity, so a selected row stays selected after it is dragged.
            if (from != to) {
                MyStockQuoteEntity entity = adapter.getEntity(from);
                adapter.removeStock(entity);
                adapter.insertStock(entity, to);
                listView.moveCheckState(from, to);
                adapter.notifyDataSetChanged();
                modified = true;
            }
        }
    }

    private class ItemClickRefresher implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rebuilds the select-all box, the title label and the delete label from the checked
            // positions after each row tap.
            refreshDeleteState();
        }
    }

    @Override
    public void onItemAction(int resId, int position) {
        // Moves the tapped row to adapter index 0 and carries its check state along with it.
        if (resId == R.id.kwl_mystock_edit_listitem_movetop_icon) {
            MyStockQuoteEntity entity = adapter.getEntity(position);
            adapter.removeStock(entity);
            adapter.insertStock(entity, 0);
            modified = true;
            listView.moveCheckState(position, 0);
            adapter.notifyDataSetChanged();
        }
    }


    /*
     * 完成编辑
     */
    private void finishEditing() {
        // With no edits, nothing is written or synced.
        if (!modified) {
            this.onBackPressed();
            return;
        }
        quoteEntities = adapter.getStocks();
        mySelfList = new ArrayList<MySelfEntity>();
        for (MyStockQuoteEntity entity : quoteEntities) {
            mySelfList.add(entity.getMyStockData());
        }

        // 保存自选列表
        selfStockStore.clear();
        selfStockStore.saveAll(mySelfList);

        // The loading indicator stays up until the sync callback hides it.
        luProxyManager.showLoading(MyStockEditActivity.this, true, null);
        luProxyManager.syncMyStocks(MyStockEditActivity.this, mySelfList, new CodeMessageCallback() {
            @Override
            public void onCodeMessage(int code, String message) {
                luProxyManager.showLoading(MyStockEditActivity.this, false, null);
                // An error dialog appears only for a nonzero code with a non-empty message; the
                // screen closes in every case.
                if (code != 0 && !StringUtil.isEmpty(message)) {
                    luProxyManager.showDialog(MyStockEditActivity.this, "", message, null, null);
                }
                onBackPressed();
            }
        });
    }

    /**
     * 获取选中的条目数量
     */
    public int getCheckedCount() {

        int checkedCount = 0;
        // From Honeycomb on, the list view reports the count itself; earlier versions count every
        // checked position, header included, from the last position down.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            checkedCount = listView.getCheckedItemCount();
        } else {

            for (int i = listView.getCount() - 1; i >= 0; i--) {
                if (listView.isItemChecked(i))
                    checkedCount++;
            }
        }

        return checkedCount;

    }
}
