/*
 * Draws a ring chart whose segments have sweeps proportional to each item's value, with gaps
 * between them filled in a gap colour and an optional outline and centre fill. Setting an adapter
 * marks the layout pending. The adapter notification then reaches onItemsChanged, which reads the
 * total from the data set's extremes and stores each item's outer and inner start and end angles
 * in its tags. drawContent reads those tags. The first layout after setAdapter starts an animation
 * whose progress and active bits, held in flags, drive scaling, insetting, spin, rotation, fade
 * and a progressive sweep.
 */
package com.garrira.android.common.widget.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;

/*
 * Allows multiple arc segments to be drawn around the
 * circumference, separated by gaps with a different color.
 */
public class SimpleArcView<N extends TaggedCurveItem<L>, L> extends CurveAdapterView<N, L> {

	// draw arc with aspect ratio 1.0
	private static int FLAG_FIXED_ASPECT = 1; 
	// scale gap dependent upon ring radius
	private static int FLAG_SCALED_GAP = 2;
	// the arc rotates by the pending offset
	private static int FLAG_ROTATE_OFFSET = 8; 
	// the arc fades in
	private static int FLAG_ALPHA = 16; 
	// the sweep goes from 0 to 360 as the arc fades in
	private static int FLAG_CLIP_SWEEP = 32;
	// the arc rotates to start position
	private static int FLAG_SPIN = 128; 
	// the arc scales from 0 to 1.0
	private static int FLAG_SCALE = 256;
	// the outer radius grows from the inner radius to its full size
	private static int FLAG_INSET = 512;
	// draws only the inner portion of the ring
	private static int FLAG_INNER_ONLY = 2048; 
	
	// adapter set, segments not laid out yet
	private static int FLAG_PENDING = 4096;
	
	/**
	 * Reused for every ring, oval and outline path drawn, and reset or rebuilt before each use.
	 */
	private Path arcPath = new Path();
	private float total = 0.0f;
	
	/**
	 * Animation progress from 0 to 1, set in onAnimationUpdate.
	 */
	float progress;
	/*
	 * Configuration values
	 */
	int flags = 0;
	/* Color of gaps between segments */
	int gapColor = Color.WHITE;
	/* Color of center circle */
	int innerColor = Color.TRANSPARENT;
	/* Color of ring outline */
	int strokeColor = 0x77193459;
	/* Width of stroke outline */
	float strokeWidth = 0;//dp
	/* Start angle for first sector */
	float startAngle = -90;
	/* Pending rotation offset for the start angle */
	float pendingOffset = 0;
	/* Width of gap between segments */
	float gapWidth = 0;//dp
	/* width to height ratio, used to set minimum size */
	float aspectRatio = 1.0f;
	/* ratio of the inner circle diameter to outer diameter */
	float innerRatio = 0.5f;
	
	/*
	 * Values computed when the drawing area is set.
	 */
	private final RectF outerBounds = new RectF();
	private final RectF innerBounds = new RectF();
	
	private final RectF drawOuter = new RectF();
	private final RectF drawInner = new RectF();
	
	/**
	 * Outer and inner angle ranges of the previously drawn segment, used by drawSegments to place
	 * the gap before the next segment.
	 */
	float[] gapFrom = new float[2];
	float[] gapTo = new float[2];
	
	public SimpleArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * Option bits start with every flag set except the four removed here, which is why
	 * animateFlags(-1) ends up animating only the remaining allowed effects.
	 */
	private void init(Context context) {
		strokeWidth *= density;
		paint.setTextAlign(Paint.Align.CENTER);
		flag.setFlags(Integer.MAX_VALUE);
		flag.remove(FLAG_INNER_ONLY|FLAG_INSET|FLAG_SCALE|FLAG_SPIN);
	}
	
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Padding and stroke width are removed before fitting and added back afterwards, so the
		// aspect rule applies to the drawable area only.
		int inset = getPaddingLeft() + getPaddingRight() + (int)strokeWidth;
		int vinset = getPaddingTop() + getPaddingBottom() + (int)strokeWidth;
		
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		if (w != 0 && h != 0) {
			w -= inset;
			h -= vinset;
			
			// The longer side is shrunk to match aspectRatio. For example, w 300 and h 200 give a
			// ratio of 1.5, which exceeds 1.0, so w becomes 200.
			if (flag.contains(FLAG_FIXED_ASPECT)) {
				float ratio = (float) w / h;
				if (ratio > aspectRatio) {
					w = (int) (h * aspectRatio);
				} else if (ratio < aspectRatio) {
					h = (int) (w / aspectRatio);
				}
			} 
			this.setMeasuredDimension(w + inset, h + vinset);
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
	}
	
	@Override
	protected void onRegionChanged(Rect rgn, Rect oldRgn) {
		// With FLAG_FIXED_ASPECT, the whole region is used. Otherwise the box is fitted to
		// aspectRatio and centred, so a 400 by 200 region gives a 200 by 200 box centred in it.
		if (flag.contains(FLAG_FIXED_ASPECT)) {
			outerBounds.set(rgn);
		} else {
			// Compute the size for the specified aspect ratio.
			float ow = (float)rgn.width();
			float oh = (float)rgn.height();
			float ratio = ow / oh;			
			if (ratio > aspectRatio) {
				ow = (int) (oh * aspectRatio);
			} else if (ratio < aspectRatio) {
				oh = (int) (ow / aspectRatio);
			}
			outerBounds.set(0, 0, ow, oh);
			GeometryUtil.centerAt(outerBounds, rgn.centerX(), rgn.centerY());
		}
		// The box is inset by half the gap width on each side. The inner bounds exist only for a
		// ratio strictly between 0 and 1, and are otherwise empty, which leaves no hole.
		float inset = gapWidth/2;
		outerBounds.inset(inset, inset);
		
		if (innerRatio > 0 && innerRatio < 1.0f) {
			innerBounds.set(outerBounds);
			GeometryUtil.scaleFromCenter(innerBounds, innerRatio);
		} else {
			innerBounds.setEmpty();
		}

		// Called last because the base class re-runs onItemsChanged, and layoutSegments needs the
		// new outer and inner bounds.
		super.onRegionChanged(rgn, oldRgn);
	}

	
	@Override
	public void setAdapter(CurveDataSet<N, ?, L> adapter) {
		// Marking the layout pending hides drawing until onItemsChanged has laid out the segments,
		// and makes that first layout start the intro animation.
		flag.add(FLAG_PENDING);
		super.setAdapter(adapter);
	}
	
	@Override
	protected boolean onItemsChanged(boolean full, int count) {
		float[] extreme = null;
		// Element 2 of the extremes array is used as the value total. No items, or a NaN total,
		// count as nothing visible, which the base class uses to skip the cache refresh.
		extreme = (count <= 0) ? null : ((CurveDataSet<N, ?, L>)adapter).getExtremes();
		boolean visible = (extreme != null && !Float.isNaN(extreme[2]));
		if (visible) {
			boolean pending = flag.contains(FLAG_PENDING);
			total = extreme[2];
			layoutSegments(outerBounds, innerBounds, count);
			flag.remove(FLAG_PENDING);
			if (pending) {
				animateFlags(this.getAnimDuration(), -1);
			}
		} 
		invalidate();
		return visible;
	}

	/**
	 * Each segment gets outer and inner angle pairs in its A and B tags, and the arrays are reused
	 * across layouts. With FLAG_SCALED_GAP, the gap width, scaled by density, is turned into an
	 * angle per radius through chordAngle. Otherwise gapWidth is used as degrees. The room left
	 * for values is 360 minus one gap per item. For example, a 2-degree gap with 4 items leaves
	 * 352 degrees, so a value of 25 out of 100 sweeps 88 degrees and the segments start at 0, 90,
	 * 180 and 270.
	 */
	private void layoutSegments(RectF outerRect, RectF innerRect, int size) {
		if (total > 0) {
			float outerStartAngle = 0;
			float innerStartAngle = 0;
			float deltaAngle;
			float outerGap;
			float innerGap;
			if (flag.contains(FLAG_SCALED_GAP)) {
				outerGap = (float) GeometryUtil.chordAngle(gapWidth * density, outerRect.width() / 2);
				innerGap = (float) GeometryUtil.chordAngle(gapWidth * density, innerRect.width() / 2);
			} else {
				outerGap = innerGap = gapWidth;
			}
			deltaAngle = 360 - outerGap * size;
			float innerDeltaAngle = 360 - innerGap * size;
			
			for (int i = 0; i < size; i++) {
				TaggedCurveItem<L> item = (TaggedCurveItem<L>) ((CurveDataSet<N, ?, L>)adapter).getItem2(i);
				float[] outer = (float[]) item.getTagA();
				float[] inner = (float[]) item.getTagB();
				if (outer == null) {
					outer = new float[] { 0, 0 };
					item.setTagA(outer);
				}
				if (inner == null) {
					inner = new float[] { 0, 0 };
					item.setTagB(inner);
				}
				
				float sweep = item.getValue() * deltaAngle / total;
				float innerSweep = item.getValue() * innerDeltaAngle / total;
				outer[0] = outerStartAngle;
				outer[1] = outerStartAngle + sweep;
				inner[0] = innerStartAngle;
				inner[1] = innerStartAngle + innerSweep;
				outerStartAngle = outer[1] + outerGap;
				innerStartAngle = inner[1] + innerGap;				
			}
		}
	}

	@Override
	protected void drawContent(Canvas canvas, Rect clipRgn, boolean partial) {
		int size = getCount();
		if (size > 0 && !flag.contains(FLAG_PENDING)) {
			drawOuter.set(outerBounds);
			drawInner.set(innerBounds);
			float start = startAngle;
			
			// A non-zero flags value means an animation is running, and only its active bits
			// apply. FLAG_INNER_ONLY is honoured only when no animation is running.
			if (flags != 0) {
				if (BitFlags.containsAll(flags, FLAG_SCALE)) {
					GeometryUtil.scaleFromCenter(drawOuter, progress);
					GeometryUtil.scaleFromCenter(drawInner, progress);
				}
				if (BitFlags.containsAll(flags,FLAG_INSET)) {
					// The outer edge moves toward the inner edge as progress falls. With an outer
					// width of 200 and an inner width of 100, progress 0 gives an inset of 50 per
					// side, so the outer edge meets the inner ring, while progress 1 gives 0.
					float scale = (progress - 1);
					float dx = scale * ((drawInner.width() - drawOuter.width()) / 2);
					float dy = scale * ((drawInner.height() - drawOuter.height()) / 2);
					drawOuter.inset(dx, dy);
				}
				if (BitFlags.containsAll(flags,FLAG_SPIN)) {
					start += (360 * progress);
				}
				if (pendingOffset != 0 && BitFlags.containsAll(flags, FLAG_ROTATE_OFFSET)) {
					start += pendingOffset * progress;
				}	
			} else if (flag.contains(FLAG_INNER_ONLY)) {
				drawOuter.set(drawInner);
			}
			
			int alpha = 255;
			if (BitFlags.containsAll(flags, FLAG_ALPHA)) {
				alpha = (int) (progress * 255);
			}
			// All drawing goes into one layer with the fade alpha, so overlapping segments and
			// gaps fade together. restoreToCount at the end composites the layer.
			int nRestorePoint = canvas.saveLayerAlpha(drawOuter,  alpha,  Canvas.ALL_SAVE_FLAG);
			
			if (strokeWidth > 0 && strokeColor != 0) {
				paint.setColor(strokeColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				bounds.set(drawOuter);
				// point is reused here as the start and end angles of the outline. When the sweep
				// is clipped below 360 degrees, a partial ring path is built; otherwise a full arc
				// is drawn.
				float inset = strokeWidth * 0.45f;
				bounds.inset(inset, inset);
				point.x = start;
				if (flags != 0 && BitFlags.containsAll(flags, FLAG_CLIP_SWEEP)) {
					point.y = start + 360 * progress;
				} else {
					point.y = start + 360;
				}
				
				if ((point.y - point.x) < 360) {
					RectF zero = new RectF(point.x, point.y, point.x, point.y);
					GeometryUtil.buildRingPath(arcPath, bounds, drawInner, zero, point);
					canvas.drawPath(arcPath, paint);
				} else {
					canvas.drawArc(bounds, point.x, point.y - point.x, true, paint);
				}
				paint.setStyle(Paint.Style.FILL);
			}
			
			// A single item has no gaps, so it is drawn as a full ring. The outer oval is added
			// clockwise and the inner one counter-clockwise, so the inner oval cuts a hole under
			// the default winding fill.
			if (size > 1) {				
				// Draw each segment
				drawSegments(canvas, drawOuter, drawInner, start, size);
			} else {
				TaggedCurveItem<L> item = (TaggedCurveItem<L>) ((CurveDataSet<N, ? , L>)adapter).getItem2(0);
				paint.setColor(item.getIndexValue(1));
				arcPath.reset();
				arcPath.addOval(drawOuter, Path.Direction.CW);
				arcPath.addOval(drawInner, Path.Direction.CCW);
				canvas.drawPath(arcPath, paint);
			}
			
			// draw inset circle
			if (innerColor != 0 && !drawInner.isEmpty()) {
				paint.setColor(innerColor);
				canvas.drawArc(drawInner, 0, 360, true, paint);
			}
			
			canvas.restoreToCount(nRestorePoint);
		}
	}

	/*
	 * Draw arc segments with gaps in between
	 */
	private void drawSegments(Canvas canvas, RectF outer, RectF inner, float offset, int size) {
		// bounds packs four angles: left and top hold the outer start and end, and right and
		// bottom hold the inner start and end. first becomes true once a segment has been seen.
		// From then on, each later segment draws the gap from the previous end to its own start.
		// The last gap runs from the final end to 360.
		boolean hasGap = (gapWidth > 0 && gapColor != 0);		
		boolean proceed = true;
		boolean first = false;
		
		for (int i = 0; i < size && proceed; i++) {
			TaggedCurveItem<L> item = (TaggedCurveItem<L>) ((CurveDataSet<N, ?, L>)adapter).getItem2(i);
			float[] outerRange = (float[]) item.getTagA();
			float[] innerRange = (float[]) item.getTagB();
			bounds.set(outerRange[0], outerRange[1], innerRange[0], innerRange[1]);
			proceed = drawSegment(canvas, (N) item, outer, inner, bounds, offset);
			if (hasGap) {
				if (first) {
					bounds.set(gapFrom[1], outerRange[0], gapTo[1], innerRange[0]);
					drawGap(canvas, outer, inner, bounds, offset);
					gapTo[0] = innerRange[0];
					gapTo[1] = innerRange[1];
					gapFrom[0] = outerRange[0];
					gapFrom[1] = outerRange[1];
				} else {
					gapFrom[0] = outerRange[0];
					gapFrom[1] = outerRange[1];
					gapTo[0] = innerRange[0];
					gapTo[1] = innerRange[1];
					first = true;
				}
			}
		}
		if (hasGap && first) {
			bounds.set(gapFrom[1], 360, gapTo[1], 360);
			drawGap(canvas, outer, inner, bounds, offset);
		}
	}

	/**
	 * All four angles are shifted by the start angle. With FLAG_CLIP_SWEEP, the ends are clamped
	 * to the current sweep target. For example, start -90 and progress 0.5 give a target of 90, so
	 * a segment spanning 90 to 178 after the shift clamps to 90..90 and is not drawn. A false
	 * return ends the loop in drawSegments.
	 */
	private boolean drawSegment(Canvas canvas, N item,  RectF outer, RectF inner, RectF segment, float deltaAngle) {
		boolean proceed = true;
		segment.offset(deltaAngle, deltaAngle);
		if (flags != 0 && BitFlags.containsAll(flags,FLAG_CLIP_SWEEP)) {
			float target = (360 * progress) + deltaAngle;
			float leftProg = Math.max(Math.min(segment.top, target), segment.left);
			float rightProg = Math.max(Math.min(segment.bottom, target), segment.right);
			if (leftProg == segment.left && rightProg == segment.bottom && segment.left != segment.top && segment.right != segment.bottom) {
				return false;
			} else {
				segment.top = leftProg;
				segment.bottom = rightProg;
			}
		}
		if (segment.left != segment.top || segment.right != segment.bottom) {
			int color = item.getIndexValue(1);
			paint.setColor(color);
			GeometryUtil.buildRingPath(arcPath, outer, inner, segment, point);
			canvas.drawPath(arcPath, paint);
		}
		return proceed;
	}

	
	/**
	 * Uses the same shift and clamping as drawSegment, but simply returns instead of stopping the
	 * loop.
	 */
	private void drawGap(Canvas canvas, RectF outer, RectF inner, RectF gap,
			float deltaAngle) {
		paint.setColor(this.gapColor);
		gap.offset(deltaAngle, deltaAngle);
		if (flags != 0 && BitFlags.containsAll( flags,FLAG_CLIP_SWEEP)) {
			float target = (360 * progress) + deltaAngle;
			float leftProg = Math.max(Math.min(gap.top, target), gap.left);
			float rightProg = Math.max(Math.min(gap.bottom, target), gap.right);
			if (leftProg == gap.left && rightProg == gap.bottom && gap.left != gap.top && gap.right != gap.bottom) {
					return;
			}
			gap.top = leftProg;
			gap.bottom = rightProg;
		}
		if (gap.left != gap.top || gap.right != gap.bottom) {
			GeometryUtil.buildRingPath(arcPath, outer, inner, gap, point);
			canvas.drawPath(arcPath, paint);
		}		
	}

	@Override
	public void onAnimationUpdate(int flag, Animation2 anim) {
		// Bits of a starting animation join flags, and the bits of an ending one are removed.
		// Before removal, a finished rotation folds pendingOffset into startAngle, and adding 3600
		// keeps the modulo positive, so -90 becomes 270.
		this.progress = anim.getProgress();
		if (anim.isStarting()) {
			flags = BitFlags.combine(flags, flag);			
		} else if (anim.isEnding()) {
			// The offset is folded into startAngle when ROTATE_OFFSET is among the bits of this
			// animation still set.
			if ((flags & flag & FLAG_ROTATE_OFFSET) != 0) {
				startAngle += pendingOffset;
				pendingOffset = 0;
				startAngle = (startAngle + 3600) % 360;
			}
			flags = BitFlags.subtract(flags, flag);
		}
		
		// While scaling or insetting is active, segments are re-laid out on the rectangles from
		// the last draw.
		if (BitFlags.and(flags, FLAG_SCALE | FLAG_INSET) != 0) {
			layoutSegments(drawOuter, drawInner, getCount());
		}
		invalidate();
	}	
	
	/**
	 * The parameter shadows the field. A value of -1 selects every animation effect and 0 selects
	 * a default subset. The result is masked by the configured option bits, then animated from 0
	 * to 1.
	 */
	public void animateFlags(int duration, int flags) {
		if (flags == -1) {
			flags = FLAG_ROTATE_OFFSET|FLAG_ALPHA|FLAG_CLIP_SWEEP|FLAG_SPIN|FLAG_SCALE|FLAG_INSET;
		} else if (flags == 0) {
			flags = FLAG_CLIP_SWEEP|FLAG_INSET|FLAG_ALPHA;
		}
		flags = this.flag.masked(flags);
		createAnimation(flags, 0, 1, duration).start();
	}
}
