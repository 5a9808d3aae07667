/*
 * Draws its text line by line instead of through TextView's own rendering, breaking wherever the
 * measured text would exceed the view width. autoSplit measures growing substrings with the view's
 * paint, and onDraw draws each line at x 0, one text height plus leading below the previous line.
 */
package com.pingan.anydoor.nativeui.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	public MyTextView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public MyTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyTextView(Context context) {
		super(context);
	}

	/**
	 * @comment 文本自动折行，使用width属性
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		if (TextUtils.isEmpty(content)) {
			return new String[] { "" };
		}
		String str = new String(content);
		int length = str.length();
		float textWidth = p.measureText(str);
		if (textWidth <= width) {
			return new String[] { str };
		}

		// Greedy split: end grows one character at a time, and once start..end is wider than
		// width, the line ends one character earlier and the next line starts there. With room for
		// three characters, "abcdef" yields "abc", "def" and four null slots.
		int start = 0, end = 1, n = 0;
		String[] lines = new String[length];
		while (start < length) {
			int next = n;
			if (end < length && p.measureText(str, start, end) > width) {
				next = n + 1;
				lines[n] = str.subSequence(start, ((end - 1) < 0) ? 0 : end -1 ).toString();
				start = (end - 1) < 0 ? 0 : end-1;
			}
			if (end == length) {
				lines[next] = str.subSequence(start, end).toString();
				break;
			}
			end++;
			n = next;
		}
		return lines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 不调用父类绘制，逐行自行绘制文本
		Paint paint = this.getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		/**字体高**/
		float textHeight = fm.descent - fm.ascent;
		CharSequence text = getText();
		if (!TextUtils.isEmpty(text)) {
			// The first baseline sits one full text height from the top; padding and gravity are
			// not applied.
			float textY = textHeight;
			float textX = 0;
			String[] lines = autoSplit(text.toString(), paint, this.getWidth());
			for (String line : lines) {
				// Skips the trailing null slots left in autoSplit's array.
				if (line != null) {
					canvas.drawText(line, textX, textY, paint);
					textY += fm.leading + textHeight;
				}
			}
		}
	}
}
