/*
 * Builds child views from model.childViews as equal strips. groupType 0 splits the width into
 * columns and groupType 1 splits the height into rows. Each child's JSON gets a frameString, the
 * group's default properties and, if the group has no tag, its index as a tag. The engine then
 * builds each child and it is collected in subViewArray. Sizes come from getLayoutParams, so
 * super.initView must have applied the frame first.
 */
package archer.view;

import android.content.Context;
import android.view.View;

import archer.engine.ArcherEngine;
import archer.model.ArcherViewGroupModel;

import java.util.ArrayList;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class ArcherViewGroup<T extends ArcherViewGroupModel> extends ArcherView<T> {

	public ArrayList subViewArray;
	
	public ArcherViewGroup(Context context) {
		super(context);
	}

	public ArcherViewGroup(Context context, String jsonString) {
		this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
	}

	public ArcherViewGroup(Context context, JSONObject jObj) {
		super(context);
		initParam(jObj);
	}

	public Class modelClass() {
		return ArcherViewGroupModel.class;
	}
	
	public void initView() {
		// The parent runs first so the layout params read by initChildViews are already set. Any
		// exception while building children is printed, and children built so far stay in
		// subViewArray.
		super.initView();
		try {
			initChildViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initChildViews() throws Exception {
		subViewArray = new ArrayList();
		// With no children, subViewArray is left empty rather than null.
		if (null == model.childViews || model.childViews.length() <= 0) {
			JVUtility.DLOG_DEBUG("no child views found");
			return;
		}

		// groupType is parsed as an integer; values other than 0 and 1 build no children.
		switch (Integer.parseInt(model.groupType)) {
		case 0:
			int gWidth = SizeUtility.px2dip(getContext(), getLayoutParams().width);
			int gHeight = SizeUtility.px2dip(getContext(), getLayoutParams().height);
			int lenChlidVs = model.childViews.length();
			// The last column takes the remainder, so the strips end exactly at gWidth. For gWidth
			// 10 with 4 children, singleWidth is 2.5, the x offsets are 0, 2.5, 5.0 and 7.5, and
			// the last width is 10 - 7.5 = 2.5.
			float singleWidth = gWidth * (1 / (float) lenChlidVs);
			float singleWidthLast = gWidth - singleWidth * (lenChlidVs - 1);
			float singleHeight = gHeight;
			for (int i = 0; i < lenChlidVs; i++) {
				// optJSONObject returns null for a non-object entry; the following put then
				// throws, which ends child building.
				JSONObject cjObj = model.childViews.optJSONObject(i);
				String frameStr = null;
				if (i == (lenChlidVs - 1)){
					frameStr = singleWidth * i + "," + 0 + ","
							+ singleWidthLast + "," + singleHeight;
				}else{
					frameStr = singleWidth * i + "," + 0 + "," + singleWidth + "," + singleHeight;	
				}
				
				// This overwrites any frameString the child already had and changes the child
				// object held in model.childViews itself.
				cjObj.put("frameString", frameStr);
				if (null != model.defaultChildProperty)
					cjObj = JVUtility.extendsJSONObject(cjObj, model.defaultChildProperty);
				// Index tags are added only when the group itself has no tag.
				if (null == model.tag)
					cjObj.putOpt("tag", String.valueOf(i));
				View cV = ArcherEngine.sharedInstance().parseArcherJsonObject(
						getContext(), cjObj, this,this);
				subViewArray.add(cV);
			}
			break;
		case 1:
			int vWidth = SizeUtility.px2dip(getContext(), getLayoutParams().width);
			int vHeight = SizeUtility.px2dip(getContext(), getLayoutParams().height);
			int lenCV = model.childViews.length();
			float sHeight = vHeight * (1 / (float) lenCV);
			float sHeightLast = vHeight - sHeight * (lenCV - 1);
			float sWidth = vWidth;
			for (int i = 0; i < lenCV; i++) {
				JSONObject cjObj = model.childViews.optJSONObject(i);
				// Each row spans the full width at x 0; the last row uses sHeightLast as its
				// height.
				cjObj.put("frameString", 0 + "," + ((i == (lenCV - 1) ? sHeightLast : sHeight) * i) + "," + sWidth + ","
						+ (i == (lenCV - 1) ? sHeightLast : sHeight));
				if (null != model.defaultChildProperty)
					cjObj = JVUtility.extendsJSONObject(cjObj, model.defaultChildProperty);
				if (null == model.tag)
					cjObj.putOpt("tag", String.valueOf(i));
				View cV = ArcherEngine.sharedInstance().parseArcherJsonObject(
						getContext(), cjObj, this,this);
				subViewArray.add(cV);
			}
			break;
		default:
			break;
		}
	}

}
