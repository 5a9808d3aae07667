/*
 * Shrinks and fades ViewPager pages by their distance from the centre. Within one page of it they
 * scale from 0.75 to 1 and fade from 0.2 to 1; pages farther out are hidden.
 */
package com.garrira.android.myaccount.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class WavePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {

		int fwidth = view.getWidth();
		if (position < -1) {
			view.setAlpha(0);

			view.setScaleX(0.75f);
			view.setScaleY(0.75f);

		} else if (position <= 1) {

			float min = 0.75f;

			float ff = 1 - Math.abs(position);
			float fe = min + (1 - min) * ff;

			// The shift is half the width lost to scaling, and its sign follows the position. At
			// position 0.5 the scale is 0.875, the shift is width/16 and the alpha is 0.6.
			float fte = fwidth * (1 - fe) / 2;
			if (position > 0) {
				view.setTranslationX(fte);
			} else {
				view.setTranslationX(-fte);
			}

			view.setScaleX(fe);
			view.setScaleY(fe);

			view.setAlpha(0.2f + 0.8f * ff);

		} else {
			view.setAlpha(0);

			view.setScaleX(0.75f);
			view.setScaleY(0.75f);
		}

	}
	
	
}
