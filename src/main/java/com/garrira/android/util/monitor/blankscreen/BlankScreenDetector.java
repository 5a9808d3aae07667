/*
 * Samples pixels of a bitmap on a grid with random vertical jitter to decide whether the screen is
 * almost a single color, and reports an analytics event when the most frequent color covers more
 * than 90% of the samples. The event carries the sample counts, the page's URL path and query, the
 * time the check took and the configured delay. ConfigStorage supplies the on/off switch read by
 * isSwitchOn and the delay returned by getDelayTime. The result codes are listed at the top of
 * isPureColorScreen, and only code 1 makes it return true.
 */
package com.garrira.android.util.monitor.blankscreen;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BlankScreenDetector {

    /**
     * Only the name of the source is used, reported as "fromWhere"; it has no effect on the
     * detection itself.
     */
    public enum ScreenSource {
        Normal,
        Back,
    }

    /**
     * Example grid for a 1080x1920 bitmap: w=1075, h=1915 and step_y=19, giving 57 columns (x =
     * 0..1064) times 100 rows (j = 0..1881), so at most 5700 samples.
     */
    public static boolean isPureColorScreen(Bitmap bitmap, String fromUrl, ScreenSource source) {
        /**
         * -1  param bitmap is null
         * -2  bitmap copy failed
         * -3  invalid bitmap dimension
         * -4  the most frequent color covers too few samples
         * -5  more than 10 distinct colors sampled
         *  1  is a pure color screen
         */
        long time_consuming = System.currentTimeMillis();
        int ret = 0;
        int pureColor = 0;
        int total_select_pexel = 0;
        int most_rgb_pixel_num = 0;
        int most_rgb_pixel = -1;
        int blankW = 0;
        int blankH = 0;
        //get pixel count
        if (bitmap != null) {
            Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
            if (bitmapCopy != null) {
                blankW = bitmapCopy.getWidth();
                blankH = bitmapCopy.getHeight();
                // Subtracting 5 keeps the samples off the last five columns and rows.
                int w = bitmapCopy.getWidth() - 5;
                int h = bitmapCopy.getHeight() - 5;
                // The bitmap must be wider than 55 and taller than 105 pixels, which also keeps
                // step_y at 1 or more.
                if (w <= 50 || h <= 100) {
                    ret = -3; // invalid bitmap dimension
                } else {
                    // The same step is used for both x and y, so the sampling density follows the
                    // height.
                    int step_y = h / 100;
                    Random random = new Random(); //get random value
                    HashMap<Integer, Integer> valueFrequecyMap = new HashMap<Integer, Integer>();

                    for (int i = 0; i < w; i += step_y) {
                        for (int j = 0; j < h - step_y; j += step_y) {
                            // Because j+step_y is at least 1, nextInt gets a positive bound, and
                            // the modulo keeps the row within j..j+step_y; for example, with j=38
                            // and step_y=19 the row falls in 38..57.
                            int j1 = random.nextInt(j + step_y) % (step_y + 1) + j;
                            // Keeps the row between 0 and h.
                            int j2 = j1 < 0 ? 0 : j1;
                            int j3 = j2 > h ? h : j2;
                            total_select_pexel++; //select pixel count

                            // set value and frequencies
                            int rgb = bitmapCopy.getPixel(i, j3);
                            if (valueFrequecyMap.containsKey(rgb)) {
                                valueFrequecyMap.put(rgb, valueFrequecyMap.get(rgb) + 1);
                            } else {
                                valueFrequecyMap.put(rgb, 1);
                            }

                            // The first sample starts as the leader.
                            if (total_select_pexel == 1) {
                                most_rgb_pixel = rgb;
                            }
                            //track the most frequent color
                            if (rgb != most_rgb_pixel && valueFrequecyMap.get(rgb) > valueFrequecyMap.get(most_rgb_pixel)) {
                                most_rgb_pixel = rgb;
                            }

                            // This break leaves only the inner loop.
                            if (valueFrequecyMap.size() > 10) {
                                //stop once more than 10 distinct colors were sampled
                                ret = -5;
                                break;
                            }
                        }
                        // The same test is repeated here so that the outer loop also stops, ending
                        // the scan early on screens with varied content.
                        if (valueFrequecyMap.size() > 10) {
                            //stop once more than 10 distinct colors were sampled
                            ret = -5;
                            break;
                        }
                    }
                    // Looks up the leader's count, with 0 used when the leader is not in the map.
                    most_rgb_pixel_num = valueFrequecyMap.containsKey(most_rgb_pixel) ? valueFrequecyMap.get(most_rgb_pixel) : 0;
                    if (ret == 0) {
                        // This is an integer percentage, truncated toward zero: for example, 5200
                        // of 5700 samples gives 91.
                        pureColor = most_rgb_pixel_num * 100 / total_select_pexel;  //percent of the most value
                        if (most_rgb_pixel_num > 10 && total_select_pexel > 10 && pureColor > 90) {
                            ret = 1;
                        } else {
                            ret = -4;  //the most frequent color covers too few samples
                        }
                    } else {
                        // When more than 10 colors were found, the percentage is zeroed so that no
                        // event is reported.
                        pureColor = 0;
                    }
                }
            } else {
                ret = -2; // bitmap copy failed
            }
            // The copy is recycled only when it is a different object, so the caller's bitmap is
            // not recycled if createBitmap hands back the same instance.
            if (bitmapCopy != null && bitmapCopy != bitmap && !bitmapCopy.isRecycled()) {
                bitmapCopy.recycle();
            }
        } else {
            ret = -1;  // param bitmap is null
        }
        // The event is sent whenever the leading color passed 90%, which also covers ret -4 when
        // there were 10 or fewer samples.
        if (pureColor > 90) {
            //计算大于90%的截图上报
            Map<String, Object> map = new HashMap<>();
            map.put("pure_color_percent", pureColor);
            map.put("ret", ret);
            map.put("total_select_pexel", total_select_pexel);
            map.put("most_rgb_pixel_num", most_rgb_pixel_num);
            map.put("most_rgb_pixel", most_rgb_pixel);
            map.put("fromWhere", source.name());
            map.put("blankW", blankW);
            map.put("blankH", blankH);
            // The page type stays 0 unless the URL parses and starts with "http" or "file".
            int pageType = 0; //0 unknown;1 local;2 remote
            if (!TextUtils.isEmpty(fromUrl)) {
                URL url;
                try {
                    url = new URL(fromUrl);
                    String path = url.getPath();
                    map.put("url", path);
                    map.put("url_query", url.getQuery());
                    // This checks the raw string, so "https" URLs also count as remote.
                    if (fromUrl.startsWith("http")) {
                        pageType = 2;
                    } else if (fromUrl.startsWith("file")) {
                        pageType = 1;
                        //for local only interception path
                        if (!TextUtils.isEmpty(path)) {
                            // For local files, the reported path keeps only the text after the
                            // first match of "com.garrira.android".
                            String[] array = path.split("com.garrira.android");
                            // Getting more than one piece means the marker occurred; only the part
                            // after its first occurrence is kept, and only if that part is not
                            // empty.
                            if (array != null && array.length > 1 && !TextUtils.isEmpty(array[1])) {
                                map.put("url", array[1]);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    // If the URL is malformed, the url fields are left out and the page type stays
                    // 0, but the event is still sent.
                    e.printStackTrace();
                }
            }
            // The elapsed time includes the URL parsing, not only the pixel scan.
            time_consuming = System.currentTimeMillis() - time_consuming;
            map.put("consuming_time", time_consuming);
            map.put("page_type", pageType);
            // This is the configured delay in milliseconds.
            map.put("delay_time", getDelayTime());
            EventTracker.trackEvent("BlankScreen", "BlankScreen", map);
        }
        return ret == 1;
    }

    /**
     * The check is off unless the config holds a positive value; the default is 0.
     */
    public static boolean isSwitchOn() {
        return ConfigStorage.getInt("blankScreenSwitch", 0) > 0;
    }

    /**
     * The config value is in seconds and is turned into milliseconds; the default of 6 gives 6000.
     */
    public static long getDelayTime() {
        return ConfigStorage.getInt("blankScreenDelayTime", 6) * 1000L;
    }
}
