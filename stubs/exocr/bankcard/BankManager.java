/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.bankcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BankManager {
    private static final BankManager INSTANCE = new BankManager();
    private static String packageName;
    private boolean showLogo;
    private EXBankCardInfo cardInfo;

    public static BankManager getInstance() {
        return INSTANCE;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public void showLogo(boolean show) {
        showLogo = show;
    }

    /** Without an engine no card is read: the callback hears "not detected" on the main thread. */
    public void recognize(final DataCallBack callback, Context context) {
        cardInfo = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBankCardDetected(false);
            }
        });
    }

    public EXBankCardInfo getCardInfo() {
        return cardInfo;
    }
}
