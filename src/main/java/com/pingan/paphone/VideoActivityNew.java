package com.pingan.paphone;

/**
 * Video call screen for the newer service (GlobalConstants.SERVICE_URL_TYPE "1"); it shows the
 * given layout as VideoActivity does.
 */
public class VideoActivityNew extends VideoActivity {
}
