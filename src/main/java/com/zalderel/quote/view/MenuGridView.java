/*
 * Draws 1-pixel border lines between grid cells after the children are drawn. dispatchDraw derives
 * the column count from the grid width over the first child's width, then gives each cell a right
 * edge, a bottom edge or both by its position, and pads a short last row with extra vertical
 * lines.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.zalderel.quote.R;

public class MenuGridView extends GridView {

	public MenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);
		View view = getChildAt(0);
		if (view != null) {
			int width = view.getWidth();
			// E.g. a 320-wide grid with 80-wide cells gives col = 4.
			int col = this.getWidth() / width;
			int childCount = getChildCount();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1f);
			paint.setColor(getContext().getResources().getColor(R.color.kwl_border));
			
			 for (int i=0; i<childCount; i++) {
				View cellView = getChildAt(i);
				
				if ((i+1)%col == 0) {
					c.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
				} else if ((i+1) > (childCount - (childCount%col))) {
					c.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), paint);
				} else {
					c.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), paint);
					c.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
				}
			}
			if(childCount % col != 0){
				for (int j=0; j<(col-childCount%col); j++) {
					View lastCellView = getChildAt(childCount - 1);
					c.drawLine(lastCellView.getRight() + lastCellView.getWidth() * j, lastCellView.getTop(), 
							lastCellView.getRight() + lastCellView.getWidth() * j, lastCellView.getBottom(), paint);
				}
			}
		}
	}
}
