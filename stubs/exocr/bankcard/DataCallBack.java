/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.bankcard;

public interface DataCallBack {
    void onBankCardDetected(boolean ok);

    void onCameraDenied();
}
