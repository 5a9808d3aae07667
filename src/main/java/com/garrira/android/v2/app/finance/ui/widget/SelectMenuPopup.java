/*
 * Shows a list of strings as a 150dp-wide menu in the top-right corner of a full-screen,
 * transparent, focusable PopupWindow. The constructor builds the content once, and a tap on an
 * item reports its index to the registered listener. setAnchorView must be called before show(),
 * which places the popup using the anchor's window. show() and dismiss() both check isShowing, so
 * repeated calls do nothing.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SelectMenuPopup {

    private ListView listView;
    private PopupWindow popupWindow = null;
    private Context context;
    private String[] items;
    private OnItemSelectedListener itemSelectedListener;
    private View anchorView;

    public SelectMenuPopup(Context context, String[] items) {
        // context and items must be set before createContentView runs below, since it inflates
        // with the context and fills the adapter from items.
        this.context = context;
        this.items = items;
        popupWindow = new PopupWindow(createContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The transparent background leaves the screen behind visible around the menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    private View createContentView() {
        FrameLayout contentView = new FrameLayout(context);
        // The menu sits 50dp below the top and 5dp in from the right edge, held by right gravity
        // inside the full-screen frame.
        FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(150.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
        menuLayoutParams.topMargin = DensityUtil.dpToPx(50.0F);
        menuLayoutParams.rightMargin = DensityUtil.dpToPx(5.0F);
        menuLayoutParams.gravity = Gravity.RIGHT;
        View menuContentView = LayoutInflater.from(context).inflate(R.layout.select_menu_layout, null);
        listView = (ListView) menuContentView.findViewById(R.id.menu_list);
        // Each string goes into the view with id text inside select_menu_item, so the position
        // passed to the listener indexes straight into items.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.select_menu_item, R.id.text, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The popup stays open after a selection unless the listener dismisses it.
                if (null != SelectMenuPopup.this.itemSelectedListener) {
                    SelectMenuPopup.this.itemSelectedListener.onItemSelected(position);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // Touching anywhere outside the menu closes the popup
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches that no child view consumes reach this listener, so taps on list
                // items select rather than close.
                dismiss();
                return true;
            }
        });
        contentView.addView(menuContentView, menuLayoutParams);
        return contentView;
    }

    public void show() {
        if (null != popupWindow && !popupWindow.isShowing()) {
            // The anchor supplies the window token, so show() fails if setAnchorView was never
            // called. Gravity.TOP with zero offsets puts the full-screen popup at the top of that
            // window.
            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
        }
    }

    public void dismiss() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

}
