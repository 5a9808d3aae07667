/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.cards;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cards.CardInfo;
import exocr.engine.DataCallBack;

public class RectCardRecoManager {
    private static final RectCardRecoManager INSTANCE = new RectCardRecoManager();
    private CardInfo cardInfo;

    public static RectCardRecoManager getInstance() {
        return INSTANCE;
    }

    /** Without an engine no card is read: the callback hears "not detected" on the main thread. */
    public void recognize(String configName, final DataCallBack callback, Context context) {
        cardInfo = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCardDetected(false);
            }
        });
    }

    public CardInfo getmCardInfo() {
        return cardInfo;
    }
}
