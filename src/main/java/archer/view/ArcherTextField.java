/*
 * Builds a text input from a JSON description: the JSON is parsed into a model, then an EditText
 * filling this layout is created and styled from the model's colors, input type, text, font size,
 * hint and enabled state. When clearMode is "1", a clear button is built from JSON through the
 * engine. That button is shown while typing or when focus returns to a non-empty field, and
 * clicking it empties the field. initModel must run before initView, because every styling step
 * reads model. Subclasses change the model type by overriding modelClass.
 */
package archer.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import archer.engine.ArcherEngine;
import archer.model.ArcherTextFieldModel;
import archer.protocal.ArcherUIInterface;
import archer.viewgroup.ArcherRelativeLayout;

import com.garrira.android.util.helper.StringUtils;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class ArcherTextField<T extends ArcherTextFieldModel> extends
		ArcherRelativeLayout implements ArcherUIInterface,ArcherButton.ArcherButtonInterface {
	
	public EditText mEditText;
	/**
	 * Shows or hides the clear button it was given on every text change.
	 */
	private class TextWatcherListener implements TextWatcher {  
		  
		private ArcherButton closeBtn;  
		  
		public TextWatcherListener(ArcherButton closeBtn) {  
		    this.closeBtn = closeBtn;  
		} 
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  
	    	 // count is the number of characters just inserted, not the total length. Typing one
	    	 // letter gives count 1 and shows the button; a backspace gives count 0 and hides it,
	    	 // even if other text remains.
	    	 if(count > 0)  
	           closeBtn.setVisibility(View.VISIBLE);  
	         else  
	           closeBtn.setVisibility(View.INVISIBLE);  
	    }  
	  
	    @Override  
	    public void afterTextChanged(Editable s) {  
	    }  
	}  
	
	/**
	 * Installed only together with the clear button, so mClearButton is set whenever this runs.
	 * Losing focus always hides the button.
	 */
	private OnFocusChangeListener EditTextFocusListener = new OnFocusChangeListener() {  
			  
		public void onFocusChange(View view, boolean hasFocus) {  
		    if(!hasFocus) {  
		    	mClearButton.setVisibility(View.INVISIBLE);  
		    } else {  
		      // On gaining focus the button appears only if this layout is enabled and the field
		      // already holds text.
		      if (hasFocus && ArcherTextField.this.isEnabled() && !"".equals(mEditText.getText().toString()))  
		    	  mClearButton.setVisibility(View.VISIBLE);  
		    }  
		}  
	
	};
	
	public T model;
	public ArcherButton mClearButton;
	
	public ArcherTextField(Context context) {
		super(context);
	}

	public ArcherTextField(Context context, String jsonString) {
		this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
	}

	public ArcherTextField(Context context, JSONObject jObj) {
		super(context);
		initParam(jObj);
	}
	
	public void initParam(JSONObject jObj) {
		initModel(jObj);
		initView();
	}

	/**
	 * Creates whatever class modelClass returns through its no-argument constructor and fills it
	 * from the JSON. A failure is only printed, which can leave model null, and initView then
	 * throws on its first model access.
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

	/**
	 * Subclasses return a subclass of ArcherTextFieldModel here; the cast to T in initModel is
	 * unchecked.
	 */
	public Class modelClass() {
		return ArcherTextFieldModel.class;
	}

	public void initView() {
		// Layout params are replaced only for a four-element frameRect; otherwise the view keeps
		// its current params.
		if (null != model.frameRect && model.frameRect.length == 4) {
			this.setLayoutParams(getArcherLayoutParams(model.frameRect));
		}
		
		if (null != model.tag) {
			setTag(model.tag);
		}
		
		// The EditText fills the whole layout, is vertically centered and has no padding.
		// subViewLayout then applies the model's styling to it.
		mEditText = new EditText(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mEditText.setLayoutParams(lp);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setBackgroundColor(JVUtility.color("00000000"));
		mEditText.setPadding(0,0,0,0);
		addView(mEditText);
		subViewLayout();
	}
	
	/**
	 * 初始化子view的基本方法
	 */
	public void subViewLayout(){
		if (null != model.backgroundColor)
			this.setBackgroundColor(JVUtility.color(model.backgroundColor));
		else
			this.setBackgroundColor(JVUtility.color("00000000"));
		
		
		if(model.security.equals("1")){
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		// A security value of "1" forces a password text input; any other value passes
		// keyboardTypeInt straight through as the input type. security, enable and clearMode are
		// compared with equals on the field itself, so they must be non-null.
		if(model.security.equals("1")){
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			mEditText.setInputType(model.keyboardTypeInt);	
		}
		if(StringUtils.isNotEmpty(model.text)){
			mEditText.setText(model.text);
		}
		if (null != model.fontSize) {
			// fontSize is parsed as a float, so a non-numeric value throws NumberFormatException.
			mEditText.setTextSize(Float.parseFloat(model.fontSize));
		}
		mEditText.setHint(model.placeholder);
		if (null != model.placeholderColor) {
			mEditText.setHintTextColor(JVUtility.color(model.placeholderColor));
		}
		enable(model.enable.equals("1"));
		
		if(model.clearMode.equals("1")){
			showClearButton();
		}
	}
	
	/**
	 * 清空输入框的小叉叉
	 */
	private void showClearButton(){
		// The null check makes repeated calls add neither a second button nor a second set of
		// listeners.
		if (mClearButton == null) {
			LayoutParams lp = ((LayoutParams) mEditText.getLayoutParams());
			// The right margin keeps the text clear of the button, whose frameString asks for a
			// 36-wide, full-height frame at "100%-36".
			lp.rightMargin = SizeUtility.dip2px(getContext(), 36);
			JSONObject buttonParam = JVUtility
					.STRING_TO_JSON_OBJECT("{\"class\":\"archer.view.ArcherButton\",\"frameString\":\"100%-36,0,36,100%\",\"fontColor\":\"9dacb6\",\"disableFontColor\":\"9dacb6\",\"fontSize\":\"15\",\"fontStyle\":\"1\",\"title\":\""+'\ue600'+"\"}");
			// This view is passed for both engine arguments. It implements
			// ArcherButton.ArcherButtonInterface, whose archerBtnClicked clears the field.
			mClearButton = (ArcherButton) ArcherEngine.sharedInstance().parseArcherJsonObject(getContext(), buttonParam, this,this);
			// The button starts hidden until the text watcher or the focus listener shows it.
			mClearButton.setVisibility(View.INVISIBLE); 
			mEditText.addTextChangedListener(new TextWatcherListener(mClearButton));
			mEditText.setOnFocusChangeListener(EditTextFocusListener); 
		}
	}
	
	/**
	 * 是否可用状态
	 * @param isEnabled
	 */
	public void enable(boolean isEnabled) {
		this.setEnabled(isEnabled);  
		mEditText.setEnabled(isEnabled);
		// The text color follows the state: fontColor when enabled, disableFontColor when
		// disabled.
		if (isEnabled)
			mEditText.setTextColor(JVUtility.color(model.fontColor));
		else
			mEditText.setTextColor(JVUtility.color(model.disableFontColor));
	}
	
	/**
	 * 高亮
	 * @param isHighlight
	 */
	public void highlight(boolean isHighlight){
		// Has no effect while disabled. Turning highlight off, or having no highlightFontColor,
		// restores fontColor through enable(true).
		if (isEnabled()) {
			if (isHighlight && null != model.highlightFontColor)
				mEditText.setTextColor(JVUtility.color(model.highlightFontColor));
			else
				enable(true);
		}
	}
	@Override
	public void archerBtnClicked(View btn) {
		// Clearing the text fires onTextChanged with count 0, which also hides the clear button.
		mEditText.setText("");
	}

	@Override
	public void archerEnable(String isEnable) {
		// "1" enables the field; any other string disables it.
		enable(isEnable.equals("1"));
	}
	
	public Editable getText(){
		return mEditText.getText();
	}
	
}
