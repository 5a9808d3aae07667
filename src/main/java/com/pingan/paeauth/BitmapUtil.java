package com.pingan.paeauth;

public class BitmapUtil {
    /**
     * reverse the bitmap array by x axis
     *
     * @param gray   gray image, flipped in place
     * @param width  frame width
     * @param height frame height
     */
    public static void upsideDown(float gray[], int width, int height) {
        // Swaps row j with row height-1-j over the top half only; for odd height the middle row
        // stays, e.g. height 5 swaps rows 0 and 4, then 1 and 3.
        for (int j = 0; j < height / 2; j++) {
            for (int i = 0; i < width; i++) {
                float temp = gray[j * width + i];
                gray[j * width + i] = gray[((height - 1) - j) * width + i];
                gray[((height - 1) - j) * width + i] = temp;
            }
        }
    }

    /**
     * Using the YUV Data and convert it to GRAY image
     *
     * @param gray GRAY Image, output
     * @param yuv  YUV Data, input
     * @param w    frame width
     * @param h    frame height
     */
    public static void yuv2gray(float[] gray, byte[] yuv, int w, int h) {
        int in = 0;
        int tgray = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // Reads the first w*h bytes in order; byte j of column i lands in row h-1-j, so
                // each column is written bottom-up.
                tgray = (h - 1 - j) * w + i;
                gray[tgray] = (yuv[in++] & 0xff);
                if (gray[tgray] < 0) {
                    gray[tgray] = 0;
                }
            }
        }
    }

}
