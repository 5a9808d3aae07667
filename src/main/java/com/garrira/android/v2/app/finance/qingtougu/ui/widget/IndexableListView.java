/*
 * A RecyclerView that keeps an IndexLayout's tab highlight in step with user scrolling. Each
 * constructor registers the same scroll listener. setAdapter unwraps a HeaderFooterAdapter so the
 * index layout receives the inner SectionIndex. The userTouched flag is set by any touch and
 * cleared when scrolling comes to rest, so only scrolls that follow a touch move the highlight.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrira.android.recycler.ScrollTracker;
import com.garrira.android.recycler.adapter.HeaderFooterAdapter;

public class IndexableListView extends RecyclerView {

    /**
     * True from the first touch until scrolling next goes idle; a programmatic scroll after a tab
     * click leaves it false, so it does not re-select a tab.
     */
    private boolean userTouched;
    private IndexLayout indexLayout;


    public IndexableListView(Context context) {
        super(context);
        registerScrollListener();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerScrollListener();
    }

    private void registerScrollListener() {
        addOnScrollListener(scrollListener);
    }

    /**
     * The SectionIndex is only handed on if setIndexLayout was called earlier; an index layout set
     * afterwards never receives it.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if(indexLayout != null) {
            if(adapter instanceof SectionIndex) {
                indexLayout.setAdapter((SectionIndex)adapter);
            } else if(adapter instanceof HeaderFooterAdapter &&
                    ((HeaderFooterAdapter) adapter).getInnerAdapter() instanceof SectionIndex) {
                indexLayout.setAdapter((SectionIndex)((HeaderFooterAdapter) adapter).getInnerAdapter());
            }
        }
    }
    
    private int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        // Returns NO_POSITION for a layout manager that is not a LinearLayoutManager.
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : NO_POSITION;
    }

    private Adapter getListAdapter() {
        return getAdapter();
    }
    

    private ScrollTracker scrollListener = new ScrollTracker() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            if(state == RecyclerView.SCROLL_STATE_IDLE) {
                if(userTouched) {
                    int firstVisibleItem = getFirstVisiblePosition();
                    Adapter adapter = getListAdapter();
                    // Here the outer adapter is tested as is, with no unwrapping; only onScrolled
                    // below looks inside a HeaderFooterAdapter.
                    if(adapter != null && adapter instanceof SectionIndex) {
                        int section = ((SectionIndex)adapter).getSectionForPosition(firstVisibleItem);
                        if(indexLayout != null) {
                            indexLayout.setTitleSelect(section);
                        }
                    }

                }
                // The flag is reset on every idle state, whether or not a section was updated.
                userTouched = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);
            Adapter adapter = getListAdapter();
            if(adapter != null && adapter instanceof HeaderFooterAdapter) {
                adapter = ((HeaderFooterAdapter) adapter).getInnerAdapter();
            }
            if(adapter != null && adapter instanceof SectionIndex) {
                if(userTouched) {
                    int firstVisibleItem = getFirstVisiblePosition();
                    // The first visible position is in the outer adapter's numbering; it matches
                    // the inner numbering only while the wrapper adds nothing before the data
                    // rows, as with the footer-only setup used here.
                    int section = ((SectionIndex) adapter).getSectionForPosition(firstVisibleItem);
                    if(indexLayout != null) {
                        indexLayout.setTitleSelect(section);
                    }
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        userTouched = true;
        return super.onTouchEvent(e);
    }


    public void setIndexLayout(IndexLayout indexLayout) {
        this.indexLayout = indexLayout;
    }
}
