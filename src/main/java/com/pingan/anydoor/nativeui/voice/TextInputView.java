/*
 * Builds the text-entry row of the voice panel: a switch image, a white edit box and a send label,
 * laid out left to right and centred vertically. The public constructor creates every child once
 * in initView, sizing each from dimension resources read through JarResources. Callers reach the
 * three children through the getters to attach listeners. If JarResources has no resources at
 * construction, nothing is added and every getter returns null.
 */
package com.pingan.anydoor.nativeui.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.utils.JarResources;

import java.lang.reflect.Field;

/**
 * 文本输入框
 */
public final class TextInputView extends LinearLayout
{
	private static final String TAG = "TextInputView";
	private ImageView switchImage;
	private EditText inputEdit;
	private TextView sendButton;
	/**
	 * The order of the addView calls fixes the on-screen order: switch image, then edit box, then
	 * send button.
	 */
	private void initView(Context context)
	{
		setBackgroundResource(android.R.color.transparent);
		// Without the resource set no dimension can be read, so the row stays empty.
		if (JarResources.getResources() != null) {
			// 切换到语音的图片
			final int swichImageSize = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_switchimage_width);
			final int switchImageMarginLeft = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_switchimage_margin_left);
			final int switchImageMarginRight = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_switchimage_margin_right);
			// Square box with margins on both sides, spacing the image from the row's left edge
			// and from the edit box.
			LayoutParams params = new LayoutParams(swichImageSize, swichImageSize);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.leftMargin = switchImageMarginLeft;
			params.rightMargin = switchImageMarginRight;
			switchImage = new ImageView(context);
			Bitmap switchBitmap = AnydoorDbHelper.InitialConfigTable.decodeSampledBitmap(R.drawable.rym_voice_record, swichImageSize, swichImageSize);
			
			if (null != switchBitmap) {
				switchBitmap.getWidth();
			}
			switchImage.setImageBitmap(switchBitmap);
			addView(switchImage, params);
			// 文本输入组件
			final int inputEditWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_edit_width);
			final int inputEditMarginTop = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_edit_margin_top);
			// Fixed width from resources and height wrapping the text; equal top and bottom
			// margins keep space above and below the box.
			LayoutParams inputParams = new LayoutParams(inputEditWidth, LayoutParams.WRAP_CONTENT);
			inputParams.topMargin = inputEditMarginTop;
			inputParams.bottomMargin = inputEditMarginTop;
			inputParams.gravity = Gravity.CENTER_VERTICAL;   // 垂直居中
			inputEdit = new EditText(context);
			inputEdit.setBackgroundResource(android.R.color.white);
			// Reflection sets the private cursor drawable field declared on the edit box's
			// superclass, which is TextView for a plain EditText. Any failure, such as the field
			// being absent or inaccessible, is only logged and the default cursor stays.
			try {
				Field field2 = null;
				Class<?> clas = inputEdit.getClass().getSuperclass();
				if (clas != null) {
					field2 = clas.getDeclaredField("mCursorDrawableRes");;
				}
				if (field2 != null) {
					field2.setAccessible(true);
					field2.set(inputEdit, android.R.drawable.dark_header);
				}
			} catch (Exception e) {
				HFLogger.e("TextInputViewhxqvoice", e);
			}
			inputEdit.setTextColor(Color.BLACK);
			inputEdit.setTextSize(14f);
			addView(inputEdit, inputParams);
			// 发送按钮
			final int sendButtonWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_sendbotton_width);
			final int sendButtonHeight = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_sendbotton_height);
			final int sendButtonMarginLeft = (int) JarResources.getResources().getDimension(R.dimen.rym_voice_sendbotton_margin_left);
			int textColor = JarResources.getResources().getColor(R.color.rym_voice_sendtext_color);
			LayoutParams sendButtonParams = new LayoutParams(sendButtonWidth, sendButtonHeight);
			// The left-margin dimension is applied on both sides, so the button is spaced equally
			// from the edit box and from the row's right edge.
			sendButtonParams.rightMargin = sendButtonMarginLeft;
			sendButtonParams.leftMargin = sendButtonMarginLeft;
			sendButtonParams.gravity = Gravity.CENTER_VERTICAL;   // 垂直居中
			// A TextView rather than a Button: it only shows the label, and any click handling
			// must be attached by the caller through getSendButton.
			sendButton = new TextView(context);
			sendButton.setGravity(Gravity.CENTER);
			sendButton.setText(JarResources.getResources().getString(R.string.rym_voice_send));
			sendButton.setTextColor(textColor);
			addView(sendButton, sendButtonParams);
		}
	}
	public TextInputView(Context context)
	{
		super(context);
		initView(context);
	}
	
	private TextInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final EditText getInputEdit()
	{
		return inputEdit;
	}
	
	public final ImageView getSwitchImage()
	{
		return switchImage;
	}
	
	public final TextView getSendButton()
	{
		return sendButton;
	}
}
