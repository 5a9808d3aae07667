package com.garrira.android.common.widget.curve;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A path built point by point. With tension set, points are joined by cubic curves; otherwise by
 * straight lines.
 */
public class ArcPath extends Path {

	/**
	 *  Amount to smooth the curve.
	 */
	protected float tension = 0.0f;
	
	// computed curve controls
	protected final RectF bounds = new RectF(0, 0, 0, 0);
	
	// segment current, previous and next.
	private final PointF startPoint = new PointF(0, 0);
	private final PointF anchor = new PointF(0, 0);
	private final PointF nextPoint = new PointF(0, 0);
	// intermediate points (mid-point and computed control)
	private final PointF inMid = new PointF(0, 0);
	private final PointF outMid = new PointF(0, 0);	
	private final PointF ctrl = new PointF(0, 0);
	
	private float prevLength = 0;
	private float length = 0;
	protected boolean finished = false;
	
	// Store first point until a second is available
	protected final PointF pendingPoint = new PointF(Float.NaN, Float.NaN);
	
	StringBuilder debugLog = new StringBuilder();
	private boolean debugEnabled = false;
	
	public ArcPath(float tension) {
		super();
		setTension(tension);
	}
	
	public StringBuilder getDebugLog() {
		return debugEnabled ? debugLog : null;
	}
	
	public void setTension(float tension) {
		// Tension 0 or less is stored as NaN, meaning no smoothing. Otherwise it is capped at 1
		// and stored as (1 - t) / t: 0.5 gives 1, 1 gives 0, 0.25 gives 3.
		if (tension <= 0) {
			this.tension = Float.NaN;
		} else {
			tension = Math.min(1.0f, tension);
			this.tension = (1 - tension) / tension;
		}
	}
	
	/*
	 * Start a segment from the first point towards the second.
	 */
	protected void reflectTo(float x1, float y1, float x2, float y2) {
		// reflect the second point through the first
		float rx = x1 + (x1 - x2);
		float ry = y1 + (y1 - y2);
		setSegment(rx, ry, x1, y1, x2, y2);
	}

	/*
	 * startPoint anchor nextPoint 
	 */
	protected void setSegment(float startX, float startY, float anchorX, float anchorY, float nextX, float nextY) {
		finished = false;
		// The start point is recomputed as the reflection of next through anchor; the startX and
		// startY arguments are not read.
		startPoint.set(anchorX - (nextX - anchorX), anchorY + (anchorY - nextY));
		anchor.set(anchorX, anchorY);
		nextPoint.set(nextX, nextY);
		
		//compute the previous segment  midpoint 
		inMid.set(startPoint.x - anchor.x, startPoint.y - anchor.y);			
		// The length is taken while inMid still holds the vector, before it becomes a midpoint.
		prevLength = (float) Math.sqrt((inMid.x * inMid.x) + (inMid.y * inMid.y));
		inMid.set((anchor.x + startPoint.x) / 2, (anchor.y + startPoint.y) / 2);
		
		//compute the current segment  midpoint 
		outMid.set(nextPoint.x - anchor.x, nextPoint.y - anchor.y);			
		length = (float) Math.sqrt((outMid.x * outMid.x) + (outMid.y * outMid.y));
		outMid.set((anchor.x + nextPoint.x) / 2, (anchor.y + nextPoint.y) / 2);
		
		//compute the control point for the current segment
		computeControl(prevLength / length);
		// Shifts anchor to start and next to anchor, so the second point becomes the anchor for
		// the next curve.
		swapState();
		
		// super.reset clears only the path; this.reset would also clear the debug log.
		super.reset();
		finished = false;
		pendingPoint.set(Float.NaN, Float.NaN);
		//setting the initial position
		moveTo(startPoint.x, startPoint.y);
		if (debugEnabled) {
			debugLog.append(String.format(">MV(%.3f,%.3f)",  startPoint.x, startPoint.y));
		}
		// A length of 0 means no leg is measured yet, so flushSegment emits nothing until
		// updateNext supplies a point.
		length = 0;
	}
	
	protected void updateNext(float x2, float y2, boolean first) {
		// Repeating the anchor point leaves next and length unchanged.
		if (x2 != anchor.x || y2 != anchor.y) {
			//compute the next segment  midpoint 
			nextPoint.set(x2, y2);
			outMid.set(nextPoint.x - anchor.x, nextPoint.y - anchor.y);			
			length = (float) Math.sqrt((outMid.x * outMid.x) + (outMid.y * outMid.y));
			outMid.set((anchor.x + nextPoint.x) / 2, (anchor.y + nextPoint.y) / 2);
		}
		flushSegment(first);
	}
	
	public void complete(boolean start) {
		if (!finished) {
			// A lone pending point is drawn as a circle of radius 3.
			if (!Float.isNaN(pendingPoint.x)) {
				addCircle(pendingPoint.x, pendingPoint.y, 3, Direction.CCW);
				if (debugEnabled) {
					debugLog.append(String.format("C(%.3f,%.3f)",  pendingPoint.x, pendingPoint.y));
				}
			} else if (!Float.isNaN(tension)) {
				// reflect last segment
				float x2 = anchor.x + (anchor.x - startPoint.x);
				float y2 = anchor.y + (anchor.y - startPoint.y);
				updateNext(x2, y2, start);
			}			
			finished = true;
		} 
	}
	
	public void completeAt(float x2, float y2, boolean start) {
		if (!finished) {
			if (!Float.isNaN(pendingPoint.x)) {
				addCircle(pendingPoint.x, pendingPoint.y, 3, Direction.CCW);
				if (debugEnabled) {
					debugLog.append(String.format("C(%.3f,%.3f)",  pendingPoint.x, pendingPoint.y));
				}
			} else if (!Float.isNaN(tension)) {
				// The caller's point, instead of a mirrored one, sets the direction of the final
				// curve.
				updateNext(x2, y2, start);
			}
			finished = true;
		}
		finished = true;
	}
	
	private void flushSegment(boolean start) {
		if (length != 0) {
			computeControl(prevLength / length);
			// start discards the path so far and restarts at startPoint.
			if (start) {
				reset();
				moveTo(startPoint.x, startPoint.y);
				if (debugEnabled) {
					debugLog.append(String.format(">MV(%.3f,%.3f)",  startPoint.x, startPoint.y));
				}				
			}
			// The two handles are (left, top) and (right, bottom); the curve ends at the anchor.
			cubicTo(bounds.left, bounds.top, bounds.right, bounds.bottom, anchor.x, anchor.y);
			if (debugEnabled) {
				debugLog.append(String.format(">Q[(%.3f,%.3f)+(%.3f,%.3f)>(%.3f,%.3f)]", 
					bounds.left, bounds.top, 
					bounds.right, bounds.bottom, 
					anchor.x, anchor.y));
			}
			swapState();
		}
	}
	
	private void computeControl(float t) {
		// weighted point between the inbound and outbound mid points
		float m = t + 1;
		float mx = (inMid.x + (outMid.x * t)) / m;
		float my = (inMid.y + (outMid.y * t)) / m;

		if (Float.isNaN(tension)) {
			// no smoothing
			bounds.right = mx;
			bounds.bottom = my;
			// left/top reuse the outgoing handle saved by the previous call; right/bottom become
			// the incoming handle at this anchor.
			bounds.left = ctrl.x;
			bounds.top = ctrl.y;
			
			ctrl.x = mx;
			ctrl.y = my;
			// compute vector from mid-point to anchor
			float dx = anchor.x - mx;
			float dy = anchor.y - my;
			// translate mid point back to end point
			ctrl.x += dx;
			ctrl.y += dy;
			bounds.right += dx;
			bounds.bottom += dy;
		} else {
			// scale inMid and outMid using tension
			float denom = tension + 1;
			bounds.right = (inMid.x + (tension * mx)) / denom;
			bounds.bottom = (inMid.y + (tension * my)) / denom;
			bounds.left = ctrl.x;
			bounds.top = ctrl.y;
			
			ctrl.x = (outMid.x + (tension * mx)) / denom;
			ctrl.y = (outMid.y + (tension * my)) / denom;
			float dx = anchor.x - mx;
			float dy = anchor.y - my;
			// offset the scaled mid points by scaled difference
			ctrl.x += dx;
			ctrl.y += dy;
			bounds.right += dx;
			bounds.bottom += dy;
		}
	}
	
	@Override
	public void reset() {
		// Also clears the pending point and the log, so pushPoint starts afresh.
		super.reset();
		finished = false;
		pendingPoint.set(Float.NaN, Float.NaN);
		if (debugLog.length() > 0) {
			debugLog.delete(0, debugLog.length());
		}
	}
	
	private void swapState() {
		float x = startPoint.x;
		float y = startPoint.y;
		startPoint.set(anchor);
		anchor.set(nextPoint);
		// nextPoint only receives the old start as scratch; the next point to arrive overwrites
		// it.
		nextPoint.set(x, y);
		inMid.set(outMid);
		float len = prevLength;
		prevLength = length;
		length = len;
	}
	
	/**
	 * Returns the live rectangle, which changes with each computed curve.
	 */
	public RectF getBounds() {
		return bounds;
	}

	public PointF getStartPoint() {
		return startPoint;
	}

	public float getLength() {
		return length;
	}
	
	public void pushPoint(float x, float y) {
		// While the path has no content, the first point waits in pendingPoint.
		if (isEmpty()) {
			// Add the first point to the path
			if (Float.isNaN(pendingPoint.x)) {
				// store the first point
				pendingPoint.set(x, y);
			} else {
				if (Float.isNaN(tension)) {
					moveTo(pendingPoint.x, pendingPoint.y);
					lineTo(x, y);
					if (debugEnabled) {
						debugLog.append(String.format(">MV(%.3f,%.3f)",  pendingPoint.x, pendingPoint.y));
						debugLog.append(String.format(">L(%.3f,%.3f)", x, y));
					}
				} else {
					reflectTo(pendingPoint.x, pendingPoint.y, x, y);
				}
				pendingPoint.set(Float.NaN, Float.NaN);
			}
		} else {
			if (Float.isNaN(tension)) {
				lineTo(x, y);
				if (debugEnabled) {
					debugLog.append(String.format(">L(%.3f,%.3f)", x, y));
				}				
			} else {
				// With smoothing, each new point completes the curve up to the previous anchor.
				// The curve stays one point behind until complete or completeAt.
				updateNext(x, y, false);
			}
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
}
