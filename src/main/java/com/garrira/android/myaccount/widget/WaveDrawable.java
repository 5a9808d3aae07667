/*
 * Draws a filled sine wave whose midline sits at the bottom of the bounds; at draw time it is
 * lifted by height × progress and shifted right by a wrapped offset. onBoundsChange and
 * setWaveSize rebuild the closed wave path. setProgress, setOffset and shiftOffset change only
 * that translation and, when progress moves, the vertical gradient, so animating never rebuilds
 * the path. Values set while the bounds are empty are stored and picked up by the next bounds
 * change.
 */
package com.garrira.android.myaccount.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.garrira.android.common.widget.curve.CurveSeries;

public class WaveDrawable extends Drawable {

	// wave style
	private float amplitude = 100.0f;
	private float wavelength = 600.0f;
	/**
	 * Read only through getRatio; WaveView adds this much to the offset on each change of its
	 * looping animation.
	 */
	private float ratio = 1.5f;
	/**
	 * One colour sets a flat paint colour; two or more become a vertical gradient in updateShader.
	 */
	private int[] colors = null;

	private Paint paint;

	// fill progress
	private float progress;

	// move offset
	private float offset;

	// draw offset
	private float drawOffsetX = 0;
	private float drawOffsetY = 0;

	// wave path
	private CurveSeries wavePath = new CurveSeries(32, 0.75f);

	public WaveDrawable(float wavelength, float amplitude) {
		initPaint();
		setWaveSize(wavelength, amplitude);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10);
	}

	/**
	 * Returns false for non-positive or unchanged sizes. With empty bounds only the fields change,
	 * and onBoundsChange builds the path later.
	 */
	public boolean setWaveSize(float wavelength, float amplitude) {
		boolean changed = true;

		if (wavelength <= 0 || amplitude <= 0
				|| (wavelength == this.wavelength && amplitude == this.amplitude)) {
			changed = false;
		} else {
			this.wavelength = wavelength;
			this.amplitude = amplitude;

			Rect bounds = this.getBounds();
			if (!bounds.isEmpty()) {
				rebuildCurve(bounds);
				updateShader(bounds, true);
			}
		}

		return changed;
	}

	public boolean setProgress(float progress) {
		boolean changed = false;

		if (progress != this.progress && progress >= 0 && progress <= 1) {
			Rect bounds = this.getBounds();
			if (bounds.isEmpty()) {
				this.progress = progress;
				changed = true;
			} else {
				changed = applyProgressAndOffset(bounds, offset, progress);
			}
		}

		return changed;
	}

	/**
	 * With empty bounds the value is stored as given; otherwise it is first wrapped into [0,
	 * wavelength).
	 */
	public boolean setOffset(float offset) {
		boolean changed = false;

		if (offset != this.offset) {
			Rect bounds = getBounds();
			if (bounds.isEmpty()) {
				this.offset = offset;
				changed = true;
			} else {
				changed = applyProgressAndOffset(bounds, offset, progress);
			}
		}

		return changed;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * Does not rebuild the gradient itself; a new list takes effect at the next bounds, size or
	 * progress change.
	 */
	public void setColors(int... colors) {
		this.colors = colors;
		if (this.colors != null && this.colors.length == 1) {
			paint.setColor(this.colors[0]);
		}
	}

	public boolean shiftOffset(float speed, boolean invalidate) {
		boolean changed = applyProgressAndOffset(getBounds(), offset + speed,
				progress);
		if (changed && invalidate) {
			invalidateSelf();
		}

		return changed;
	}

	public float getProgress() {
		return progress;
	}

	public float getWavelength() {
		return wavelength;
	}

	public float getRatio() {
		return ratio;
	}

	public float getOffset() {
		return offset;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		if (bounds.isEmpty()) {
			wavePath.reset();
		} else {
			rebuildCurve(bounds);
			updateShader(bounds, true);
		}
	}

	private void rebuildCurve(Rect bounds) {
		// round(w/wl + 1.5) is at least w/wl + 1, so the samples run from one wavelength left of
		// the bounds to at least the right edge, which leaves room for a rightward offset of up to
		// one wavelength. E.g. width 300, wavelength 600: 2 waves, 16 curves and 17 points from
		// left-600 to left+600, with 8 samples per wave and a sine period of one wavelength.
		int waveCount = (int) Math.round(bounds.width() / this.wavelength + 1.5);
		int curveCount = waveCount << 3;
		int pieceCount = curveCount + 1;

		double minY = bounds.bottom;
		double startX = bounds.left - this.wavelength;

		double uiScaleY = this.amplitude;
		double uiScaleX = pieceCount - 1;

		double radianScale = Math.PI * 2 * waveCount;
		double totalOffset = waveCount * this.wavelength;
		double unitOffset = totalOffset / uiScaleX;

		wavePath.reset();
		for (int point = 0; point < pieceCount; point++) {
			double X = point * unitOffset;

			int pointX = (int) (startX + X);
			int pointY = (int) (minY + uiScaleY
					* Math.sin(X * radianScale / totalOffset));

			wavePath.addPoint(pointX, pointY);
		}

		// Closing one bounds height below the bottom keeps the fill reaching the bottom edge even
		// at progress 1, when draw lifts the path by the full height.
		float listY = bounds.height() + (float) minY;
		int pointCount = wavePath.size();
		if (pointCount > 0) {
			wavePath.lineTo(wavePath.getPoint(pointCount - 1).getX(), listY);
			wavePath.lineTo((float) startX, listY);
			wavePath.close();
		}
	}

	private boolean applyProgressAndOffset(Rect bounds, float newOffset,
			float newProgress) {
		boolean changed = false;

		boolean offsetChanged = false;
		boolean progressChanged = false;

		if (newProgress >= 0 && newProgress <= 1) {
			if (this.progress != newProgress) {
				this.progress = newProgress;
				progressChanged = true;
			}
		}

		if (newOffset != this.offset) {
			// Wraps into [0, wavelength): with wavelength 600, 602 becomes 2 and -10 becomes 590.
			// A value that wraps onto the current offset counts as unchanged.
			for (; newOffset >= wavelength; newOffset -= wavelength)
				;
			for (; newOffset < 0; newOffset += this.wavelength)
				;

			if (newOffset != this.offset) {
				this.offset = newOffset;
				offsetChanged = true;
			}
		}

		if (offsetChanged || progressChanged) {
			// The gradient depends on the vertical offset, so it is rebuilt only when progress
			// changed.
			updateShader(bounds, progressChanged);
			changed = true;
		}

		return changed;
	}

	private void updateShader(Rect bounds, boolean newShader) {
		int pieceCount = wavePath.size();

		// With two or fewer path points nothing is updated, not even the draw offsets.
		if (pieceCount <= 2)
			return;

		float newOffsetX = this.offset;
		float newOffsetY = -bounds.height() * this.progress;

		float minY = bounds.bottom;

		if (newOffsetX != this.drawOffsetX || newOffsetY != this.drawOffsetY) {
			this.drawOffsetX = newOffsetX;
			this.drawOffsetY = newOffsetY;
		}

		// In path coordinates the gradient runs from the wave's lowest point, bottom + amplitude,
		// down by height × progress, and draw's upward shift cancels that drop. E.g. bottom 200,
		// amplitude 10, height 200, progress 0.5: the gradient spans 210 to 310 in path space and
		// 110 to 210 on screen.
		if (newShader && colors != null && colors.length > 1) {
			float topY = minY + amplitude;
			float bottomY = topY - drawOffsetY;

			LinearGradient shader = new LinearGradient(bounds.left, topY,
					bounds.left, bottomY, colors, null,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int stateCount = canvas.save();
		{
			canvas.translate(drawOffsetX, drawOffsetY);
			canvas.drawPath(wavePath, paint);
		}
		canvas.restoreToCount(stateCount);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	public void setBoundsF(float left, float top, float right, float bottom) {
		setBounds((int) left, (int) top, (int) right, (int) bottom);
	}
}
