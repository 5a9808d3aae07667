/*
 * Backs the native side of an H5 address-editing page. It registers its companion task plugin and
 * adds a confirm button that asks the page to submit. When the page asks, it shows a three-column
 * province/city/district picker. Area data comes from the in-memory AppStateCache first, then from
 * the "address.dat" file cache, then from the network, and each path ends in setAreaIndex, which
 * turns the page's current values into wheel indices before showPickerView opens the picker. Every
 * wheel move and the final confirm are reported back by calling the page's named JavaScript
 * callback, and saveAddressData chooses what happens on return from the FROM argument read in
 * onCreate.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.account.RuleSet;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.config.AppConfigLoader;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.LumiEditAddressH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import common.util.SoftInputManage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import garrira.android.fragment.H5PageData;

public class LumiEditAddressH5UiPlugin extends DeprecatedBaseH5UiPlugin {
    /**
     * Value of the "FROM" fragment argument, set in onCreate; when it is non-empty,
     * saveAddressData only sets the back model and does not publish the address event.
     */
    private String from;

    /**
     * The Temp indices follow the wheels while the user scrolls. The plain indices hold the
     * confirmed selection and, after setAreaIndex, change only when clickCallback copies the Temp
     * values into them. All start at 0, and a name that is not found leaves its index unchanged.
     */
    private int mLeftTempIndex;
    private int mRightTempIndex;
    private int mLeftIndex;
    private int mRightIndex;
    private int mThirdTempIndex;
    private int mThirdIndex;
    private PickerDialog mPickView;
    /**
     * Province names from the area cache, refreshed on every setAreaIndex call; the left wheel
     * index is a position in this list and is used to look up that province's city list.
     */
    private ArrayList<String> mProviceList;

    /**
     * Creating this UI plugin also registers the matching task plugin with the fragment's plugin
     * manager.
     */
    public LumiEditAddressH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        LumiEditAddressH5TaskPlugin taskPlugin = new LumiEditAddressH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    /**
     * Builds the launch Bundle for the page. The title is the add-address text when isNewAddress
     * is true and the edit-address text otherwise. The id is formatted into a JSON params string,
     * so "42" gives {"addressId": "42"} and a null id becomes the text null.
     */
    public static Bundle getBundle(String addressId, boolean isNewAddress){
        H5PageData data = new H5PageData();
        data.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/lumi_edit_address.html";
        data.title = isNewAddress ? "新增地址" : "编辑地址";
        data.backText = " ";
        data.params = String.format("{\"addressId\": \"%s\"}", addressId);
        data.filterIdFlag = "1";
        data.needLogin = "1";

        Bundle bundle = new Bundle();
        bundle.putSerializable("LAST_PAGE_DATA", data);
        bundle.putSerializable("key_ui_plugin", LumiEditAddressH5UiPlugin.class);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that saveAddressData can branch on it later; getArguments() must be
        // non-null by the time onCreate runs.
        from = getTaskVC().getArguments().getString("FROM");
    }

    @Override
    public View onCreateView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(rootView, inflater, container, savedInstanceState);

        // The right title button, labelled confirm, runs the page's submitAddress() in the web
        // view, so saving is started by the page script rather than by native code.
        getTaskVC().titleView.setRightText("确定");
        getTaskVC().titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTaskVC().webView.loadUrl(String.format("javascript:%s()", "submitAddress"));
            }
        });
        // The title bar style is applied after the right text and listener have been set.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return rootView;
    }

    public void selectProvinceCity(JSONObject data){
        //先将Keyboard hide
        // The keyboard is hidden first so the picker is not shown while it is up.
        SoftInputManage.hideKeyboard(getTaskVC().getActivity());
        showAreas(data);
    }



    /**
     * Uses the in-memory area data when its group map is non-empty. Otherwise it reads the file
     * cache, passing isFirstLoad=false when "address.dat" already exists and true when it does
     * not; how the flag is used is decided inside FileCacheManager.loadAsync.
     */
    private void showAreas(final JSONObject data){
        final RuleSet ruleSet = AppStateCache.getInstance().getAreaInfo();
        if (ruleSet.getGroupsByKey().size() != 0) {
            setAreaIndex(ruleSet.getGroupsByKey(), ruleSet.getOptionsByKey(), data);
        } else {
            if (FileCacheManager.getInstance().fileExists("address.dat")) {
                loadCachedAddressData(data, false);
            } else {
                loadCachedAddressData(data, true);
            }
        }
    }

    /**
     * Last fallback. It shows a loading indicator and asks AppConfigLoader to refresh the address
     * data. On completion it hides the indicator and builds the picker from whatever AppStateCache
     * holds at that point. Only onComplete is handled here.
     */
    private void loadNetAddressData(final JSONObject data){
        LoadingHelper.getInstance().show(getTaskVC().getActivity());
        AppConfigLoader.updateAddressData(getTaskVC().getActivity(), new AppConfigLoader.LoadCallback() {
            @Override
            public void onComplete() {
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                setAreaIndex(AppStateCache.getInstance().getAreaInfo().getGroupsByKey(), AppStateCache.getInstance().getAreaInfo().getOptionsByKey(), data);
            }
        });
    }

    /**
     * Loads "address.dat" asynchronously and on success passes the cache-backed maps to
     * setAreaIndex. A failure with isFirstLoad=false deletes the file and retries once with true,
     * and a failure with true falls through to the network. A bad existing file therefore costs at
     * most one extra file attempt before the network is tried.
     */
    private void loadCachedAddressData(final JSONObject data, final boolean isFirstLoad){
        FileCacheManager.getInstance().loadAsync(isFirstLoad, "address.dat", new FileCacheManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    setAreaIndex(AppStateCache.getInstance().getAreaInfo().getGroupsByKey(), AppStateCache.getInstance().getAreaInfo().getOptionsByKey(), data);
                } else {
                    if (!isFirstLoad) {
                        FileCacheManager.getInstance().deleteFile("address.dat");
                        loadCachedAddressData(data, true);
                    } else {
                        loadNetAddressData(data);
                    }
                }
            }
        });
    }

    /**
     * The first map goes from a province to its cities and the second from a city to its
     * districts; callers pass getGroupsByKey and getOptionsByKey. The page's current names are
     * turned into positions: a province at position 3 in the list whose city is second in its list
     * gives left 3 and right 1.
     */
    private void setAreaIndex(HashMap<String, ArrayList<String>> optionsMapInfo, HashMap<String, ArrayList<String>> secondMapInfo, JSONObject data) {
        String province = data.optString("province");
        String city = data.optString("city");
        String country = data.optString("country");
        String callback = data.optString("callback");

        mProviceList = AppStateCache.getInstance().getAreaInfo().getKeys();
        // Names are resolved only while the confirmed left index is still 0. Once a selection with
        // a non-first province has been confirmed, later page values are ignored and the stored
        // indices are reused.
        if (mLeftIndex == 0 && StringUtils.isNotEmpty(province)) {
            int len = mProviceList.size();
            for (int i = 0; i < len; i++){
                if(province.equals(mProviceList.get(i))){
                    mLeftIndex = i;
                    mLeftTempIndex = i;
                    break;
                }
            }
            // Cities are searched only when a city is given and the province has a city list.
            // Districts also need a non-null district map and an entry for the city.
            if(StringUtils.isNotEmpty(city) && optionsMapInfo.get(province) != null){
                int i = 0;
                for(String key : optionsMapInfo.get(province)){
                    if(key.equals(city)){
                        mRightIndex = i;
                        mRightTempIndex = i;
                        break;
                    }
                    i++;
                }
                if(StringUtils.isNotEmpty(country) && secondMapInfo != null && secondMapInfo.get(city) != null){
                    int j = 0;
                    for(String third : secondMapInfo.get(city)){
                        if(third.equals(country)){
                            mThirdIndex = j;
                            mThirdTempIndex = j;
                            break;
                        }
                        j++;
                    }
                }
            }
        }
        // The JavaScript callback name taken from the page data is used for every report back to
        // the page.
        showPickerView(optionsMapInfo, secondMapInfo, callback);
    }

    /**
     * This is reached both directly and from the cache and network callbacks. When a picker
     * already exists, it is dismissed and shown again with the columns it already has; the maps
     * passed in this call are used only when a new picker is built.
     */
    private synchronized void showPickerView(final HashMap<String, ArrayList<String>> optionsMapInfo, final HashMap<String, ArrayList<String>> secondMapInfo, final String callback) {
        if (mPickView != null) {
            mPickView.dismiss();
            mPickView.showAt(getTaskVC().webView);
        } else {
            mPickView = new PickerDialog();
            mPickView.create(getTaskVC().getActivity(), new PickerDialog.PickerCallback() {
                @Override
                public void selectCallback(PickerDialog.PickerColumn state, int index) {
                    // LEFT resets city and district to 0 and reloads both dependent columns for
                    // the new province. RIGHT resets only the district and reloads its column.
                    // THIRD just records the index.
                    switch (state) {
                        case LEFT:
                            mLeftTempIndex = index;
                            mRightTempIndex = 0;
                            mThirdTempIndex = 0;
                            mPickView.setRightColumn(optionsMapInfo.get(mProviceList.get(index)),
                                    mRightTempIndex);
                            mPickView.setThirdColumn(
                                    secondMapInfo.get(optionsMapInfo.get(mProviceList.get(index))
                                            .get(mRightTempIndex)), mThirdTempIndex);
                            break;
                        case RIGHT:
                            mRightTempIndex = index;
                            mThirdTempIndex = 0;
                            mPickView.setThirdColumn(
                                    secondMapInfo.get(optionsMapInfo.get(
                                            mProviceList.get(mLeftTempIndex)).get(index)),
                                    mThirdTempIndex);
                            break;
                        case THIRD:
                            mThirdTempIndex = index;
                            break;
                        default:
                            break;
                    }
                    // After every wheel move the current unconfirmed selection is sent to the
                    // page, so a callback named onArea gives
                    // javascript:onArea({"province":"...","city":"...","country":"..."}). The
                    // district is "" when there is no district map or no list for the city.
                    String selectedProvince = mProviceList.get(mLeftTempIndex);
                    String selectedCity = optionsMapInfo.get(selectedProvince).get(mRightTempIndex);
                    String selectedCountry = secondMapInfo == null || secondMapInfo.get(selectedCity) == null ? "" : secondMapInfo.get(selectedCity).get(mThirdTempIndex);
                    String url = String.format("javascript:%s({\"province\":\"%s\",\"city\":\"%s\",\"country\":\"%s\"})",
                            callback, selectedProvince, selectedCity, selectedCountry);
                    getTaskVC().webView.loadUrl(url);
                }

                @Override
                public void clickCallback() {
                    // Confirm copies the Temp indices into the committed ones, reports that
                    // selection to the page and closes the picker.
                    mLeftIndex = mLeftTempIndex;
                    mRightIndex = mRightTempIndex;
                    mThirdIndex = mThirdTempIndex;

                    String province = mProviceList.get(mLeftIndex);
                    String city = optionsMapInfo.get(province).get(mRightIndex);
                    String country = secondMapInfo == null || secondMapInfo.get(city) == null ? "" : secondMapInfo.get(city).get(mThirdIndex);
                    String url = String.format("javascript:%s({\"province\":\"%s\",\"city\":\"%s\",\"country\":\"%s\"})",
                            callback, province, city, country);
                    getTaskVC().webView.loadUrl(url);
                    mPickView.dismiss();
                }
            });
            // Before a newly built picker is shown, the page is sent the selection the picker
            // opens on, so the page fields and the wheels start out matching.
            String firstItem = mProviceList.get(mLeftIndex);
            String secondItem = optionsMapInfo.get(firstItem).get(mRightIndex);
            String thirdItem = secondMapInfo == null || secondMapInfo.get(secondItem) == null ? "" : secondMapInfo.get(secondItem).get(mThirdTempIndex);
            String url = String.format("javascript:%s({\"province\":\"%s\",\"city\":\"%s\",\"country\":\"%s\"})",
                    callback, firstItem, secondItem, thirdItem);
            getTaskVC().webView.loadUrl(url);
            // The wheels are filled with the province list, the cities of the selected province
            // and the districts of the selected city, then moved to the committed indices.
            mPickView.setButtonLineVisible(false);
            mPickView.setDataWithThird(mProviceList, optionsMapInfo.get(firstItem), secondMapInfo.get(secondItem));
            mPickView.setSelectedWithThird(mLeftIndex, mRightIndex, mThirdIndex);
            mPickView.showAt(getTaskVC().webView);
        }
    }

    /**
     * Both branches set a back model with tag "BACK" and refresh model 1. Only when FROM is empty
     * is the page's "data" string also published as an ADDRESS_DATA event.
     */
    public void saveAddressData(JSONObject data){
        if(StringUtils.isNotEmpty(from)){
            BackModel backModel = new com.garrira.android.v2.base.component.jump.backtag.BackModel().setBackTag("BACK").setRefreshModel(1);
            getTaskVC().setBackModel(backModel);
        } else {
            final String addressData = data.optString("data");
            // Handler() binds to the calling thread's Looper, so the publish runs on that thread
            // 500 ms later, after this method has returned and the back model has been set.
            Handler mUiHandler = new Handler();
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.garrira.common.EventBus2.getInstance().publishWithData("addressdata", service.garrira.common.EventBus2.EventType.ADDRESS_DATA, addressData);
                }
            }, 500);
            BackModel backModel = new com.garrira.android.v2.base.component.jump.backtag.BackModel().setBackTag("BACK").setRefreshModel(1);
            getTaskVC().setBackModel(backModel);
        }
    }
}
