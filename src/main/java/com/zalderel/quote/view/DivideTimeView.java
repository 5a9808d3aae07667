/*
 * Shows a list of TimeHqEntity items in a ListView through a TimeDealAdapter. The layout and an
 * empty adapter are created at construction; later calls pass entries, a reference price, market
 * and secuCode to the adapter, which formats the rows. Touch events ask ancestors not to
 * intercept, so gestures stay with this view and its list.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.TimeDealAdapter;
import com.zalderel.quote.entity.TimeHqEntity;

import java.util.ArrayList;
import java.util.List;

/**明细
 */
public class DivideTimeView extends LinearLayout {
    View contentView;
    private TimeDealAdapter adapter;
    private ListView listView;
    /**
     * Set only by setYesClose; setTimeData passes its price to the adapter without storing it
     * here, so getYesClose returns the last setYesClose value.
     */
    private float yesClose;

    private String market;
    private String secuCode;

    Context context;


    public DivideTimeView(Context context) {
        this(context, null);
    }

    public DivideTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DivideTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout, so contentView is this view itself.
        contentView = m_inflater.inflate(R.layout.kwl_dividetimeview, this);
        listView = (ListView) contentView.findViewById(R.id.listview);
        // Starting with an empty list gives the ListView a working adapter before any data
        // arrives.
        adapter = new TimeDealAdapter(context, new ArrayList<TimeHqEntity>());
        listView.setAdapter(adapter);
        this.context = context;
    }

    public void setTimeHqData(List<TimeHqEntity> timeList, float yesClose) {
        setTimeData(timeList, yesClose);
    }

    public void setTimeData(List<TimeHqEntity> timeList, float yesClose) {
        // A null list is ignored and the rows already shown stay.
        if (timeList == null || adapter == null)
            return;
        adapter.setEntries(timeList, yesClose);
    }

    public float getYesClose() {
        return yesClose;
    }

    public void setYesClose(float yesClose) {
        this.yesClose = yesClose;
        adapter.setReferencePrice(yesClose);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On every intercepted event, ancestors are told to stop intercepting before the default
        // decision is made.
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }


    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
        // The adapter is created in initView, so this check only guards calls made before that.
        if (adapter != null)
            adapter.setFormatKey(market);
    }

    public String getSecuCode() {
        return secuCode;
    }

    public void setSecuCode(String secuCode) {
        this.secuCode = secuCode;
        if (adapter != null)
            adapter.setFormatLocale(secuCode);
    }

}
