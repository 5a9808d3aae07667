/*
 * Holds public, mutable display settings for a danmu stream: mode, style, order, delay, gap
 * limits, a density-scaled margin and the item strings.
 */
package com.garrira.android.lumiworld.Danmu;

import com.garrira.android.GarriraApplication;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;

public class DanmuParams {
    public int mode;

    public float margin = DensityUtil.dip2px(GarriraApplication.getApp(), 2.0F);

    public float minGap = 9999;

    public float maxGap = 9999;

    public int style;

    public ArrayList<String> items = new ArrayList<>();

    public int order;

    public int delay;
}
