/*
 * Holds one process-wide ScanQRCodeListener in a public static field: set replaces it, clear nulls
 * it, and get returns null when none is set.
 */
package com.pingan.anydoor.hybrid.bridge;

public class ADH5Interface
{
    public interface ScanQRCodeListener{
        void scanQRCode(String json);
    }
    public static ScanQRCodeListener mScanQRCodeListener;
    public static void setScanQRCodeListener(ScanQRCodeListener listener)
    {
        mScanQRCodeListener = listener;
    }
    public static ScanQRCodeListener getScanQRCodeListener()
    {
        return mScanQRCodeListener;
    }
    public static void clearScanQRCodeListener()
    {
        mScanQRCodeListener = null;
    }
}
