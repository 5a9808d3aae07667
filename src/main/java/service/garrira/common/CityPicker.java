/*
 * Shows a two-column province and city picker over a web view and reports each choice to a
 * JavaScript callback. selectAddress gets the area data from memory, a cached file or a fresh
 * update. setInitialSelection then turns the requested names into row indices, and showPicker
 * opens or reuses a single PickerDialog. The dialog's callbacks read the shared fields currentTree
 * and currentCallbackJS and the index fields, so later calls can steer a dialog that already
 * exists.
 */
package service.garrira.common;

import android.content.Context;

import com.garrira.android.account.RuleSet;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.config.AppConfigLoader;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jv.framework.view.JVWebView;

import org.json.JSONObject;

public class CityPicker {

    private static CityPicker instance;

    /**
     * The context and web view of the first call are kept; later calls return the same instance
     * and ignore their arguments until release is called.
     */
    public static synchronized CityPicker getInstance(Context context , JVWebView webView) {
        if( instance == null) {
            instance = new CityPicker(context ,webView);
        }
        return instance;
    }

    public static void release(){
        instance = null;
        System.gc();
    }

    private Context context;
    private JVWebView webView;
    private CityPicker( Context context, JVWebView webView){
        this.context = context;
        this.webView = webView;
    }

    //选中的行号
    private int provinceIndex , cityIndex;

    //已选中的行号
    private int savedProvinceIndex, savedCityIndex;

    public void selectAddress(final JSONObject jo) {
        final   RuleSet areaInfo =    AppStateCache.getInstance().getAreaInfo();
        // When the in-memory area map is empty, the file is read with retry false if it exists;
        // otherwise it is loaded with retry true.
        if( areaInfo.getGroupsByKey().size() != 0 ){
            setInitialSelection(areaInfo.getGroupsByKey(), jo);
        }else if (FileCacheManager.getInstance().fileExists("address.dat")) {
            loadAddressData(jo, false);//读本地
        } else {
            loadAddressData(jo, true);
        }
    }

    private void loadAddressData(final JSONObject jo, final boolean retry) {
        FileCacheManager.getInstance().loadAsync(retry, "address.dat", new FileCacheManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    setInitialSelection(AppStateCache.getInstance().getAreaInfo().getGroupsByKey(), jo);
                } else {
                    // A failed read of an existing file deletes the file and tries once more with
                    // retry true. A second failure falls through to requestPermissionThenLoad, so
                    // there are at most two load attempts.
                    if (!retry) {
                        FileCacheManager.getInstance().deleteFile("address.dat");
                        loadAddressData(jo, true);
                    } else {
                        requestPermissionThenLoad(jo);
                    }
                }
            }
        });
    }


    private void requestPermissionThenLoad( final JSONObject jo) {
        // The selection is built only after the update completes, from whatever area data the
        // cache holds at that point.
        AppConfigLoader.updateAddressData(context, new AppConfigLoader.LoadCallback() {
            @Override
            public void onComplete() {
                setInitialSelection(AppStateCache.getInstance().getAreaInfo().getGroupsByKey() ,jo);
            }
        });
    }
    private ArrayList<String> provinceNames; //地址的key值
    public void setInitialSelection(final HashMap<String, ArrayList<String>> tree, JSONObject jo) {
       String  savedProvinceName =  jo.optString("province");//选中的省
        String  savedCityName  = jo.optString("city");
        String  callbackJS =   jo.optString("callback");//回调js函数

        provinceNames = AppStateCache.getInstance().getAreaInfo().getKeys();//省份列表
        // Names are looked up only while savedProvinceIndex is 0, so once a later row has been
        // committed, the saved indices win over the names in jo. Example: keys [A, B, C] and
        // province "B" give savedProvinceIndex 1, and the next call skips this block.
        if ((savedProvinceIndex == 0) && StringUtils.isNotEmpty(savedProvinceName)) {
            for (int i = 0, s = provinceNames.size(); i < s; i++) {
                if (savedProvinceName.equals(provinceNames.get(i))) {
                    savedProvinceIndex = i;
                    provinceIndex = i;
                    break;
                }
            }

            // If the province is not found, its index stays 0, but the city is still searched in
            // the named province's own list. An unmatched city leaves the city index unchanged.
            if (StringUtils.isNotEmpty(savedCityName) &&  tree.get(savedProvinceName) != null ) {   //城市名不为空 并且  本地存的有
                int i = 0;
                ArrayList<String> cities = tree.get(savedProvinceName);
                for (String city : cities) {
                    if (city.equals(savedCityName)) {
                         savedCityIndex = i;
                         cityIndex = i;
                        break;
                    }
                    i++;
                }
            }
        }

        showPicker(tree, callbackJS);
    }
    //setData 地址
    public synchronized void showPicker(final HashMap<String, ArrayList<String>> addressTree, final String callbackJS) {
        if (picker != null) {
            // The tree is compared by reference, so the columns are reloaded only when a different
            // map object arrives; the same map keeps the rows the user left.
            if (addressTree != currentTree) {
                picker.setData(provinceNames, addressTree.get(provinceNames.get(savedProvinceIndex)));
                picker.setSelected(savedProvinceIndex, savedCityIndex);
                provinceIndex = savedProvinceIndex;
                cityIndex = savedCityIndex;
            }
            currentTree = addressTree;
            // The callback name is replaced on every call, so a reused dialog reports to the
            // newest callback.
            currentCallbackJS = callbackJS;
            picker.dismiss();
            picker.showAt(webView);
        } else {
            currentTree = addressTree;
            currentCallbackJS = callbackJS;
            picker = new PickerDialog();
            picker.create(context, new PickerDialog.PickerCallback() {
                @Override
                public void selectCallback(PickerDialog.PickerColumn selectColumn, int row) {
                    switch (selectColumn) {
                        case LEFT:
                            provinceIndex = row;
                            // Changing the province resets the city to the first row and refills
                            // the right column from the current tree.
                            cityIndex = 0;
                            picker.setRightColumn(currentTree.get(provinceNames.get(row)), cityIndex);
                            break;
                        case RIGHT:
                            cityIndex = row;
                            break;
                        default:
                            break;
                    }

                    String provinceName = provinceNames.get(provinceIndex);
                    String cityName = currentTree.get(provinceName).get(cityIndex);
                    // Each scroll reports the live choice. For example, callback onPick with rows
                    // B and X gives javascript:onPick({"province":"B","city":"X"}).
                    String url2 = String.format("javascript:%s({\"province\":\"%s\",\"city\":\"%s\"})", currentCallbackJS, provinceName, cityName);
                    webView.loadUrl(url2);
                }

                @Override
                public void clickCallback() {
                    // Confirming copies the live indices into the saved ones, so the next showing
                    // opens on this choice. It reports through callJS rather than loadUrl, then
                    // closes the dialog.
                    savedProvinceIndex = provinceIndex;
                    savedCityIndex = cityIndex;
                    String provinceName = provinceNames.get(savedProvinceIndex);
                    String cityName = currentTree.get(provinceName).get(savedCityIndex);
                    String url2 = String.format("javascript:%s({\"province\":\"%s\",\"city\":\"%s\"})", currentCallbackJS, provinceName, cityName);
                    webView.callJS(url2);
                    picker.dismiss();
                }
            });

            String provinceName = provinceNames.get(savedProvinceIndex);
            ArrayList cityList = addressTree.get(provinceName);
            picker.setData(provinceNames, cityList);
            picker.setSelected(savedProvinceIndex, savedCityIndex);
            picker.showAt(webView);
        }
    }

    private PickerDialog picker;
    private HashMap<String, ArrayList<String>> currentTree;
    private String currentCallbackJS;

}
