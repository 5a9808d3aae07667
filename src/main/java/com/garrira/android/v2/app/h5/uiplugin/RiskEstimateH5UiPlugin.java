/*
 * Gives an H5 page the screen size in density-independent units: during initVariables it stores a
 * small JSON string with glDeviceHeight and glDeviceWidth as the page's nativeData.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.garrira.android.R;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;

public class RiskEstimateH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    public RiskEstimateH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
    }

    @Override
    public void initVariables() {
        getTaskVC().pageData.nativeData = getNativeData();
    }

    private String getNativeData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getTaskVC().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float densityScale = displayMetrics.density;


        Rect frame = new Rect();
        getTaskVC().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status_bar_default_height dimension (in pixels) is subtracted from the height, then
        // both sizes are divided by density and truncated: 1080x1920 at density 3 with a 75 px
        // status bar gives glDeviceHeight 615 and glDeviceWidth 360.
        int realHeight = (int)(height - getTaskVC().getActivity().getResources().getDimension(R.dimen.status_bar_default_height));

        return String.format("{" +
                "\"glDeviceHeight\":%s," +
                "\"glDeviceWidth\":%s" +
                "}",
                (int) (realHeight / densityScale),
                (int) (width / densityScale));
    }
}
