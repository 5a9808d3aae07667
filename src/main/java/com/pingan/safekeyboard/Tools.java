/*
 * Converts sizes between dp and pixels using the display density, and shuffles a string array in
 * place.
 */
package com.pingan.safekeyboard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Random;

public class Tools {

    public static final String TAG = Tools.class.getSimpleName();

    /**
     * 根据手机的分辨率从 dip(像素) 的单位转成为 px
     */
    public static int getActualSize(Context context, int dpSize) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Truncates, unlike dip2px: 3 dp at density 1.5 is 4.5, which gives 4 here and 5 in
        // dip2px.
        return (int) (dpSize * dm.density);
    }

    public static void randomArray(String[] stringArray) {
        Random random = new Random();
        String temp;
        // Fisher-Yates shuffle: each pass swaps a random slot from [0, i) into position i-1, so
        // arrays of length 0 or 1 stay unchanged.
        for (int i = stringArray.length; i > 1; i--) {
            int big = random.nextInt(i);
            temp = stringArray[big];
            stringArray[big] = stringArray[i - 1];
            stringArray[i - 1] = temp;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 5 px at density 1.5 is 3.33, which gives 3.
        return (int) (pxValue / scale + 0.5f);
    }
}
