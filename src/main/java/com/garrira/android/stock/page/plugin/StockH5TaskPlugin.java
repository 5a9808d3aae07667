/*
 * Serves two script methods to a stock web page. session_storage reads, writes and removes string
 * values in the shared StockSession. pick_photo opens a photo picker and sends its result back to
 * the page as a script call. One PhotoPicker handles both the picker launch and the activity
 * result, and onDestroy resets and drops it.
 */
package com.garrira.android.stock.page.plugin;

import android.content.Intent;

import com.garrira.android.stock.model.PhotoPicker;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.AbsThirdH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.imagepicker.ImagePicker;

import org.json.JSONObject;

public class StockH5TaskPlugin extends AbsThirdH5TaskPlugin {

    PhotoPicker mStockModel = new PhotoPicker();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // After onDestroy the picker is gone, so activity results are reported as not handled.
        if (mStockModel == null) {
            return false;
        }
        return mStockModel.onActivityResult(requestCode, resultCode, data);
    }

    public StockH5TaskPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    @JsMethodName(value = "session_storage")
    public void optSessionStorage(JSONObject data) {
        String callbackMethod;
        String action = data.optString("action");
        String dataKey = data.optString("key");
        // Actions are matched case-insensitively, and an unknown action does nothing.
        if ("set".equalsIgnoreCase(action)) {
            String dataValue = data.optString("value");
            StockSession.getSession().set(dataKey, dataValue);
        } else if ("get".equalsIgnoreCase(action)) {
            callbackMethod = data.optString("callback");
            Object dataValue = StockSession.getSession().get(dataKey);
            // A key with no stored value yields null, which is sent back as an empty string.
            String jsparam = dataValue == null ? "" : dataValue.toString();
            // keep the stored value inside a single JS string literal
            jsparam = jsparam.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again. For example, the value a'b\c becomes a\'b\\c, and for
            // callback cb the page receives cb('a\'b\\c').
            getTaskVC().loadPage(callbackMethod + "('" + jsparam + "')");
        } else if ("remove".equalsIgnoreCase(action)) {
            StockSession.getSession().remove(dataKey);
        }
    }

    @JsMethodName(value = "pick_photo")
    public void takePhoto(JSONObject data) {
        mStockModel.openPicker(getTaskVC(), data, new ImagePicker.ResultCallback() {
            @Override
            public void onResult(String images, int i) {
                // The picker may return after the fragment or its activity is gone, and then the
                // result is dropped.
                if (getTaskVC() == null || getTaskVC().getActivity() == null) return;
                // The second argument to buildCallback is always 0, whatever value the picker
                // passes as i.
                getTaskVC().loadPage(mStockModel.buildCallback(images, 0));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStockModel != null) {
            mStockModel.reset();
            mStockModel = null;
        }
    }
}
