/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.exocrengine;

import android.graphics.Bitmap;

public class EXIDCardResult {
    public int type;
    public String cardnum;
    public String name;
    public String sex;
    public String nation;
    public String address;
    public String office;
    public String validdate;
    public Bitmap stdCardIm;
    public Bitmap faceImg;

    public Bitmap GetFaceBitmap() {
        return faceImg;
    }
}
