/*
 * Navigation bar that inflates its own layout into itself and exposes the left, right, title and
 * corner-hint child views as public fields, so screens can change them directly. The setters
 * change parts of the bar in place: the left button is hidden and a new view is inserted, the
 * title slot is cleared and refilled, and the corner hint is shown or collapsed.
 */
package jv.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

public class JVNavigationBar extends RelativeLayout {

	public ImageView cornerButton;
	public TextView titleView;
	public ViewGroup titleViewWrapper;
	public View leftButton;
	public View rightButton;
	public TextView rightTxt;
	public TextView leftImage;

	public JVNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views to the bar, so the findViewById
		// lookups below must run after this call.
		inflater.inflate(R.layout.jv_navigation_bar, this);
		this.leftButton = findViewById(R.id.jv_navigation_left_btn);
		this.rightButton = findViewById(R.id.jv_navigation_right_btn);

		this.titleView = (TextView) findViewById(R.id.jv_navigation_title_view);
		this.titleViewWrapper = (ViewGroup) findViewById(R.id.jv_navigation_title_view_wrapper);
		this.rightTxt = (TextView) findViewById(R.id.jv_navigation_right_txt);
		this.leftImage = (TextView) findViewById(R.id.jv_navigation_left_image);
		this.cornerButton = (ImageView) findViewById(R.id.btn_conerhint);

		// Set after inflation, so it replaces any background given by XML attributes.
		setBackgroundResource(R.color.dark_blue);
	}

	public void setLeftButton(View leftButton) {
		// The old button is made INVISIBLE rather than removed, so it keeps its space; the field
		// then points at the new view, so a later call hides only the newest one.
		this.leftButton.setVisibility(View.INVISIBLE);
		this.leftButton = leftButton;
		// Index 0 makes the new view the first child, drawn beneath the existing children.
		this.addView(leftButton, 0);
	}

	public void setTitleView(View title) {
		// Precondition: titleView must still have a parent; the parent's children, titleView
		// included, are all removed before the new title is added.
		ViewGroup titleParentView = (ViewGroup) titleView.getParent();
		titleParentView.removeAllViews();
		titleParentView.addView(title);
	}

	public void setCustomTitle(View customTitleView) {
		// The null check covers layouts that have no view with the wrapper id.
		if (titleViewWrapper != null) {
			titleViewWrapper.removeAllViews();
			titleViewWrapper.addView(customTitleView);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden hint frees its space in the layout.
	 */
	public void setCorner(boolean isNeedShowCorner) {
		if (cornerButton != null)
			cornerButton.setVisibility(isNeedShowCorner ? View.VISIBLE
					: View.GONE);
	}
}
