/*
 * Shows a small count badge as a TextView layered over another view. With a target, attachToTarget
 * puts a FrameLayout where the target was, or inside the TabWidget's tab view at tabIndex, and
 * adds the badge to it hidden. show then sets FrameLayout gravity and margins from position and
 * margin and makes the badge visible. Without a target the badge is laid out and shown at once.
 * Changes to position and margin take effect on the next show.
 */
package garrira.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;

public class BadgeView extends TextView {
    /**
     * Static, so each instance's init replaces the pair shared by all badges.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;
    private Context context;
    private View target;
    private int position;
    private boolean visible;
    private int margin;
    private int backgroundColor;
    private ShapeDrawable background;
    private int tabIndex;

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle, View v, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, v, tabIndex);
    }

    private void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.target = target;
        this.tabIndex = tabIndex;
        // Positions are 1 top left, 2 top right, 3 bottom left and 4 bottom right, as read by
        // applyLayout.
        this.position = 2; // top right
        // At a density of 2.0, 10dp gives 20px and the 1dp padding below gives 2px.
        this.margin = dpToPx(10);
        this.backgroundColor = 0xFFF6643D;
        int padding = dpToPx(1);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);

        this.showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);

        this.hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        visible = false;

        if (this.target != null) {
            attachToTarget(this.target);
        } else {
            show();
        }
    }

    private void attachToTarget(View target) {
        // The target's layout params are read before it is moved, so the wrapper can occupy the
        // same slot. The target must already have a ViewGroup parent.
        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent viewParent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        if (target instanceof TabWidget) {
            // For a TabWidget the badge tracks the tab view at tabIndex, which must be a
            // ViewGroup. A container filling that view holds the badge.
            this.target = ((TabWidget) target).getChildTabViewAt(tabIndex);
            ((ViewGroup) this.target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            this.setVisibility(GONE);
            container.addView(this);
        } else {
            ViewGroup parent = (ViewGroup) viewParent;
            // Reinserting at the same index keeps sibling order. The target moves into the
            // container with default params and the badge is added after it, so the badge draws on
            // top.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(container, index, lp);
            container.addView(target);
            this.setVisibility(GONE);
            container.addView(this);
            parent.invalidate();
        }
    }

    public void show() {
        show(false, null);
    }

    /**
     * Gravity and margins are recomputed on every show, so setter changes made since the last show
     * apply here.
     */
    private void show(boolean animate, Animation anim) {

        applyLayout();

        if (animate) {
            this.startAnimation(anim);
        }

        this.setVisibility(VISIBLE);
        this.visible = true;
    }

    private ShapeDrawable getDefaultBackground() {
        int r = dpToPx(8);// 矩形四个圆角半径
        // Eight radii, one x and y pair for each of the four corners, all 8dp.
        float[] outerR = new float[] {r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(backgroundColor);// 背景颜色
        return drawable;
    }

    private void applyLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any other position value leaves the default gravity and no margins.
        switch (position) {
            case 3: // bottom left
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                lp.setMargins(margin, 0, 0, margin);
                break;
            case 4: // bottom right
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.setMargins(0, 0, margin, margin);
                break;
            case 1: // top left
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.setMargins(margin, margin, 0, 0);
                break;
            case 2: // top right
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.setMargins(0, margin, margin, 0);
                break;
        }

        setLayoutParams(lp);
    }

    public View getTarget() {
        return target;
    }

    @Override
    public boolean isShown() {
        return visible;
    }

    public int getBadgePosition() {
        return position;
    }

    public void setBadgePosition(int layoutPosition) {
        this.position = layoutPosition;
    }

    public int getBadgeMargin() {
        return margin;
    }

    public void setBadgeMargin(int badgeMargin) {
        this.margin = badgeMargin;
    }

    public int getBadgeBackgroundColor() {
        return backgroundColor;
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        backgroundColor = badgeColor;
        background = getDefaultBackground();
        setBackgroundDrawable(background);
    }

    public void setBadgeText(int count) {
        // Counts above 99 show "99+" with 3dp side padding; 1 to 99 show the number; -1 shows a
        // fixed symbol; 0 and other negatives keep the old text. The oval drawable replaces any
        // background set by setBadgeBackgroundColor.
        if (count > 99) {
            setText("99+");
            setPadding(DensityUtil.dpToPx(getContext(), 3.0F), 0, DensityUtil.dpToPx(getContext(), 3.0F), 0);
        } else if (count > 0) {
            setText(String.valueOf(count));
        } else if (count == -1) {
            setText("\uffe5");
        }
        setBackgroundResource(R.drawable.shape_badge_oval_bg);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // applyDimension returns a float that the cast truncates: at density 1.5, 1dp gives 1.5
        // and becomes 1px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }
}
