/*
 * Builds a full-screen guide overlay from an inflated layout and adds it to a caller-supplied
 * parent. It fills in a title and a column of white text lines, taken either from a JSON rule or
 * from a list of strings. Entries carrying "img::" are not shown as text; the name after the
 * marker picks an asset PNG that is appended below the text. The overlay consumes touches, and its
 * confirm button removes it through dismiss and then notifies an optional DismissCallback. The
 * latest inflated overlay is kept in a field that dismiss and getGuiderView act on.
 */
package com.garrira.android.finanace.guider;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jv.util.ViewUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundGuiderView {
	/**
	 * Set by each show call and cleared by dismiss, so after two shows without a dismiss only the
	 * second overlay is reachable through this object.
	 */
	private View guiderView;
	/**
	 * Called by the confirm button after the overlay has been removed; a direct call to dismiss
	 * does not trigger it.
	 */
	public interface DismissCallback {
		public void onDismiss();
	}
	
	/**
	 * Shows nothing; guiderView stays null until showFromJson or showFromList runs, and dismiss
	 * returns false before then.
	 */
	public FundGuiderView(){
		
	}
	
	public FundGuiderView(Fragment activity, ViewGroup parentView, JSONObject ruleJson) {
		this.showFromJson(activity, parentView, ruleJson, null);
	}
	
	public FundGuiderView(Fragment activity, ViewGroup parentView, JSONObject ruleJson, final DismissCallback callback) {
		this.showFromJson(activity, parentView, ruleJson, callback);
	}

	/**
	 * Reads "is_show_index", "title" and the "content" array through opt getters, so missing keys
	 * give an empty title and no text lines rather than an exception.
	 */
	public void showFromJson(Fragment fragActivity, ViewGroup parentView, JSONObject ruleJson, final DismissCallback callback) {
		String isShowIndex = ruleJson.optString("is_show_index");
		boolean isShowNumber = false;
		String img = null;
		// Only the exact string "1" turns numbering on.
		if(isShowIndex != null && (isShowIndex.equals("1"))){
			isShowNumber = true;
		}
		
		final View guiderView = fragActivity.getLayoutInflater(null).inflate(R.layout.layout_fund_list_guider, null);
		this.guiderView = guiderView;
		String title = ruleJson.optString("title");
		JSONArray contents = ruleJson.optJSONArray("content");
		TextView tv_guider_title = (TextView) guiderView.findViewById(R.id.tv_guider_title);
		TextView bt_guider_confirm = (TextView) guiderView.findViewById(R.id.bt_guider_confirm);
		
		tv_guider_title.setText(title);
		// An empty or missing title hides the separator and moves the title and button margins
		// through adjustTitleMargins.
		if(StringUtils.isEmpty(title)) {
			guiderView.findViewById(R.id.v_sep_horizonal).setVisibility(View.GONE);
			adjustTitleMargins(tv_guider_title, bt_guider_confirm);
		}
		
		bt_guider_confirm.setTypeface(GlobalApp.iconFont);
		bt_guider_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				if (callback != null) callback.onDismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Returning true marks every touch on the overlay as handled, so views beneath it get none
		// while it is attached; the confirm button still handles its own clicks.
		guiderView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ViewGroup lay_content = (ViewGroup) guiderView.findViewById(R.id.lay_guider_content);
		
		FragmentActivity activity =fragActivity.getActivity();
		if(contents != null && contents.length() > 0){
			// The same white color and the same LayoutParams instance are reused for every text
			// line; lp gives each line after index 0 a 20dp top gap.
			ColorStateList textColor = ColorStateList.valueOf(0xFFFFFFFF);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtil.dpToPx(activity, 20);
			if(fragActivity != null){
				for (int i = 0; i < contents.length(); i++) {
					String content = contents.optString(i);
					// Image entries only set img and skip the text path; replaceFirst strips the
					// marker, so "img::step_one" becomes asset "step_one.png", and if several
					// entries carry it only the last is kept.
					if(content.contains("img::")){
						img = content.replaceFirst("img::", "");
					} else {
						if (isShowNumber) {
							// The number is the entry's position in the whole array, image entries
							// included, so ["a", "img::x", "b"] shows "1.a" and "3.b".
							content = (i + 1) + "." + content;
						}
						TextView tv_guider_content = new TextView(activity);
						SpanBuilder builder = new SpanBuilder(content);
						builder.into(tv_guider_content);
						tv_guider_content.setTextColor(textColor);
						tv_guider_content.setTextSize(14);
						// Only index 0 is added without the top margin; if index 0 is an image
						// entry, the first text line still gets the 20dp gap.
						if (i == 0) {
							lay_content.addView(tv_guider_content);
						} else {
							lay_content.addView(tv_guider_content, lp);
						}
					}
	            }
			}
		}
		// The image is added after the loop, so it sits below all text lines wherever its entry
		// appeared.
		if(img != null){
			addImage(img, lay_content, activity);
		}
		
		RelativeLayout.LayoutParams params_guider = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT in both directions makes the overlay cover the whole parent.
		parentView.addView(guiderView, params_guider);
	}
	
	/**
	 * Same construction as showFromJson, but the title, lines and numbering flag come from the
	 * arguments; a null or empty list shows only the title and confirm button.
	 */
	public void showFromList(Fragment activity, ViewGroup parentView, String title, List<String> contents, String isShowIndex, final DismissCallback callback) {
		boolean isShowNumber = false;
		if(isShowIndex != null && (isShowIndex.equals("1"))){
			isShowNumber = true;
		}
		String img = null;
		final View guiderView = activity.getLayoutInflater(null).inflate(R.layout.layout_fund_list_guider, null);
		this.guiderView = guiderView;
		TextView tv_guider_title = (TextView) guiderView.findViewById(R.id.tv_guider_title);
		TextView bt_guider_confirm = (TextView) guiderView.findViewById(R.id.bt_guider_confirm);
		tv_guider_title.setText(title);
		if(StringUtils.isEmpty(title)) {
			guiderView.findViewById(R.id.v_sep_horizonal).setVisibility(View.GONE);
			adjustTitleMargins(tv_guider_title, bt_guider_confirm);
		}
		
		bt_guider_confirm.setTypeface(GlobalApp.iconFont);
		bt_guider_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dismiss();
				if (callback != null) callback.onDismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		guiderView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ViewGroup lay_content = (ViewGroup) guiderView.findViewById(R.id.lay_guider_content);
		FragmentActivity activityContext =activity.getActivity();
		if(contents != null && contents.size() > 0){
			ColorStateList textColor = ColorStateList.valueOf(0xFFFFFFFF);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtil.dpToPx(activityContext, 20);
			if(activity != null){
				for (int i = 0; i < contents.size(); i++) {
					String content = contents.get(i);
					// Matches the marker anywhere in the entry, not only at its start: "see
					// img::x" yields asset "see x.png".
					if (content.indexOf("img::") > -1) {
						img = content.replaceFirst("img::", "");
					} else {
						if (isShowNumber) {
							content = (i + 1) + "." + content;
						}
						TextView tv_guider_content = new TextView(activityContext);
						SpanBuilder builder = new SpanBuilder(content);
						builder.into(tv_guider_content);
						
						tv_guider_content.setTextColor(textColor);
						tv_guider_content.setTextSize(14);
						if (i == 0) {
							lay_content.addView(tv_guider_content);
						} else {
							lay_content.addView(tv_guider_content, lp);
						}
					}
	            }
			}
		}
		if (img != null) {
			addImage(img, lay_content, activityContext);
		}
		RelativeLayout.LayoutParams params_guider = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		parentView.addView(guiderView, params_guider);
	}

	/**
	 * Pulls the title up by 20dp and adds 20dp to the confirm button's bottom margin, using the
	 * global density conversion; does nothing unless both views have margin params.
	 */
	private void adjustTitleMargins(TextView title, TextView corfirm) {
		if(title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && corfirm.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
			ViewGroup.MarginLayoutParams confirmParams = (ViewGroup.MarginLayoutParams) corfirm.getLayoutParams();
			int margin = DensityUtil.dpToPxGlobal(20f);
			titleParams.topMargin -= margin;
			confirmParams.bottomMargin += margin;
		}
	}
	
	/**
	 * 这个暂时没屏幕适配之类处理，具体可换成getResources().getDisplayMetrics().density;等处理
	 */
	private void addImage(String name, ViewGroup v, Context ctx) {
		// The image spans the parent width with a 20dp top gap; if the asset cannot be read the
		// bitmap is null and an empty ImageView is still added.
		ImageView img = new ImageView(ctx);
		img.setImageBitmap(loadAssetBitmap(name+".png", ctx));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dpToPx(ctx, 20);
		v.addView(img, lp);
	}
	/**
	 * 根据assets图片文件来获得Bitmap
	 * @param fileName 图片文件名
	 */
	private Bitmap loadAssetBitmap(String fileName, Context ctx) {
		AssetManager am = ctx.getResources().getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(fileName);// 获得图片的输入流
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);// 讲流转为Bitmap
			is.close();// 关闭流
		} catch (IOException e) {
			// 读取失败时返回null
		}
		return bitmap;
	}
	
	/**
	 * dismiss掉这个view
	 */
	public boolean dismiss(){
		// Removes the overlay once and clears the field; a repeated call, or one made before any
		// show, returns false and does nothing.
		if (guiderView != null) {
			ViewUtility.removeFromSuperview(guiderView);
			guiderView = null;
			return true;
		}
		return false;
	}
	
	public View getGuiderView() {
		return guiderView;
	}
}
