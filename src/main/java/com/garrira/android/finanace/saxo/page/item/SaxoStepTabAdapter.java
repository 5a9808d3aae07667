/*
 * Feeds the account-opening step pages to a horizontal tab view and its fragment host. Each
 * PageInfo gives one tab, keyed by its page id, and a fragment built from its fragment class.
 * Every fragment gets a bundle with its index and the tab count, and the step container as its
 * callback.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.os.Bundle;

import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.finanace.saxo.model.entity.PageInfo;
import com.garrira.android.finanace.saxo.page.SaxoOpenAccountStepContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import garrira.android.fragment.tab.TabFragment;

public class SaxoStepTabAdapter implements HorizonalSlideTab.TabAdapter, TabFragment.TabFragmentProvider {
	
	private ArrayList<PageInfo> tabs = null;
    /**
     * Held weakly so the adapter does not keep the container alive; if the container has been
     * collected, fragments get a null callback.
     */
    WeakReference<SaxoOpenAccountStepContainer> containerRef = null;

    public SaxoStepTabAdapter(SaxoOpenAccountStepContainer container, ArrayList<PageInfo> pageInfos) {
		this.tabs = pageInfos;
        this.containerRef = new WeakReference<SaxoOpenAccountStepContainer>(container);
	}

	@Override
    public CharSequence getTitle(int index) {
        // The title is "page" plus the page id, so id 3 gives "page3".
        return String.format("page%d", this.tabs.get(index).getPageId());
    }

    @Override
    public Object getTabData(int index) {
        return this.tabs.get(index);
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs.
        return tabs == null ? 0 : tabs.size();
    }

	@Override
	public FragmentOption createFragment(int index, String tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_INDEX", index);
        bundle.putInt("TAB_COUNT", getCount());
        FragmentOption fragmentOption = new FragmentOption(this.tabs.get(index).getFragmentClass(), tag, bundle);
        fragmentOption.setCallback(containerRef == null? null : containerRef.get());
        return fragmentOption;
	}

	@Override
	public String getTabTag(int index) {
		return String.valueOf(tabs.get(index).getPageId());
	}
	
}
