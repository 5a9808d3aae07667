/*
 * Builds the result page's list header: a two-page pager with a pie chart and a line chart, two
 * checkboxes that mark the current page, and an optional notes line. The caller must call init
 * before getRootView, which returns null until then. Both chart views read the same
 * DreamFinanceChartData. Page changes reach onPageSelected, which swaps the checkbox states and
 * replays the chart animation of the page shown.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinanceChartData;
import com.garrira.android.v2.app.finance.ui.adapter.ListViewHeaderViewPagerAdapter;
import com.garrira.android.v2.app.finance.ui.widget.ListViewHeaderViewPager;

import java.util.ArrayList;
import java.util.List;

public class DreamFinanceResultHeader implements ViewPager.OnPageChangeListener
{
    private ListViewHeaderViewPager viewPager;
    private CheckBox firstTabBox, secondTabBox;
    private TextView notesView;
    private List<View> pages = new ArrayList<>();
    private PieChartFragmentView firstPage;
    private LineChartFragmentView secondPage;
    private ListViewHeaderViewPagerAdapter pagerAdapter;
    private View rootView;

    private Context context;
    private DreamFinanceChartData dataSource;
    /**
     * Starts true and is not changed here, so the line chart animates each time a page other than
     * 0 is selected.
     */
    private boolean pendingLoad = true;

    public DreamFinanceResultHeader(Context context, DreamFinanceChartData data)
    {
        this.context = context;
        this.dataSource = data;
    }

    public void init()
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.dream_finance_result_header, null);
        viewPager = (ListViewHeaderViewPager) rootView.findViewById(R.id.viewPager);
        firstTabBox = (CheckBox) rootView.findViewById(R.id.checkbox1);
        secondTabBox = (CheckBox) rootView.findViewById(R.id.checkbox2);
        notesView = (TextView) rootView.findViewById(R.id.notes);
        viewPager.setOnPageChangeListener(this);
        initPages();
        pagerAdapter = new ListViewHeaderViewPagerAdapter(context, pages);
        viewPager.setAdapter(pagerAdapter);
        // The first page starts as current, so only the first checkbox is enabled; onPageSelected
        // keeps this pairing.
        viewPager.setCurrentItem(0);
        firstTabBox.setEnabled(true);
        secondTabBox.setEnabled(false);
        // The notes line shows the difficulty text only when it is non-empty; otherwise the text
        // is cleared and the view removed from layout.
        if (StringUtils.isNotEmpty(dataSource.getDifficultyText()))
        {
            notesView.setText(dataSource.getDifficultyText());
            notesView.setVisibility(View.VISIBLE);
        }
        else
        {
            notesView.setText("");
            notesView.setVisibility(View.GONE);
        }
    }

    /**
     * Page order fixes the positions onPageSelected relies on: 0 is the pie chart, 1 the line
     * chart.
     */
    private void initPages()
    {
        firstPage = new PieChartFragmentView(context, dataSource);
        pages.add(firstPage.getView());
        secondPage = new LineChartFragmentView(context, dataSource);
        pages.add(secondPage.getView());
    }

    public View getRootView()
    {
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Returning to the pie page replays its animation over 1400 ms when the chart exists; any
        // other position is handled as the line chart page.
        if (position == 0)
        {
            firstTabBox.setEnabled(true);
            secondTabBox.setEnabled(false);
            if (firstPage != null && firstPage.getPieChart() != null)
            {
                firstPage.getPieChart().animateChart(1400);
            }
        }
        else
        {
            if (pendingLoad && secondPage != null)
            {
                secondPage.playAnimation();
            }
            secondTabBox.setEnabled(true);
            firstTabBox.setEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
