/*
 * Hosts a sliding menu behind the activity's content by forwarding lifecycle, content-view and key
 * calls to a SlidingMenuDelegate. onCreate builds the delegate first. Then setupSlidingMenu
 * installs the menu frame, puts a MenuFragment into it and configures the SlidingMenu. Every
 * setContentView overload ends in the three-argument form, which also hands the view to the
 * delegate as the above content. Subclasses must therefore set content only after super.onCreate
 * has created the delegate.
 */
package com.garrira.android.v2.base.component.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.component.R;
import com.garrira.android.ui.slidingmenu.MenuFragment;
import com.garrira.android.ui.slidingmenu.SlidingMenu;
import com.garrira.android.ui.slidingmenu.app.SlidingMenuDelegate;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public abstract class GarriraBaseSlidingMenuActivity extends GarriraBaseActivityV2 {

	protected Fragment menuFragment;
	protected SlidingMenu slidingMenu;
	
	private SlidingMenuDelegate menuDelegate;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delegate must exist before setupSlidingMenu runs, because both the behind view and
        // getSlidingMenu are served by it.
        menuDelegate = new SlidingMenuDelegate(this);
        menuDelegate.onCreate(savedInstanceState);
        this.setupSlidingMenu();
    }
	
	private void setupSlidingMenu(){
		setBehindContentView2(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        menuFragment = new MenuFragment();
        // replace rather than add leaves this fragment as the only one in the frame, even if a
        // fragment was already attached there.
        t.replace(R.id.menu_frame, menuFragment);
        t.commit();

        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(1);
        // The menu leaves a strip one fifth of the screen width uncovered; on a 1080-pixel-wide
        // display the offset is 216 pixels.
        slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth()/5);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setBehindScrollScale(0f);
        slidingMenu.setTouchModeAbove(1);
	}
	
	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        menuDelegate.onPostCreate(savedInstanceState);
    }

	@Override
    public View findViewById(int id) {
        // Views in the activity's own hierarchy win, and the delegate is asked only when there is
        // no match, which lets callers reach views inside the menu.
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return menuDelegate.findViewById(id);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        menuDelegate.onSaveInstanceState(outState);
    }
	
	@Override
    public void setContentView(int id) {
        // Inflating with a null parent drops the layout attributes on the root element, so the
        // FILL_PARENT params from the next overload take their place.
        setContentView(getLayoutInflater().inflate(id, null));
    }

	@Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

	@Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        menuDelegate.setAboveContentView(v, params);
    }

    public void setBehindContentView2(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        menuDelegate.setBehindContentView(v, params);
    }
	
    public SlidingMenu getSlidingMenu() {
        return menuDelegate.getSlidingMenu();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate sees the key first, and the activity's default handling runs only when the
        // delegate reports it did not consume the event.
        boolean b = menuDelegate.onKeyUp(keyCode, event);
        return (!b) ? super.onKeyUp(keyCode, event) : b;
    }
	
}
