/*
 * Base JSON-driven view: parses a model chosen by modelClass, then applies the layout frame, the
 * background and the tag. The background is a bordered drawable when borderWidth is set and a
 * plain color otherwise. Subclasses extend initView and override modelClass to add behaviour.
 */
package archer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import archer.model.ArcherViewModel;
import archer.viewgroup.ArcherRelativeLayout;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class ArcherView<T extends ArcherViewModel> extends ArcherRelativeLayout {

	public T model;
	
	public ArcherView(Context context) {
		super(context);
	}
	
	public ArcherView(Context context, String jsonString) {
		this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
	}

	public ArcherView(Context context, JSONObject jObj) {
		super(context);
		initParam(jObj);
	}
	
	public void initParam(JSONObject jObj) {
		initModel(jObj);
		initView();
	}

	/**
	 * A failure is only printed and can leave model null; initView then throws on its first model
	 * access.
	 */
	@SuppressWarnings("unchecked")
	public void initModel(JSONObject jObj) {
		try {
			model = (T) this.modelClass().newInstance();
			model.modelFromJsonObject(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		
		if (null != model.frameRect && model.frameRect.length == 4) {
			this.setLayoutParams(getArcherLayoutParams(model.frameRect));
		}
		
		if (null != model.backgroundColor) {
			// When borderWidth is present, borderRadius and borderColor are also read.
			// borderRadius and borderWidth are parsed as floats and converted from dip to px, so
			// both must be numeric.
			if (null != model.borderWidth)
				radius(JVUtility.color(model.backgroundColor),
						SizeUtility.dip2px(getContext(), Float.parseFloat(model.borderRadius)),
						SizeUtility.dip2px(getContext(), Float.parseFloat(model.borderWidth)),
						JVUtility.color(model.borderColor));
			else 
				this.setBackgroundColor(JVUtility.color(model.backgroundColor));	
		}	
		else 
			this.setBackgroundColor(JVUtility.color("00000000"));		
		
		if (null != model.tag) {
			setTag(model.tag);
		}
	}

	public void radius(int color, int radius, int borderSize, int borderColor) {
		GradientDrawable drawable = JVUtility.createBgWithBorderRadius(2,
				color, radius, borderSize, borderColor);
		// Uses setBackground when isAPI16 reports true, and setBackgroundDrawable otherwise.
		if (JVUtility.isAPI16())
			setBackground(drawable);
		else
			setBackgroundDrawable(drawable);
	}
	
	/**
	 * 根据不同model 重写返回不同class
	 */
	public Class modelClass() {
		return ArcherViewModel.class;
	}

}
