/*
 * Lets the user pick a country from a list passed in by the caller and hands the choice back.
 * Arguments carry the current index ("key"), name ("value"), abbreviation ("extra") and the
 * country list ("country"). The list is sorted by pinyin, and the adapter marks the entry whose
 * abbreviation matches the current one. Tapping a different entry records its name and
 * abbreviation and posts a delayed message 1. The handler turns that message into a back action,
 * so `onKeyBack` returns the choice through `BackModel` under the same keys, then clears the
 * fragment's references.
 */
package com.garrira.android.finanace.saxo.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.finanace.saxo.page.item.SaxoCountryAdapter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg.SaxoCountry;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.DividerDrawable;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SaxoOpenAccountCountry extends GarriraBaseUIFragment implements
        AdapterView.OnItemClickListener {
    
    WrapViewList listView = null;
    SaxoCountryAdapter countryAdapter;
    /**
     * Message 1 is the only one handled; it runs the back-key path so the selection is returned
     * through `onKeyBack`.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GarriraUtils.invokeKeyBack(SaxoOpenAccountCountry.this.getActivity(), true);
            }
        };
    };
    String selectedName;
    String selectedAbbr;
    /**
     * Set only from the arguments and returned unchanged; a tap updates only the name and
     * abbreviation.
     */
    int selectedIndex;
    
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        listView = new WrapViewList(inflater.getContext());
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0xFFFFFFFF);
        titleView.setTitle("选择国家和地区");
        ViewUtils.setDefaultTitleBarStyle(this.getActivity(), titleView);
        Bundle b = getArguments();
        if (b != null) {
            this.selectedIndex = b.getInt("key");
            this.selectedName = b.getString("value");
            this.selectedAbbr = b.getString("extra");
            List<SaxoCountry> countryList = b.getParcelableArrayList("country");
            if (countryList != null) {
                // Sorts the list from the arguments in place before the adapter receives it.
                Collections.sort(countryList, new Comparator<SaxoDicConifg.SaxoCountry>() {
                    @Override
                    public int compare(SaxoCountry lhs, SaxoCountry rhs) {
                        return compareByPinyin(lhs, rhs);
                    }
                    
                    // Pinyin is computed from the Chinese name once and cached in the entry's
                    // `pinYin` field. An entry with neither pinyin nor a Chinese name keeps null,
                    // which `String.valueOf` turns into the text "null" for the case-insensitive
                    // comparison.
                    public int compareByPinyin(SaxoCountry sc01, SaxoCountry sc02) {
                        String name01 = null;
                        String name02 = null;
                        if (!StringUtils.isBlank(sc01.pinYin)) {
                            name01 = sc01.pinYin;
                        } else {
                            sc01.pinYin = StringUtils.isBlank(sc01.chineseName) ? (name01)
                                : StringUtils.toPinyin(sc01.chineseName);
                            name01 = sc01.pinYin;
                        }
                        if (!StringUtils.isBlank(sc02.pinYin)) {
                            name02 = sc02.pinYin;
                        } else {
                            sc02.pinYin = StringUtils.isBlank(sc02.chineseName) ? (name02) : StringUtils
                                .toPinyin(sc02.chineseName);
                            name02 = sc02.pinYin;
                        }
                        return String.valueOf(name01).compareToIgnoreCase(String.valueOf(name02));
                    }
                });
                countryAdapter = this.buildAdapter(countryList);
                // Without a country list no adapter or click listener is installed, and the list
                // shows only its header and footer.
                if (countryAdapter != null) {
                    this.listView.setWrappedAdapter(countryAdapter, false);
                    this.listView.setOnItemClickListener(this);
                }
            }
        }
        // A 20dp header drawn with a divider; it is added as non-selectable and sits at position
        // 0, which is why click positions are shifted by one.
        View header1 = new View(getActivity());
        header1.setMinimumWidth(DensityUtil.getScreenWidth());
        header1.setMinimumHeight(DensityUtil.dpToPx(20.0F));
        ViewUtils
            .setBackgroundCompat(header1,
                                 new DividerDrawable(0.0F, DensityUtil.dpToPx(0.5F), 0xFFEDF2F6, 0,
                                                     0xFFD8E2E9));
        View footer1 = new View(getActivity());
        footer1.setMinimumWidth(1);
        footer1.setMinimumHeight(DensityUtil.dpToPx(20.0F));
        footer1.setBackgroundColor(0xFFEDF2F6);
        this.listView.addHeaderView(header1, null, false);
        this.listView.addFooterView(footer1, null, false);
        container.addView(this.listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setBackgroundColor(0xFFEDF2F6);
    }
    
    /**
     * Linear search for the first entry whose `englishAbbr` equals the current abbreviation
     * (`TextUtils.equals` also matches two nulls); with no match the adapter receives -1.
     */
    private SaxoCountryAdapter buildAdapter(List<SaxoCountry> countryList) {
        int index = -1;
        if (countryList != null) {
            for (int i = 0; i < countryList.size(); i++) {
                if (TextUtils.equals(this.selectedAbbr, countryList.get(i).englishAbbr)) {
                    index = i;
                    break;
                }
            }
            return new SaxoCountryAdapter(this.getActivity(), index, countryList);
        }
        return null;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // the header view takes position 0
        int _pos = position - 1;
        // For example, a tap on position 1 selects index 0. Tapping the entry that is already
        // selected does nothing, so no close is scheduled.
        if (this.countryAdapter.getSelected() != _pos) {
            this.countryAdapter.setSelected(_pos);
            SaxoCountryAdapter adapter = this.countryAdapter;
            int selPosition = 0;
            selPosition = adapter == null ? -1 : adapter.getSelected();
            // The range check keeps `getItem` inside the adapter before the entry is read.
            if (selPosition >= 0 && selPosition < this.countryAdapter.getCount()) {
                SaxoCountry selected = (SaxoCountry) this.countryAdapter.getItem(selPosition);
                this.selectedName = selected.chineseName;
                this.selectedAbbr = selected.englishAbbr;
                // Dropping any pending message restarts the 450 ms delay, so quick successive taps
                // close the page only once, with the last choice.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                // close the page shortly after the selection is shown
                handler.sendEmptyMessageDelayed(1, 450L);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }
    
    @Override
    public boolean onKeyBack(boolean actionBar) {
        BackModel backModel = this.getBackModel();
        if (backModel != null) {
            // The result uses the same keys as the arguments, so the caller can read it back the
            // way it passed the data in.
            Bundle bundle = new Bundle();
            bundle.putString("value", this.selectedName);
            bundle.putString("extra", this.selectedAbbr);
            bundle.putInt("key", this.selectedIndex);
            backModel.setBackData(bundle);
        }
        // A pending close is cancelled and the handler dropped, so no delayed back action fires
        // once the page is leaving.
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        this.countryAdapter = null;
        this.listView = null;
        return super.onKeyBack(actionBar);
    }
    
}
