/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.bankcard;

import android.graphics.Bitmap;

public class EXBankCardInfo {
    public String strBankName;
    public String strCardName;
    public String strCardType;
    public String strNumbers;
    public String strValid;
    public Bitmap bitmap;
}
