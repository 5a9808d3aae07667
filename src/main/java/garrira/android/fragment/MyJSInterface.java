package garrira.android.fragment;

import com.garrira.android.util.Android;

/**
 * The legacy page bridge ("Android" in the page) with the history callback of the pull-to-refresh
 * paging.
 */
public interface MyJSInterface extends Android {

    void getHistoryUrlCB(String url);
}
