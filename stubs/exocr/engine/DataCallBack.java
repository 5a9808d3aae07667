/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.engine;

public interface DataCallBack {
    void onIDCardDetected(boolean ok);

    void onCardDetected(boolean ok);

    void onCameraDenied();
}
