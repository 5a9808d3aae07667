/*
 * Builds a black full-width view whose height is the plugin height from DoraemonAnimUtils, pinned
 * to the bottom of a RelativeLayout parent so it dims that bottom strip.
 */
package com.pingan.anydoor.nativeui.frame.CenterAnim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.DoraemonAnimUtils;
import com.pingan.anydoor.common.utils.JarResources;

public final class DimOverlayView extends View {

    @SuppressWarnings("deprecation")
    public DimOverlayView(Context context) {
        super(context);
        int bgc = JarResources.getResources().getColor(R.color.rym_black);
        this.setBackgroundColor(bgc);
        // An alpha of 164 out of 255 leaves the black about 64% opaque, so content behind the
        // strip stays faintly visible.
        this.getBackground().setAlpha(164);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DoraemonAnimUtils.getInstance().getPlugin_height());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.setLayoutParams(params);
    }

}
