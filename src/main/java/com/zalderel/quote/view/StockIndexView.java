/*
 * Shows a strip of three market index panels, each with a title, latest price, point change and
 * percent change, filled from a map of RecentTradePriceEntity keyed by security code.
 * refreshIndexes looks up three fixed codes and hands each entry to its own bind method, which
 * colours the panel by comparing UPMP with LDCP. Attaching to a window registers the view on the
 * default EventBus, starts two one-shot timers and refreshes the panels from the map. Detaching
 * unregisters the view and cancels both timers, which are held in separate fields and chosen by
 * the type strings "1" and "2".
 */
package com.zalderel.quote.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.entity.RecentTradePriceEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StockIndexView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout frame,szFrame,cyFrame;
    private TextView title, szTitle, cyTitle;
    private TextView price, szPrice, cyPrice;
    private TextView changeValue, szChangeValue, cyChangeValue;
    private TextView changePercent, szChangePercent, cyChangePercent;
    /**
     * Latest entity per security code. refreshIndexes reads the keys "000001", "399001" and
     * "399006"; a missing key yields null, which the bind methods skip.
     */
    private Map<String, RecentTradePriceEntity> stocksPrice = new HashMap<String, RecentTradePriceEntity>();
    private CallMarketDetailListener callMarketDetailListener;
    private Context context;
    private View rootView;
    /**
     * One flag per panel. The first non-null entity is bound even when UPMP and LDCP are both zero
     * or negative, so the panel is filled once. After that, such entities are ignored and the
     * earlier values stay on screen.
     */
    private boolean shFirst = true;
    private boolean szFirst = true;
    private boolean cyFirst = true;
    private View line1,line2;
    /**
     * One timer per type string, "1" and "2"; null means nothing is scheduled for that type.
     */
    private Timer marketDetailTimer01,marketDetailTimer02;

    public CallMarketDetailListener getCallMarketDetailListener() {
        return callMarketDetailListener;
    }

    public void setCallMarketDetailListener(CallMarketDetailListener callMarketDetailListener) {
        this.callMarketDetailListener = callMarketDetailListener;
    }

    public StockIndexView(Context context) {
        super(context);
        this.init(context);
    }

    public StockIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public StockIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {

        this.context = context;
        // 导入布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so findViews can look them up through rootView.
        this.rootView = inflater.inflate(
                R.layout.kwl_quote_widget_stock_index, this);
        findViews(rootView);
        this.setListener();
    }

    private void findViews(View view) {
        frame = (RelativeLayout) view.findViewById(R.id.SHIndexRL);
        title = (TextView) view.findViewById(R.id.SHIndexTV);
        price = (TextView) view.findViewById(R.id.SHPriceTV);
        changeValue = (TextView) view.findViewById(R.id.SHChangeValueTV);
        changePercent = (TextView) view.findViewById(R.id.SHChangePercentTV);

        szFrame = (RelativeLayout) view.findViewById(R.id.SZIndexRL);
        szTitle = (TextView) view.findViewById(R.id.SZIndexTV);
        szPrice = (TextView) view.findViewById(R.id.SZPriceTV);
        szChangeValue = (TextView) view.findViewById(R.id.SZChangeValueTV);
        szChangePercent = (TextView) view.findViewById(R.id.SZChangePercentTV);

        cyFrame = (RelativeLayout) view.findViewById(R.id.CYIndexRL);
        cyTitle = (TextView) view.findViewById(R.id.CYIndexTV);
        cyPrice = (TextView) view.findViewById(R.id.CYPriceTV);
        cyChangeValue = (TextView) view.findViewById(R.id.CYChangeValueTV);
        cyChangePercent = (TextView) view.findViewById(R.id.CYChangePercentTV);

        line1 = view.findViewById(R.id.divider1);
        line2 = view.findViewById(R.id.divider2);
    }

    private void setListener() {
    }

    /**
     * Schedules onTimerOne or onTimerTwo to run once, 5 * 1000L ms later; schedule with only a
     * delay sets no repeat period. The same type's timer is stopped first, so repeated calls, such
     * as one on every attach, leave at most one pending timer per type. A type other than "1" or
     * "2" schedules nothing. The task runs on the Timer's own thread, not the main thread.
     */
    public void startTimer(final String type) {
        this.stopTimer(type);
        if ("2".equals(type)) {
            // A fresh Timer is created each time because a cancelled Timer cannot schedule more
            // tasks.
            marketDetailTimer02 = new Timer();
            marketDetailTimer02.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerTwo();
                }
            }, 5 * 1000L);

        } else if ("1".equals(type)) {
            marketDetailTimer01 = new Timer();
            marketDetailTimer01.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerOne();
                }
            }, 5 * 1000L);
        }
    }

    /**
     * cancel discards the pending task and ends the timer thread, and purge drops cancelled tasks
     * from the queue. Nulling the field marks the type as stopped, so a second call for the same
     * type does nothing. Unknown type strings are ignored.
     */
    public void stopTimer(final String type) {
        if ("2".equals(type)) {
            if (marketDetailTimer02 != null) {
                marketDetailTimer02.cancel();
                marketDetailTimer02.purge();
                marketDetailTimer02 = null;
            }
        } else if ("1".equals(type)) {
            if (marketDetailTimer01 != null) {
                marketDetailTimer01.cancel();
                marketDetailTimer01.purge();
                marketDetailTimer01 = null;
            }
        }
    }

    private void onTimerOne() {
    }

    private void onTimerTwo() {

    }

    /**
     * With the default posting mode, this subscriber is called on whichever thread posted the
     * QHTEvent.
     */
    @Subscribe
    public void onEvent(QHTEvent event) {
    }

    /**
     * Each code feeds one panel: "000001" the first, "399001" the second and "399006" the third. A
     * null entry leaves its panel unchanged.
     */
    private void refreshIndexes() {
        if (stocksPrice != null) {
            this.bindShIndex(stocksPrice.get("000001"));
            this.bindSzIndex(stocksPrice.get("399001"));
            this.bindCyIndex(stocksPrice.get("399006"));
        }
    }

    /**
     * BACKGROUND mode delivers on an EventBus background thread when the event was posted from the
     * main thread, and on the posting thread otherwise. This method and onEvent both receive every
     * posted QHTEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(QHTEvent event) {
    }

    /**
     * The change is UPMP minus LDCP, and the percent is that change divided by LDCP. For example,
     * UPMP 3100 and LDCP 3000 give a change of 100 and 100 / 3000 ≈ 0.0333, which
     * signedPercentFormat renders as a signed percentage; all three texts take the up colour.
     * Price and change formats are picked by QuoteFormat from the entity's MARKET and SECU_CODE
     * with type 0.
     */
    private void bindShIndex(RecentTradePriceEntity entity) {
        if (entity != null) {
            if (shFirst) {
                shFirst = false;
            } else if (entity.UPMP <= 0 && entity.LDCP <= 0) {
                return;
            }
            int color = indexColor(entity.LDCP, entity.UPMP);
            double change = entity.UPMP - entity.LDCP;
            double changePercentVal = change / entity.LDCP;
            title.setText(context.getResources().getString(R.string.kwl_market_sh_index));
            price.setText(QuoteFormat.pickPriceFormat(entity.MARKET, entity.SECU_CODE,0).format(entity.UPMP));
            price.setTextColor(color);
            changeValue.setText(QuoteFormat
                    .pickChangeFormat(entity.MARKET, entity.SECU_CODE,0).format(change));
            changeValue.setTextColor(color);
            changePercent.setText(Constants2.signedPercentFormat
                    .format(changePercentVal));
            changePercent.setTextColor(color);
        }

    }

    /**
     * Same steps and skip rule as bindShIndex, using the szFirst flag and writing to the second
     * panel's views.
     */
    private void bindSzIndex(RecentTradePriceEntity entity) {
        if (entity != null) {
            if (szFirst) {
                szFirst = false;
            } else if (entity.UPMP <= 0 && entity.LDCP <= 0) {
                return;
            }
            int color = indexColor(entity.LDCP, entity.UPMP);
            double change = entity.UPMP - entity.LDCP;
            double changePercentVal = change / entity.LDCP;
            szTitle.setText(context.getResources().getString(R.string.kwl_market_sz_index));
            szPrice.setText(QuoteFormat.pickPriceFormat(entity.MARKET, entity.SECU_CODE,0).format(entity.UPMP));
            szPrice.setTextColor(color);
            szChangeValue.setText(QuoteFormat
                    .pickChangeFormat(entity.MARKET, entity.SECU_CODE,0).format(change));
            szChangeValue.setTextColor(color);
            szChangePercent.setText(Constants2.signedPercentFormat
                    .format(changePercentVal));
            szChangePercent.setTextColor(color);
        }

    }

    /**
     * Same steps and skip rule as bindShIndex, using the cyFirst flag and writing to the third
     * panel's views.
     */
    private void bindCyIndex(RecentTradePriceEntity entity) {
        if (entity != null) {
            if (cyFirst) {
                cyFirst = false;
            } else if (entity.UPMP <= 0 && entity.LDCP <= 0) {
                return;
            }
            int color = indexColor(entity.LDCP, entity.UPMP);
            double change = entity.UPMP - entity.LDCP;
            double changePercentVal = change / entity.LDCP;
            cyTitle.setText(context.getResources().getString(R.string.kwl_market_cy_index));
            cyPrice.setText(QuoteFormat.pickPriceFormat(entity.MARKET, entity.SECU_CODE,0).format(entity.UPMP));
            cyPrice.setTextColor(color);
            cyChangeValue.setText(QuoteFormat
                    .pickChangeFormat(entity.MARKET, entity.SECU_CODE,0).format(change));
            cyChangeValue.setTextColor(color);
            cyChangePercent.setText(Constants2.signedPercentFormat
                    .format(changePercentVal));
            cyChangePercent.setTextColor(color);
        }
    }

    /**
     * Returns the theme up colour when present is above base and the theme down colour when it is
     * below. Equal values get the kwl_market_default_color resource.
     */
    private int indexColor(double base, double present) {
        return present > base ? ThemeColors.getInstance().upColor : present < base ? ThemeColors
                .getInstance().downColor : getResources().getColor(
                R.color.kwl_market_default_color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so this check keeps a repeated
        // attach from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.startTimer("1");
        this.startTimer("2");
        // Shows whatever prices are already in the map as soon as the view appears, without
        // waiting for an event or timer.
        this.refreshIndexes();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops event delivery to a view that is off screen and drops
        // EventBus's reference to it. Stopping both timers discards their pending tasks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        this.stopTimer("1");
        this.stopTimer("2");
    }

    public interface CallMarketDetailListener {
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the click handling for the tracing library, so any code
        // path added between them must still reach onClickEventExit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dispatches on the id of the clicked panel layout: SHIndexRL, SZIndexRL or CYIndexRL.
        int id = v.getId();
        if (id == R.id.SHIndexRL) {

        } else if (id == R.id.SZIndexRL) {

        } else if (id == R.id.CYIndexRL) {

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
