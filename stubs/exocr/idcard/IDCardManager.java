/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.idcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import exocr.engine.DataCallBack;
import exocr.exocrengine.EXIDCardResult;

public class IDCardManager {
    private static final IDCardManager INSTANCE = new IDCardManager();
    private static String packageName;
    private boolean front = true;
    private boolean showLogo;
    private EXIDCardResult result;

    public static IDCardManager getInstance() {
        return INSTANCE;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /** Without an engine no card is read: the callback hears "not detected" on the main thread. */
    public void recognize(final DataCallBack callback, Context context) {
        result = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onIDCardDetected(false);
            }
        });
    }

    public EXIDCardResult getResult() {
        return result;
    }
}
