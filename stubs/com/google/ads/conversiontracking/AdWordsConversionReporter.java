package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdWords conversion-tracking SDK (an ad ping no registry serves): the report is
 * logged and nothing is sent.
 */
public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean repeatable) {
        Log.i("AdWordsConversion", "conversion " + conversionId + "/" + label + " value " + value
                + (repeatable ? " (repeatable)" : "") + " not sent");
    }
}
