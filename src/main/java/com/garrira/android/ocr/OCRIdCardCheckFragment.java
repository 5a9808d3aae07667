/*
 * Confirmation screen that shows the OCR result's name and ID number as editable text, with an
 * image of the number strip, and publishes the confirmed values on the event bus. onCreate reads
 * the result object from the arguments, ensureUI inflates the layout and fills it through
 * setupViews, and the confirm click checks that both fields are non-empty. It then writes the
 * fields back into that same result object, with the ID uppercased, and publishes it. Confirm and
 * back presses are also sent to analytics.
 */
package com.garrira.android.ocr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.common.EventBus2;
import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaViewModel;

public class OCRIdCardCheckFragment extends LuwaViewController {

	TextView nameText, idNumberText;
	ImageView idNumberImage;
	GarriraJsonObject idCardResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, idCardResult stays null and setupViews leaves every field as laid
		// out.
		if (getArguments() != null) {
			idCardResult = getArguments().getParcelable("idcardresult");
		}
	}

	@Override
	public String getIocString(String args) {
		LuwaViewModel m = new LuwaViewModel();
		m.setDefaultValue();
		m.naviBarStyle = "1";// 样式
		m.naviBarTitle = "确认姓名和身份证号";// 标题
		return m.toControllerJsonString();
	}

	@Override
	public void ensureUI(ViewGroup viewGroup) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.ocr_id_card_check_fragment, viewGroup, false);
		// The view is inflated with attachToRoot false so it gets the parent's layout params, then
		// added once explicitly.
		viewGroup.addView(v);

		v.findViewById(R.id.confirm).setOnClickListener(this);
		idNumberImage = (ImageView) v.findViewById(R.id.id_number_image);
		nameText = (TextView) v.findViewById(R.id.name);
		idNumberText = (TextView) v.findViewById(R.id.id_number);

		setupViews();
	}

	@Override
	public void refreshData(LuJson modelJson, String methodName) {
	}

	@Override
	public void pullFromEndData(LuJson modelJson, String methodName) {
	}

	private void setupViews() {
		if (idCardResult != null) {
			nameText.setText(idCardResult.getString("id_name"));
			idNumberText.setText(idCardResult.getString("id_no"));

			// The code decodes this value as Base64 image data, not as a file.
			String numberImagePath = idCardResult.getString("number_image");
			if (StringUtils.isNotEmpty(numberImagePath)) {
				Bitmap numberImage = ImageUtils.decodeBase64Bitmap(numberImagePath);
				// The image is sized to fill the screen width while keeping its aspect ratio. For
				// example, a 600x150 image gives scale 4, so a 1080px screen yields a height of
				// 270.
				float scale = (float) numberImage.getWidth() / numberImage.getHeight();
				int dH = (int) (AppStateCache.getInstance().getScreenWidth() / scale);

				// 调整图片大小
				ViewGroup.LayoutParams p = idNumberImage.getLayoutParams();
				p.height = dH;
				p.width = AppStateCache.getInstance().getScreenWidth();
				idNumberImage.setLayoutParams(p);
				idNumberImage.setImageBitmap(numberImage);
			}

			// Requesting and then clearing focus leaves the ID field unfocused after setup.
			idNumberText.requestFocus();
			idNumberText.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.confirm) {
			AnalyticsTracker.sendEvent("确认身份信息", "确认", "", 0L);
			// 调用eventbus回调调用
			String name = nameText.getText().toString();
			String idNumber = idNumberText.getText().toString();

			if (StringUtils.isEmpty(name)) {
				Toasts.showText("请输入姓名");
				nameText.requestFocus();
			} else if (StringUtils.isEmpty(idNumber)) {
				Toasts.showText("请输入身份证号");
				idNumberText.requestFocus();
			} else {
				// The same object received in the arguments is changed in place. Uppercasing turns
				// a typed lowercase x in the ID into X.
				idCardResult.putString("id_name", name).putString("id_no", idNumber.toUpperCase());
				// Subscribers to this key receive the result. This fragment does not close itself
				// here.
				EventBus2.getInstance().publishWithData("_ocr_id_card_check_fragment_confirm_", null, idCardResult);
			}
		} else {
			// Any other click falls through to the base controller.
			super.onClick(v);
		}

		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean onKeyBack(boolean isBtnBack) {
		AnalyticsTracker.sendEvent("确认身份信息", "回退", "", 0L);
		return super.onKeyBack(isBtnBack);
	}
}
