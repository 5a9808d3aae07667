/*
 * Probes the microphone and the cameras by briefly opening the real hardware. Each probe writes
 * its result into a static flag on LDEngineDemo and returns that same flag, so other code can read
 * the last outcome later. Any exception during open, read or release counts as a failure.
 */
package com.pingan.pavideo.main.utils;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pingan.pavideo.crash.utils.LogM;
import com.pingan.pavideo.jni.LDEngineDemo;

public class CheckUtils {

	private static final String TAG = "CheckUtils";

	/**
	 * 录音检测
	 */
	public static boolean recordCheck() {
		// Records mono 16-bit PCM at 11025 Hz using the minimum buffer size the device reports for
		// that format.
		AudioRecord audioRecord = null;
		try {
			int bufferSizeInBytes = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
			short[] buffer = new short[bufferSizeInBytes];
			audioRecord.startRecording();
			// A read count of zero or less means no audio arrived, for example when the microphone
			// is unavailable, and is treated as failure.
			int readBytes = audioRecord.read(buffer, 0, bufferSizeInBytes);
			Log.e(TAG, "recUtils--readBytes=" + readBytes);
			// Set to true before the count is checked, so success is the default and the check
			// below can only clear it.
			LDEngineDemo.voiceHealthyFlag = true;
			if (readBytes <= 0) {
				LogM.e(TAG, "录音功能异常");
				LDEngineDemo.voiceHealthyFlag = false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LDEngineDemo.voiceHealthyFlag = false;
			LogM.e(TAG, "cameraCheck-recordCheck-IllegalArgumentException");
		} catch (IllegalStateException e) {
			LDEngineDemo.voiceHealthyFlag = false;
			e.printStackTrace();
			LogM.e(TAG, "cameraCheck-recordCheck-IllegalStateException");
		} catch (Exception e) {
			e.printStackTrace();
			LDEngineDemo.voiceHealthyFlag = false;
			LogM.e(TAG, "cameraCheck-recordCheck-Exception");
		} finally {
			if (audioRecord != null) {
			  try {
				  audioRecord.stop();
				  audioRecord.release();
			  } catch (IllegalStateException e) {
				  LDEngineDemo.voiceHealthyFlag = false;
				  e.printStackTrace();
				  LogM.e(TAG, "cameraCheck-recordCheck-release-Exception");
				  // Returning from finally discards the outcome of the try block, so a failed stop
				  // or release always yields false.
				  return false;
			  }
			}
		}
		LogM.e(TAG, "cameraCheck-LDEngineDemo.voiceHealthyFlag="+LDEngineDemo.voiceHealthyFlag);
		return LDEngineDemo.voiceHealthyFlag;
	}

	/**
	 * 摄像头开启检测
	 */
	public static boolean cameraCheck() {
		Camera camera = null;
		// Opens each camera index in turn. The flag keeps the result of the last index tried, and
		// with no cameras it keeps whatever value it had before.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			try {
				LogM.e(TAG, "cameraCheck-open-start");
				camera = Camera.open(i);
				LDEngineDemo.videoHealthyFlag = true;
				LogM.e(TAG, "cameraCheck-open-end");
			} catch (RuntimeException e) {
				e.printStackTrace();
				LDEngineDemo.videoHealthyFlag = false;
				LogM.e(TAG, "cameraCheck-open-RuntimeException");
			} catch (Exception e) {
				e.printStackTrace();
				LDEngineDemo.videoHealthyFlag = false;
				LogM.e(TAG, "cameraCheck-open-Exception");
			} finally {
				//release出现异常时捕获，判定为功能异常
				try {
					// If open threw, camera is still null here. The call then throws, and the
					// catch leaves the flag false for this index.
					camera.release();
				} catch (Exception e) {
					LDEngineDemo.videoHealthyFlag = false;
					e.printStackTrace();
					LogM.e(TAG, "cameraCheck-release-Exception");
				}
				// Reset so a later failed open cannot release the previous index's camera a second
				// time.
				camera = null;
			}
		}
		LogM.e(TAG, "cameraCheck-LDEngineDemo.videoHealthyFlag="+LDEngineDemo.videoHealthyFlag);
		return LDEngineDemo.videoHealthyFlag;
	}
}
