/*
 * Header row with two clickable column headers, price and percent, that each cycle through
 * default, descending and ascending sort on repeated clicks. initView inflates the layout into
 * this view and wires both header areas to onClick. onClick keeps one click counter per column,
 * and clicking one column resets the other column's counter, colour and arrow, so only one column
 * shows an active sort at a time. Each change is reported as (sort, column, type) to the
 * SortChangeListener registered with setOnClickSortHeaderListener.
 */
package com.zalderel.quote.sortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**  
 * 行头排序控件
 */  
public class ListViewSortHeader extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private RelativeLayout percentLayout;
    private RelativeLayout priceLayout;
    private ImageView percentArrow;
    private ImageView priceArrow;
    private TextView percentText;
    private TextView priceText;
    /**
     * Clicks since this column was last reset; the remainder modulo 3 picks its state: 0 default,
     * 1 descending, 2 ascending.
     */
    private int percentClicks = 0; /* 点击幅度 */
    private int priceClicks = 0; /* 点击价格 */
    
    private SortChangeListener sortListener;

    /**
     * 构造函数
     */  
    public ListViewSortHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造函数
     */  
    public ListViewSortHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 加载布局并初始化控件
     */  
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // later findViewById calls made directly on this view find them too.
        View v = inflater.inflate(R.layout.kwl_quote_listview_item_sort_header, this);
        
        priceLayout = (RelativeLayout) v.findViewById(R.id.rl_price);
        percentLayout = (RelativeLayout) v.findViewById(R.id.rl_percent);
        
        priceArrow = (ImageView) v.findViewById(R.id.iv_price_image);
        percentArrow = (ImageView) v.findViewById(R.id.iv_percent_image);
        
        percentText = (TextView)findViewById(R.id.tv_percent);
        priceText = (TextView)findViewById(R.id.tv_price);
        
        priceLayout.setOnClickListener(this);
        percentLayout.setOnClickListener(this);
    }
    /**
     * 设置幅度列标题文字
     */
    public void setPercentText(String text) {
		percentText.setText(text);
	}
    /**
     * 获取幅度列标题文字
     */
    public String getPercentText(){
    	return percentText.getText().toString();
    }
    
    /**
     * 设置点击事件监听
     */
    public  void setOnClickSortHeaderListener(SortChangeListener listener){        
        this.sortListener = listener;
    }
 
    /**
     * 点击事件处理
     */  
	@Override
	public void onClick(View v) {
		// Every way out of onClick, including both early returns, pairs this enter call with an
		// exit call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.rl_price) {/* 价格点击 */
			/* 计算排序 */    		
			percentText.setTextColor(getResources().getColor(R.color.kwl_black_deep));
			percentArrow.setVisibility(INVISIBLE);
			// Resetting the other column's counter means that returning to it starts again at
			// descending.
			percentClicks = 0;
			priceClicks += 1;
			
			// Without a listener the counter still advances and the percent column is still reset,
			// but the price header's own colour and arrow are left as they were.
			if (sortListener == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			// Example: the first click gives 1 % 3 = 1 (descending), the third gives 3 % 3 = 0
			// (back to default), and the fourth gives 4 % 3 = 1 (descending again).
			switch(priceClicks % 3) {
			case 0: /* 还原默认排序 */
				priceArrow.setVisibility(INVISIBLE);
				// Price is reported with column 1; type is 1 only for descending and 0 for default
				// and ascending.
				sortListener.onSortChanged(0, 1, 0);
				priceText.setTextColor(getResources().getColor(R.color.kwl_black_deep));
				break;
			case 1: /* 降序排序 */
				priceText.setTextColor(getResources().getColor(R.color.kwl_text_color));
				priceArrow.setVisibility(VISIBLE);
				priceArrow.setImageResource(R.drawable.kwl_rank_down);
				sortListener.onSortChanged(1, 1, 1);
				break;
			case 2: /* 升序排序 */
				priceText.setTextColor(getResources().getColor(R.color.kwl_text_color));
				priceArrow.setVisibility(VISIBLE);
				priceArrow.setImageResource(R.drawable.kwl_rank_up);
				sortListener.onSortChanged(2, 1, 0);
				break;
			}

		} else if (id == R.id.rl_percent) { /* 幅度点击 */
			/* 计算排序 */    		
			priceText.setTextColor(getResources().getColor(R.color.kwl_black_deep));
			priceArrow.setVisibility(INVISIBLE);
			priceArrow.setImageResource(R.drawable.kwl_rank_down);
			priceClicks = 0;
			percentClicks += 1;
			
			if (sortListener == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			switch(percentClicks % 3) {
			case 0: /* 还原默认排序 */
				percentText.setTextColor(getResources().getColor(R.color.kwl_black_deep));
				percentArrow.setVisibility(INVISIBLE);
				// Percent is reported with column -1 and otherwise uses the same sort and type
				// codes as the price branch.
				sortListener.onSortChanged(0, -1, 0);
				break;
			case 1: /* 降序排序 */
				percentText.setTextColor(getResources().getColor(R.color.kwl_text_color));
				percentArrow.setVisibility(VISIBLE);
				percentArrow.setImageResource(R.drawable.kwl_rank_down);
				sortListener.onSortChanged(1, -1, 1);
				break;
			case 2: /* 升序排序 */
				percentText.setTextColor(getResources().getColor(R.color.kwl_text_color));
				percentArrow.setVisibility(VISIBLE);
				percentArrow.setImageResource(R.drawable.kwl_rank_up);
				sortListener.onSortChanged(2, -1, 0);
				break;
			}

		}
		NBSEventTraceEngine.onClickEventExit();
	}
    
    /**
     * 排序变化监听
     */
    public interface SortChangeListener {
        /**
         * Arguments are the sort state (0 default, 1 descending, 2 ascending), the column (1
         * price, -1 percent) and the type, which is 1 only together with descending.
         */
        int onSortChanged(int sort, int column, int type);
    }
}
