/*
 * Draws text rotated around the centre of its paint region, split into one to three lines and
 * sized to fit the region's diagonal. onRegionChanged derives the maximum line width and height.
 * setText and region changes clear layoutDone and call notifyChanged. notifyChanged fills
 * lineBreaks and leaves the chosen text size in the shared paint. drawContent draws only after
 * layoutDone is true, cutting text between consecutive breaks. fitTextSize measures with that same
 * paint, so the last fit that notifyChanged runs decides the drawn size.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garrira.android.common.widget.PaintView;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;

/**
 * 在绘制区域内旋转绘制的多行文字，字号按区域自动调整
 */
public class CircleTextView extends PaintView {

    String text = null;

    int textColor = 0xFF9DACB6;

    /**
     * Values in dp, scaled to pixels in the constructor; at density 2 they become 22, 20 and 36px.
     */
    float textSize = 11F;
    float minTextSize = 10F;
    float maxTextSize = 18F;

    float textLineScale = 0F;
    float rotateDegree = 15F;
    /**
     * Widens the usable diagonal by 10 percent (see onRegionChanged).
     */
    float diagonalScale = 1.1F;

    float lineOffsetX = 2.5F;
    float lineOffsetY = 5F;

    boolean divisionLineBySelf = true;
    boolean autoSplit = true;
    /**
     * Not scaled by density, so sizes change in 0.2px steps.
     */
    float textSizeStep = 0.2F;

    float maxTextWidth = 0F;
    float maxTextHeight = 0F;

    boolean layoutDone = false;

    /**
     * Character offsets into text: the first entry is 0, the last ends the final line, and each
     * neighbouring pair bounds one line.
     */
    ArrayList<Integer> lineBreaks = new ArrayList<>(3);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textSize *= density;
        minTextSize *= density;
        maxTextSize *= density;

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(density * 0.9F);

        lineOffsetX *= density;
        lineOffsetY *= density;
    }

    public void setText(String newText) {
        if (!TextUtils.equals(newText, text)) {
            // Null becomes "" and the stored value is trimmed; the equality check compares the raw
            // argument, so re-setting " a " lays out again.
            text = (newText == null ? "" : newText.trim());

            // With an empty region the new text waits for onRegionChanged, which lays it out.
            if (!getPaintRegion().isEmpty()) {
                layoutDone = false;

                if (notifyChanged()) {
                    invalidate();
                }
            }
        }
    }

    public void setTextColor(int color) {
        // Changes the paint directly without invalidating, so the new colour shows on the next
        // redraw.
        paint.setColor(color);
    }

    /**
     * This setter and the two below neither reset layoutDone nor redraw; they take effect at the
     * next layout.
     */
    public void setTextLineScale(float textLineScale) {
        this.textLineScale = textLineScale;
    }

    public void setRoateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setDivisionLineBySelf(boolean divisionLineBySelf) {
        this.divisionLineBySelf = divisionLineBySelf;
    }

    /**
     * Starts at textSize and moves in textSizeStep steps clamped to [minTextSize, maxTextSize]. It
     * returns 1 when growing hits the maximum and -1 when shrinking hits the minimum while the
     * line is still too wide, else 0. All callers in this class pass fillAll false, so only the
     * shrinking loop runs. Example: at 22px a line that stays too wide stops after about ten steps
     * at 20px and returns -1.
     */
    private int fitTextSize(String textLine, float maxTextWidth, float textSizeStep, boolean fillAll) {
        int fitState = 0;

        paint.setTextSize(textSize);

        float textFitSize = textSize;
        float textNowSize = textSize;
        float textWidth = paint.measureText(textLine);

        if (fillAll) {
			while (textWidth < maxTextWidth) {
				float textNextSize = Math.min(maxTextSize, Math.max(minTextSize, textNowSize + textSizeStep));
				if (textNextSize > textNowSize) {
					paint.setTextSize(textNextSize);
					textWidth = paint.measureText(textLine);
					textFitSize = textNowSize;
					textNowSize = textNextSize;
				}
				else {
					fitState = 1;
					break;
				}
			}
		}

        // Shrinking is skipped when growing changed the size or stopped at the maximum.
        if (fitState == 0 && textFitSize == textNowSize) {
            while (textWidth > maxTextWidth) {
                float textNextSize = Math.min(maxTextSize, Math.max(minTextSize, textNowSize - textSizeStep));
                if (textNextSize < textNowSize) {
                    paint.setTextSize(textNextSize);
                    textWidth = paint.measureText(textLine);
                    textFitSize = textNowSize;
                    textNowSize = textNextSize;
                }
                else {
                    fitState = -1;
                    break;
                }
            }
        }

        paint.setTextSize(textFitSize);

        return fitState;
    }

    protected boolean notifyChanged() {
        // Skipped once layoutDone is set, so a new layout needs layoutDone cleared first.
        if (!layoutDone && text != null) {
            lineBreaks.clear();
            lineBreaks.add(0);

            int textLength = text.length();
            String restText = text;

            // Self-division mode follows the newlines in the text and fits the size to its widest
            // line.
            if (divisionLineBySelf && textLength > 0) {
				float maxSubTextWidth = 0F;
				int maxIndex = 1;

				paint.setTextSize(textSize);

                if (restText.charAt(textLength - 1) != '\n') {
					// A trailing newline is added so the last line also ends at a break.
					restText = restText + "\n";
				}

                int paddedLength = restText.length();

				for (int i = 0; i < paddedLength; ++i) {
					// Each newline closes a line; a segment with only newlines adds no break and
					// merges into the next one. Example: "ab\ncde" gives breaks [0,2,6], with
					// "cde" as the widest line at maxIndex 2.
					if (restText.charAt(i) == '\n') {
						String subText = restText.substring(lineBreaks.get(lineBreaks.size() - 1), i);
						int subTextLength = subText.length();
						int startIndex = 0;
						int stopIndex = subTextLength;
						float subTextWidth = 0F;
						while(startIndex < subTextLength && subText.charAt(startIndex) == '\n') { ++startIndex; }
						while(stopIndex > 0 && subText.charAt(stopIndex - 1) == '\n') { --stopIndex; }
						if (startIndex < stopIndex) {
							subTextWidth = paint.measureText(subText, startIndex, stopIndex);
							if (maxSubTextWidth < subTextWidth) {
								maxSubTextWidth = subTextWidth;
								maxIndex = lineBreaks.size();
							}
							lineBreaks.add(i);
						}
					}
				}

				// The widest line is cut out again and stripped of newlines; its fitted size is
				// then used for every line.
				restText = restText.substring(lineBreaks.get(maxIndex - 1), lineBreaks.get(maxIndex));
				int lineLength = restText.length();
				int startIndex = 0;
				int stopIndex = lineLength;
				while(restText.charAt(startIndex) == '\n' && startIndex < lineLength) { ++startIndex; }
				while(stopIndex > 0 && restText.charAt(stopIndex - 1) == '\n') { --stopIndex; }
				restText = (startIndex == 0 && stopIndex == restText.length()) ? restText : restText.substring(startIndex, stopIndex);
				int fitState = fitTextSize(restText, maxTextWidth, textSizeStep, false);

				// The widest line is still too wide at the minimum size, and the text is a single
				// line of 3 or more characters. The layout is redone by automatic splitting, with
				// the flag set back afterwards.
				if (autoSplit && fitState < 0 && textLength >= 3 && text.indexOf('\n') < 0) {
					divisionLineBySelf = false;

					layoutDone = notifyChanged();

					divisionLineBySelf = true;

					return layoutDone;
				}
			}
            else
            {
				// Automatic splitting: the whole text first, then halves, then thirds, each fitted
				// against maxTextWidth.
				int fitState = fitTextSize(restText, maxTextWidth, textSizeStep, false);

				if (fitState < 0 && textLength >= 3) {

					int halfIndex = (textLength - 1) / 2;
					// Picks the midpoint: length 5 gives 2 ("ab"|"cde") and length 6 gives 3; the
					// second part is the one fitted.
					int splitLength = halfIndex + (textLength - halfIndex - halfIndex) / 2;
					restText = text.substring(splitLength);

					fitState = fitTextSize(restText, maxTextWidth, textSizeStep, false);

					if (fitState < 0 && textLength >= 7) {

						// For 7 or more characters the middle third is fitted; length 9 breaks at
						// 3 and 6.
						int thirdLength = textLength / 3;

						restText = text.substring(thirdLength, textLength - thirdLength);

						fitTextSize(restText, maxTextWidth, textSizeStep, false);

						// Height of three lines plus two line gaps at the current size.
						float textHeight = (paint.descent() - paint.ascent()) * (3F + textLineScale * 2F);

						if (textHeight > maxTextHeight) {
							if (paint.getTextSize() > minTextSize) {
								// When three lines are too tall and the size can still shrink, the
								// size becomes max(minTextSize, textHeight / 4) and the thirds are
								// kept. At the minimum size the text falls back to two lines.
								paint.setTextSize(Math.max(minTextSize, textHeight / 4F));

								lineBreaks.add(thirdLength);
								lineBreaks.add(textLength - thirdLength);
							}
							else {
								lineBreaks.add((textLength - 1) / 2);
							}
						}
						else {
							lineBreaks.add(thirdLength);
							lineBreaks.add(textLength - thirdLength);
						}
					}
					else {
						lineBreaks.add(splitLength);
					}
				}

				lineBreaks.add(textLength);
			}

            layoutDone = true;
        }

        return layoutDone;
    }

    @Override
    protected void onRegionChanged(Rect paintRegion, Rect oldPaintRegion) {
        if (!paintRegion.isEmpty()) {
            // cos and sin of π/4 are both about 0.707, so with the 1.1 scale a 100px wide region
            // allows lines up to about 77.8px.
            maxTextWidth = (float)(diagonalScale * paintRegion.width() * Math.cos(Math.PI / 4F));
            maxTextHeight = (float)(diagonalScale * paintRegion.height() * Math.sin(Math.PI / 4F));

            if (!TextUtils.isEmpty(text)) {
                layoutDone = false;

                if (notifyChanged()) {
                    invalidate();
                }
            }
        }
    }

	@Override
	protected void drawContent(Canvas canvas, Rect maxDrawRegion, boolean rtlText) {
		int saveCount = canvas.save();

        Rect bounds = getPaintRegion();

		// Negative degrees turn the canvas counter-clockwise, 15 degrees by default, around the
		// region centre.
		canvas.rotate(-rotateDegree, bounds.centerX(), bounds.centerY());

		if (layoutDone && StringUtils.isNotEmpty(text)) {
			int lineCount = lineBreaks.size() - 1;

            float cellHeight = paint.descent() - paint.ascent();
            // Line pitch is the font cell height plus textLineScale times that height.
            float lineHeight = cellHeight + cellHeight * textLineScale;

            float offX = bounds.centerX() + lineOffsetX;
			// Places the first baseline so the block of lineCount lines is centred vertically,
			// then shifts it by lineOffsetY.
			float offY = (bounds.height() - lineHeight * (lineCount - 1) + paint.descent() - paint.ascent()) / 2F - paint.descent() + lineOffsetY;

			for (int i = 0; i < lineCount; ++i) {
				String subText = text.substring(lineBreaks.get(i), lineBreaks.get(i + 1));
				int startIndex = 0;
				int stopIndex = subText.length();

				// Newlines at the ends of a slice are skipped only in self-division mode, where
				// slices can start with one.
				if (divisionLineBySelf) {
					while(subText.charAt(startIndex) == '\n' && startIndex < stopIndex) { ++startIndex; }
					while(stopIndex > 0 && subText.charAt(stopIndex - 1) == '\n') { --stopIndex; }
				}

				if (startIndex < stopIndex) {
					canvas.drawText(subText, startIndex, stopIndex, offX, offY, paint);
				}

				offY += lineHeight;
			}
		}

		canvas.restoreToCount(saveCount);

	}

}
