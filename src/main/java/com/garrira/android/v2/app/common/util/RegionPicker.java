/*
 * Holds a selected province, city and town and drives two PickerHelper pickers. The area picker
 * reads a RuleSet location tree as the code uses it: its keys are provinces, getGroupsByKey maps a
 * province to its cities and getOptionsByKey maps a city to its towns. Every area change goes
 * through setSelectedArea, which refreshes the bound area item's text, and saveAddress writes the
 * three fields to UserDatabase. The sign picker keeps only an index into a caller's province list,
 * and a province picked in the area picker that is also in that list moves the index and the sign
 * item's text too.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.view.View;

import com.garrira.android.account.RuleSet;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.config.AppConfigLoader;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.db.UserDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Area picker (province, city, town) over a location tree, by default the app's
 * AppStateCache.getAreaInfo(), and a one-column picker of the sign provinces. The picked area is
 * shown on the area item and kept under the user in user.db by saveAddress().
 */
public class RegionPicker {

    public interface AddressLoadCallback {
        void onLoaded();
    }

    private final Activity activity;
    private final View anchorView;
    private String province;
    private String city;
    private String town;
    /**
     * Set by bindAreaData and used by showAreaPicker when its own tree argument is null or has no
     * keys.
     */
    private RuleSet areaTree;
    private CustomTextItem areaItem;
    /**
     * Shared by both pickers, so the sign picker reopens at whatever either one picked last.
     */
    private int signIndex;

    public RegionPicker(Activity activity, View anchorView, String province, String city, String town) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.province = province;
        this.city = city;
        this.town = town;
    }

    /** Calls back once the app's area data is in memory, loading it first when it is not. */
    public static void loadAddress(final AddressLoadCallback callback) {
        // Non-empty province keys count as loaded; the callback may run right away or later from
        // AppConfigLoader's completion, so callers must handle both.
        if (!AppStateCache.getInstance().getAreaInfo().getKeys().isEmpty()) {
            callback.onLoaded();
            return;
        }
        AppConfigLoader.updateAddressData(GlobalApp.getApp(), new AppConfigLoader.LoadCallback() {
            @Override
            public void onComplete() {
                callback.onLoaded();
            }
        });
    }

    /** Preselects the given province among the sign provinces, else the first. */
    public void initSignArea(ArrayList<String> signProvinces, CustomTextItem signItem, String province) {
        // indexOf gives -1 for a province not in the list, which max turns into 0.
        signIndex = signProvinces == null ? 0 : Math.max(0, signProvinces.indexOf(province));
    }

    public void showSignAreaPicker(final ArrayList<String> signProvinces, final CustomTextItem signItem) {
        // With no provinces to offer, no picker is shown.
        if (signProvinces == null || signProvinces.isEmpty()) {
            return;
        }
        // min guards against a signIndex left from a longer list.
        PickerHelper.create(activity, anchorView)
                .setFirstItems(signProvinces)
                .setFirstSelected(Math.min(signIndex, signProvinces.size() - 1))
                .show(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        // Returns null because this picker has only one column and no cascade.
                        return null;
                    }

                    @Override
                    public void onConfirm(int first, int second, int third) {
                        // Stored so the next opening starts at this province.
                        signIndex = first;
                        signItem.setRightText(signProvinces.get(first));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Binds the tree the area picker offers and shows the current area on the item. */
    public void bindRegions(RuleSet tree, ArrayList<String> signAreas, CustomTextItem signItem, CustomTextItem areaItem) {
        bindAreaData(tree, signAreas, signItem, areaItem);
    }

    public void bindAreaData(RuleSet tree, ArrayList<String> signAreas, CustomTextItem signItem, CustomTextItem areaItem) {
        this.areaTree = tree;
        this.areaItem = areaItem;
        showArea();
    }

    public void setArea(String province, String city, String town) {
        setSelectedArea(province, city, town);
    }

    public void setSelectedArea(String province, String city, String town) {
        this.province = province;
        this.city = city;
        this.town = town;
        showArea();
    }

    /**
     * Opens the three-column picker at the area in selected ({province, city, town}). A picked
     * province that is also a sign province becomes the sign area.
     */
    public void showAreaPicker(RuleSet tree, final ArrayList<String> signProvinces, final CustomTextItem signItem,
                               final CustomTextItem areaItem, JSONObject selected) {
        // Picks the first tree with keys: the argument, then the bound areaTree, then the app
        // cache.
        RuleSet source = tree != null && !tree.getKeys().isEmpty() ? tree
                : areaTree != null && !areaTree.getKeys().isEmpty() ? areaTree : AppStateCache.getInstance().getAreaInfo();
        final ArrayList<String> provinces = source.getKeys();
        if (provinces.isEmpty()) {
            return;
        }
        this.areaItem = areaItem;
        final HashMap<String, ArrayList<String>> cityMap = source.getGroupsByKey();
        HashMap<String, ArrayList<String>> ownTowns = source.getOptionsByKey();
        // A tree without town lists borrows the app cache's, so towns still appear for cities the
        // cache also knows.
        final HashMap<String, ArrayList<String>> townMap = ownTowns.isEmpty()
                ? AppStateCache.getInstance().getAreaInfo().getOptionsByKey() : ownTowns;

        // A given selected object wins over the stored fields; optString gives "" for a missing
        // key, which matches nothing and falls back to index 0.
        int p = Math.max(0, provinces.indexOf(selected == null ? province : selected.optString("province")));
        final List<String> cities = new ArrayList<>(listOf(cityMap, provinces.get(p)));
        int c = Math.max(0, cities.indexOf(selected == null ? city : selected.optString("city")));
        // A province without cities gets an empty town column rather than an index error.
        final List<String> towns = new ArrayList<>(cities.isEmpty() ? Collections.<String>emptyList() : listOf(townMap, cities.get(c)));
        int t = Math.max(0, towns.indexOf(selected == null ? town : selected.optString("town")));
        // An array so the anonymous callback can keep the province that a later city change must
        // look up.
        final int[] currentProvince = {p};

        PickerHelper.create(activity, anchorView)
                .setCascade(true)
                .setFirstItems(provinces).setFirstSelected(p)
                .setSecondItems(cities).setSecondSelected(c)
                .setThirdItems(towns).setThirdSelected(t)
                .show(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        Map<Integer, List<String>> options = new HashMap<>();
                        if (column == PickerHelper.PickerColumn.FIRST) {
                            currentProvince[0] = index;
                            // A province change returns that province's cities under key 0.
                            options.put(0, listOf(cityMap, provinces.get(index)));
                        } else {
                            List<String> cityList = listOf(cityMap, provinces.get(currentProvince[0]));
                            // Any other column is handled as the city column; an index past the
                            // city list yields an empty town list.
                            options.put(0, index < cityList.size() ? listOf(townMap, cityList.get(index)) : Collections.<String>emptyList());
                        }
                        return options;
                    }

                    @Override
                    public void onConfirm(int first, int second, int third) {
                        String pickedProvince = provinces.get(first);
                        List<String> cityList = listOf(cityMap, pickedProvince);
                        // Bounds checks turn a missing city or town into "" instead of throwing.
                        String pickedCity = second < cityList.size() ? cityList.get(second) : "";
                        List<String> townList = listOf(townMap, pickedCity);
                        String pickedTown = third < townList.size() ? townList.get(third) : "";
                        // Only updates memory and the area item; saveAddress must still be called
                        // for user.db.
                        setSelectedArea(pickedProvince, pickedCity, pickedTown);
                        if (signProvinces != null && signItem != null && signProvinces.contains(pickedProvince)) {
                            signIndex = signProvinces.indexOf(pickedProvince);
                            signItem.setRightText(pickedProvince);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Keeps the picked area under the signed-in user in user.db. */
    public void saveAddress() {
        // Each field is written separately under the current user's id, null values included.
        String userId = GlobalApp.user.getUserId();
        UserDatabase.getInstance().put(userId, "province", province);
        UserDatabase.getInstance().put(userId, "city", city);
        UserDatabase.getInstance().put(userId, "town", town);
    }

    private void showArea() {
        if (areaItem != null) {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{province, city, town}) {
                if (StringUtils.isNotEmpty(part)) {
                    // Joins the non-empty parts with single spaces, e.g. ("A", "", "C") shows "A
                    // C".
                    text.append(text.length() > 0 ? " " : "").append(part);
                }
            }
            areaItem.setRightText(text.toString());
        }
    }

    private static List<String> listOf(HashMap<String, ArrayList<String>> map, String key) {
        ArrayList<String> list = map.get(key);
        // A missing key gives an immutable empty list, which is why the initial columns are copied
        // into new lists above.
        return list != null ? list : Collections.<String>emptyList();
    }
}
