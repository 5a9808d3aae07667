/*
 * Builds the voice-recording panel in a RelativeLayout: three same-sized images stacked at the
 * bottom centre and a smaller keyboard image at the bottom left. Only the plain record image
 * starts visible. The turning circle and the recognizing record image are added as GONE, for a
 * caller to show through the getters during recognition. The public constructor creates the
 * children once, and only when JarResources supplies resources; otherwise the layout is empty and
 * the getters return null.
 */
package com.pingan.anydoor.nativeui.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.utils.JarResources;

/**
 * 语音录制UI
 */
public final class VoiceRecordView extends RelativeLayout
{
	private ImageView recordImage;
	private ImageView recognizeCircleImage;
	private ImageView recognizeRecordImage;
	private ImageView keyboardImage;
	private void initView(Context context)
	{
		if (JarResources.getResources() != null) {
			// 语音录制UI大小
			final int recordViewSize = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_record_width);
			final int recordImageMarginBottom = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_record_margin_bottom);
			// 语音录制参数
			LayoutParams recordParams = new LayoutParams(recordViewSize, recordViewSize);
			recordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			recordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Lifts the centre images off the bottom edge; the keyboard image uses its own bottom
			// margin.
			recordParams.bottomMargin = recordImageMarginBottom;
			recordImage = new ImageView(context);
			Bitmap recordBitmap = 
					AnydoorDbHelper.InitialConfigTable.decodeSampledBitmap(R.drawable.rym_voice_record, recordViewSize, recordViewSize);
			
			recordImage.setImageBitmap(recordBitmap);
			addView(recordImage, recordParams);    // 语音录制UI
			// 语音识别时，扭转的圈
			recognizeCircleImage = new ImageView(context);
			Bitmap circleBitmap = 
					AnydoorDbHelper.InitialConfigTable.decodeSampledBitmap(R.drawable.rym_voice_recognize_circle, recordViewSize, recordViewSize);
			recognizeCircleImage.setImageBitmap(circleBitmap);
			addView(recognizeCircleImage, recordParams);   // 语音识别时，扭转的圈
			// Each centre image is placed only relative to the parent, so hiding it does not shift
			// the other images.
			recognizeCircleImage.setVisibility(View.GONE);
			// 识别录制组件
			recognizeRecordImage = new ImageView(context);
			Bitmap recogizeBitmap = 
					AnydoorDbHelper.InitialConfigTable.decodeSampledBitmap(R.drawable.rym_vocie_recognize_record, recordViewSize, recordViewSize);

			recognizeRecordImage.setImageBitmap(recogizeBitmap);
			addView(recognizeRecordImage, recordParams);    // 录制声音的UI
			recognizeRecordImage.setVisibility(View.GONE);
			// 语音转换为键盘:语音录制的左下角
			final int keyboardImageSize = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_keyoard_width);
			final int keyboardImageMarginLeft = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_keyoard_margin_left);
			final int keyboardImageBottom = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_keyoard_margin_bottom);
			// Only the bottom alignment rule is set, with no horizontal rule, so the image sits at
			// the parent's left edge offset by the left margin.
			LayoutParams keyboardParams = new LayoutParams(keyboardImageSize, keyboardImageSize);
			keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			keyboardParams.leftMargin = keyboardImageMarginLeft;
			keyboardParams.bottomMargin = keyboardImageBottom;
			keyboardImage = new ImageView(context);
			Bitmap keyboardBitmap = 
					AnydoorDbHelper.InitialConfigTable.decodeSampledBitmap(R.drawable.rym_voice_keyboard_normal, keyboardImageSize, keyboardImageSize);

			keyboardImage.setImageBitmap(keyboardBitmap);
			addView(keyboardImage, keyboardParams);    // 语音转换为键盘
		}
	}
	public VoiceRecordView(Context context)
	{
		super(context);
		initView(context);
	}
	
	private VoiceRecordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private VoiceRecordView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public final ImageView getRecordImage()
	{
		return recordImage;
	}
	
	public final ImageView getRecognizeCircleImage()
	{
		return recognizeCircleImage;
	}
	
	public final ImageView getRecognizeRecordImage()
	{
		return recognizeRecordImage;
	}
	
	public final ImageView getKeyboardImage()
	{
		return keyboardImage;
	}
}
