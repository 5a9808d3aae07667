/*
 * Shared state for the K-line fragments: security identifiers, stock name, colours and a touch
 * listener. Each is stored by a plain setter, and subclasses read them while configuring charts or
 * reporting touches.
 */
package com.zalderel.quote.market.kline;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseFragment;
import com.zenvavo.entity.OHLCEntity;

public abstract class KlineBaseFragment extends BaseFragment {
    protected String market;
    protected String secuCode;
    protected String stockName = "";
    protected int titleColor = R.color.kwl_textcolor_black;
    protected int crossLinesColor = R.color.kwl_textcolor_black;
    protected OnKlineTouchListener listener;
    protected int secuType;

    /**
     * KLineMinFragment overrides this to set its own field, so in that class the base secuType
     * stays unchanged.
     */
    public void setSecuType(int secuType) {
        this.secuType = secuType;
    }

    public void setListener(OnKlineTouchListener listener) {
        this.listener = listener;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setCrossLinesColor(int crossLinesColor) {
        this.crossLinesColor = crossLinesColor;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setSecuCode(String secuCode) {
        this.secuCode = secuCode;
    }

    /**
     * Receives chart touch events; KLineMinFragment reports selected indexes through
     * onIndexSelected and a lifted finger through onTouchRelease.
     */
    public interface OnKlineTouchListener {

        void onEntityTouched(OHLCEntity entity);

        void onIndexSelected(int index);

        void onTouchRelease();
    }

    public interface OnIndexListener {
        void onIndexChanged(int index);
    }
}
