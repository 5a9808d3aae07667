/*
 * Static helpers for investment screens. A family of checks compares a product category code with
 * ProductCategory constants, and the combined rules for installment purchase, transfer requests
 * and request type codes are built on those checks. Other helpers group or mask card numbers, and
 * turn province/city/town lists into a RuleSet for region limits. A full-screen trade-password
 * popup reports its result through an AlertActionListener, and span helpers style text and lay
 * tags out in two columns. The class holds no state of its own; the only shared state is a
 * MetaCache, where cacheModel writes entries with a ten-hour lifetime and getCachedModel evicts
 * them on expiry or during minute zero of the hour.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.RuleSet;
import com.garrira.android.account.UserSession;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.MetaCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvestRuleUtils {

	/**
	 * Each type check calls equals on the constant's code rather than on the argument, so a null
	 * category returns false and never throws.
	 */
	public static boolean isAnyiplusType(String productCategory) {
		return ProductCategory.ANYIPLUS.getCode().equals(productCategory);
	}
	
	public static boolean isLhbType(String productCategory) {
		return ProductCategory.LHB.getCode().equals(productCategory);
	}

	public static boolean isJijinType(String productCategory) {
		return ProductCategory.JIJIN.getCode().equals(productCategory);
	}

	public static boolean isBianxiantongType(String productCategory) {
		return ProductCategory.BIANXIANTONG.getCode().equals(productCategory);
	}

	public static boolean isYuegujiaoType(String productCategory) {
		return ProductCategory.YUEGUJIAO.getCode().equals(productCategory);
	}

	public static boolean isPiaojuType(String productCategory) {
		return ProductCategory.PIAOJU.getCode().equals(productCategory);
	}
	
	public static boolean isZjrsType(String productCategory) {
		return ProductCategory.ZJRS.getCode().equals(productCategory);
	}
	
	public static boolean isJytType(String productCategory) {
		return ProductCategory.JYT.getCode().equals(productCategory);
	}
	
	public static boolean isCaihongType(String productCategory) {
		return ProductCategory.CAIHONG.getCode().equals(productCategory);
	}
	
	public static boolean isAnxinType(String productCategory) {
		return ProductCategory.ANXIN.getCode().equals(productCategory);
	}
	
	public static boolean isHuifuType(String productCategory) {
		return ProductCategory.HUIFU.getCode().equals(productCategory);
	}
	
	public static boolean isBailingdaiType(String productCategory) {
		return ProductCategory.BAILINGDAI.getCode().equals(productCategory);
	}
	
	public static boolean isFuyingType(String productCategory) {
		return ProductCategory.FUYING.getCode().equals(productCategory);
	}
	
	public static boolean isAnyidaiType(String productCategory) {
		return ProductCategory.ANYIDAI.getCode().equals(productCategory);
	}

	public static boolean isAnyidai2Type(String productCategory) {
		return ProductCategory.ANYIDAI2.getCode().equals(productCategory);
	}
	
	/**
	 * True when the category matches any one of the CAIHONG, ANXIN or HUIFU codes.
	 */
	public static boolean isCaihongAnxinHuifu(String productCategory) {
		return isCaihongType(productCategory) || isAnxinType(productCategory) || isHuifuType(productCategory);
	}
	
	public static boolean isStepFinance(String productCategory) {
		return ProductCategory.STEPFINANCE.getCode().equals(productCategory);
	}
	
	//私募基金
	public static boolean isPrivateEquity(String productCategory) {
		return ProductCategory.PRIVATEEQUITY.getCode().equals(productCategory);
	}
	
	//券商集合
	public static boolean isBrokerage(String productCategory) {
		return ProductCategory.BROKERAGE.getCode().equals(productCategory);
	}
	
	//信托理财
	public static boolean isTrustFinance(String productCategory) {
		return ProductCategory.TRUSTFINANCE.getCode().equals(productCategory);
	}
	
	//车险
	public static boolean isCarInsurance(String productCategory) {
		return ProductCategory.CARINSURANCE.getCode().equals(productCategory);
	}
	
	//旅行险
	public static boolean isTravelInsurance(String productCategory) {
		return ProductCategory.TRAVELINSURANCE.getCode().equals(productCategory);
	}
	
	//非车险
	public static boolean isInsuranceNotCar(String productCategory) {
		return ProductCategory.INSURANCENOTCAR.getCode().equals(productCategory);
	}
	
	//信托直投
	public static boolean isTrustDirect(String productCategory) {
		return ProductCategory.TRUSTDIRECT.getCode().equals(productCategory);
	}

	public static boolean isZhongAn(String productCategory) {
		return ProductCategory.ZHONGAN.getCode().equals(productCategory);
	}

	public static boolean isLumoney(String productCategory) {
		return ProductCategory.LUMONEY.getCode().equals(productCategory);
	}

	public static boolean isLc(String productCategory) {
		return ProductCategory.LC.getCode().equals(productCategory);
	}
	
	public static boolean isWyeb(String productCategory) {
		return ProductCategory.WYEB.getCode().equals(productCategory);
	}

	public static boolean isShuangbao(String productCategory) {
		return ProductCategory.SHUANGBAO.getCode().equals(productCategory);
	}

	public static boolean isYinbao(String productCategory) {
		return ProductCategory.YINBAO.getCode().equals(productCategory);
	}

	public static boolean isKangshoubao(String productCategory) {
		return ProductCategory.KANGSHOUBAO.getCode().equals(productCategory);
	}

	public static boolean isZhuyuanxian(String productCategory) {
		return ProductCategory.ZHUYUANXIAN.getCode().equals(productCategory);
	}

	public static boolean isZhanghuxian(String productCategory) {
		return ProductCategory.ZHANGHUXIAN.getCode().equals(productCategory);
	}

	public static boolean isJiankangxian(String productCategory) {
		return ProductCategory.JIANKANGXIAN.getCode().equals(productCategory);
	}

	public static boolean isNvshenxian(String productCategory) {
		return ProductCategory.NVSHENXIAN.getCode().equals(productCategory);
	}

	public static boolean isLhbT0(String productCategory) {
		return ProductCategory.LHBT0.getCode().equals(productCategory);
	}

	/**
	 * 是否点金计划分期购买
	 */
	public static boolean isDianjinPeriod(String productCategory, String periods) {
		// A non-empty periods value is parsed as an int and counts only for ANYIDAI2, BAILINGDAI
		// or ANYIPLUS with 2 to 4 periods. For example, "3" gives true, while "1" or "5" gives
		// false. A non-numeric value such as "x" throws NumberFormatException, which the catch
		// swallows, leaving false. Only an empty periods value lets the DIANJINJIHUA category
		// pass, so that category with any periods string returns false.
		boolean flag = false;
		try {
			if (StringUtils.isNotEmpty(periods)) {
				int p = Integer.parseInt(periods);
				if (isAnyidai2Type(productCategory) || isBailingdaiType(productCategory) || isAnyiplusType(productCategory)) {
					if (p > 1 && p < 5) {
						flag = true;
					}
				}
			} else if (ProductCategory.DIANJINJIHUA.getCode().equals(productCategory)) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 是否 TRANSFER_REQUEST
	 * 
	 * @param productCategory
	 * @param productRequestType
	 * @return
	 */
	public static boolean isTransferRequest(String productCategory, String productRequestType) {
		// Only ANYIDAI2 or BAILINGDAI products whose request type is exactly "TRANSFER_REQUEST"
		// return true; every other combination, including null or empty input, stays false.
		boolean flag = false;
		try {
			if (StringUtils.isNotEmpty(productRequestType) && (isAnyidai2Type(productCategory) || isBailingdaiType(productCategory))) {
				if ("TRANSFER_REQUEST".equals(productRequestType)) {
					flag = true;
				}
			}
		} catch (Exception e) {
			
		}
		return flag;
	}
	
	public static boolean isSixPrefixed(String value) {
		// True for any non-empty value starting with "6" except the exact string "601". For
		// example, "602" and "6011" pass, while "601" and "5xx" do not.
		return StringUtils.isNotEmpty(value) && value.startsWith("6") && !"601".equals(value);
	}
	
	public static boolean isYlxMonetaryFund(String productCategory) {
		return StringUtils.isNotEmpty(productCategory) && ProductCategory.YLXMONETARYFUND.getCode().equals(productCategory);
	}
	
	public static boolean isOtherProductType(String productCategory) {
		// Negated checks, so a null or unknown category returns true; only ANYIDAI2, BAILINGDAI
		// and ANXIN return false.
		return !isAnyidai2Type(productCategory) && !isBailingdaiType(productCategory) && !isAnxinType(productCategory);
	}
	
	public static boolean isNewUserFlagSet() {
		// The session flag must equal the string "1". A null flag or any other value counts as not
		// set.
		return "1".equals(UserSession.getNewUserFlag());
	}
	
	public static boolean isVipFlagSet() {
		// Same string comparison as the new-user check, so only "1" counts.
		return "1".equals(UserSession.getVipFlag());
	}
	
	public static boolean isCurrentUserValid() {
		// Delegates to the global user's login state.
		return GlobalApp.user.isLoggedIn() ? true : false;
	}
	
	/**
	 * 获取不同产品对应的 【requestTypeCode】
	 * 
	 * @param productCategoryCode
	 * @param productCategoryRequestType
	 * @param periods
	 * @return
	 */
	public static String getRequestTypeCode(String productCategoryCode, String productCategoryRequestType, String periods) {
		// Starts from "1" and switches to "2" in only three ways. JYT, CAIHONG, ANXIN, BAILINGDAI
		// and HUIFU switch when the request type is "LOAN_REQUEST". FUYING and PIAOJU switch
		// regardless of request type. ANYIDAI2 switches only for "LOAN_REQUEST" with periods
		// exactly "07", so "7" still yields "1".
		String requestTypeCode = "1";
		if (isJytType(productCategoryCode)
				|| isCaihongType(productCategoryCode) || isAnxinType(productCategoryCode) || isBailingdaiType(productCategoryCode) || isHuifuType(productCategoryCode)) {
			if ("LOAN_REQUEST".equals(productCategoryRequestType)) {
				requestTypeCode = "2";
			}
		} else if (isFuyingType(productCategoryCode) || isPiaojuType(productCategoryCode)) {
			requestTypeCode = "2";
		} else if (isAnyidai2Type(productCategoryCode)) {
			if ("LOAN_REQUEST".equals(productCategoryRequestType)) {
				if ("07".equals(periods)) {
					requestTypeCode = "2";
				}
			}
		}
		return requestTypeCode;
	}
	
	/**
	 * 格式化银行卡号
	 * @param cardNo
	 * @return
	 */
	public static String formatCardNumber(String cardNo) {
		// Null or empty input becomes "", and input that already contains a space after trimming
		// is returned unchanged. Otherwise the value is cut into four-character groups, each
		// followed by a space. For example, a 13-character number gives count7 = 3 and count8 = 1,
		// so "1234567890123" becomes "1234 5678 9012 3". A 16-character number ends with a space
		// after the fourth group. Input shorter than four characters runs no loop pass and returns
		// "".
		if (StringUtils.isEmpty(cardNo)) {
			cardNo = "";
		} else if (!cardNo.trim().contains(" ")){
			int count7 = cardNo.length() / 4;
			int count8 = cardNo.length() % 4;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < count7; i++) {
				buffer.append(cardNo.substring(i * 4, (i + 1) * 4));//每次取4位数据
				buffer.append(" ");
				// Any leftover characters (length mod 4) are appended once, right after the last
				// full group.
				if (i == count7 - 1 && count8 != 0) {
					buffer.append(cardNo.substring((i + 1) * 4, (i + 1) * 4 + count8));
				}
			}
			cardNo = buffer.toString();
		}
		return cardNo;
	}
	
	/**
	 * 获取隐藏后的卡号
	 * @param cardNo
	 * @return
	 */
	public static String maskNumber(String cardNo, boolean masked, boolean withBlank) {
		// Returns "" for empty input, and input already holding a space comes back as is. With
		// withBlank, the input is grouped by four like formatCardNumber, and masked replaces full
		// groups with "****". The last full group stays visible only when the length is a multiple
		// of four, and leftover digits always stay visible. For example, 16 characters give "****
		// **** **** 7890 ", and 13 characters give "**** **** **** 3". With neither flag set, the
		// input is returned untouched.
		if (StringUtils.isEmpty(cardNo)) {
			cardNo = "";
		} else if (!cardNo.trim().contains(" ")){
			StringBuffer buffer = new StringBuffer();
			if (withBlank) {
				int count7 = cardNo.length() / 4;
				int count8 = cardNo.length() % 4;
				for (int i = 0; i < count7; i++) {
					// The last full group escapes masking only when no remainder follows it.
					// Otherwise the remainder digits become the visible tail.
					if (masked && (i != count7 - 1 || count8 != 0)) {
						buffer.append("****");
					} else {
						buffer.append(cardNo.substring(i * 4, (i + 1) * 4));//每次取4位数据
					}
					buffer.append(" ");
					if (i == count7 - 1 && count8 != 0) {
						buffer.append(cardNo.substring((i + 1) * 4, (i + 1) * 4 + count8));
					}
				}
			} else if (masked){ // 显示后4位
				// Masked without blanks keeps the last four characters and stars the rest, so
				// "1234567890" becomes "******7890". This path expects at least four characters,
				// since substring(len - 4) needs a non-negative index.
				int len = cardNo.length();
				for (int i = 0; i < len - 4; i++) {
					buffer.append("*");
				}
				buffer.append(cardNo.substring(len - 4));
			} else {
				return cardNo;
			}
			cardNo = buffer.toString();
		}
		return cardNo;
	}
	
	/**
	 * 创建投资限制条件数据源
	 * 
	 * @param provinces
	 * @return
	 */
	public static RuleSet buildRegionData(List<ProductInvestDetailJsonDataModel.Product.Extra.ProCity.Province> provinces) {
		// A null list yields null. Each province that passes the name check becomes a Group, with
		// its cities as Options. One qualifying province with a null or empty city list makes the
		// whole method return null, discarding groups already added. The set's name is a running
		// concatenation of each province name plus "|", followed by its city names. For example,
		// province "A" with cities "B" and "C" gives "A|BC".
		RuleSet ruleSet = null;
		if (provinces != null) {
			ruleSet = new RuleSet();
			int provinceSize = provinces.size();
			StringBuffer buffer = new StringBuffer(); 
			for (int i = 0; i < provinceSize; i++) {
				ProductInvestDetailJsonDataModel.Product.Extra.ProCity.Province province = provinces.get(i);
				String districtProvinceName = province.districtProvinceName; // 省/直辖市/自治区名称
				if (districtProvinceName == null || !districtProvinceName.startsWith("")) {
					buffer.append(districtProvinceName + "|");
					String districtProvinceCode = province.districtProvinceCode; // 省/直辖市/自治区代码
					RuleSet.Group group = new RuleSet.Group(districtProvinceName, districtProvinceCode); // 创建分组
					List<RuleSet.Option> options = new ArrayList<RuleSet.Option>();
					// This early return abandons the partly built RuleSet, so callers see null
					// rather than a set missing a province.
					if (province.cityList == null || province.cityList.size() == 0) {
						return null;
					}
					int citySize = province.cityList.size();
					for (int j = 0; j < citySize; j++) {
						ProductInvestDetailJsonDataModel.Product.Extra.ProCity.Province.City city = province.cityList.get(j);
						String districtCityName = city.districtCityName; // 城市名
						String districtCityCode = city.districtCityCode; // 城市代码
						RuleSet.Option option = new RuleSet.Option(districtCityName, districtCityCode); // 创建Item
						options.add(option);
						buffer.append(districtCityName);
					}
					ruleSet.addGroup(group, options);
				}
			}
			ruleSet.setName(buffer.toString());
		}
		return ruleSet;
	}
	
	/**
	 * 创建投资限制条件数据源
	 * 
	 * @param grprovinces
	 * @return
	 */
	public static RuleSet buildGroupRegionData(List<GroupInvestDetailJsonDataModel.ProductList.Extra.ProCity.Province> grprovinces) {
		// Follows the same province/city flow and null rules as buildRegionData, and adds a third
		// level. Each city with a non-empty district list gets its towns attached as Items through
		// addOption, and the town names are also appended to the set name right after their city.
		// Cities without towns are added as plain Options with no addOption call.
		RuleSet ruleSet = null;
		if (grprovinces != null) {
			ruleSet = new RuleSet();
			int provinceSize = grprovinces.size();
			StringBuffer buffer = new StringBuffer(); 
			for (int i = 0; i < provinceSize; i++) {
				GroupInvestDetailJsonDataModel.ProductList.Extra.ProCity.Province province = grprovinces.get(i);
				String districtProvinceName = province.districtProvinceName; // 省/直辖市/自治区名称
				if (districtProvinceName == null || !districtProvinceName.startsWith("")) {
					buffer.append(districtProvinceName + "|");
					String districtProvinceCode = province.districtProvinceCode; // 省/直辖市/自治区代码
					RuleSet.Group group = new RuleSet.Group(districtProvinceName, districtProvinceCode); // 创建分组
					List<RuleSet.Option> options = new ArrayList<RuleSet.Option>();
					if (province.cityList == null || province.cityList.size() == 0) {
						return null;
					}
					int citySize = province.cityList.size();
					for (int j = 0; j < citySize; j++) {
						GroupInvestDetailJsonDataModel.ProductList.Extra.ProCity.Province.City city = province.cityList.get(j);
						String districtCityName = city.districtCityName; // 城市名
						String districtCityCode = city.districtCityCode; // 城市代码
						RuleSet.Option option = new RuleSet.Option(districtCityName, districtCityCode); // 创建Item
						options.add(option);
						
						buffer.append(districtCityName);
						
						if (city.districtRegionList != null && city.districtRegionList.size() > 0) {
							List<RuleSet.Item> items = new ArrayList<RuleSet.Item>();
							int regionSize = city.districtRegionList.size();
							for (int k = 0; k < regionSize; k++) {
								GroupInvestDetailJsonDataModel.ProductList.Extra.Town town = city.districtRegionList.get(k);
								String townName = town.districtRegionName; // 城镇名
								String townCode = town.districtRegionCode; // 城镇代码
								RuleSet.Item item = new RuleSet.Item(townName, townCode); // 创建Item
								items.add(item);
								
								buffer.append(townName);
							}
							// Towns are registered against the city option before the province
							// group is added at the end of the outer loop, so one option object
							// carries both links.
							ruleSet.addOption(option, items);
						}
					}
					ruleSet.addGroup(group, options);
				}
			}
			ruleSet.setName(buffer.toString());
		}
		return ruleSet;
	}
	
	/**
	 * 展示〖交易密码〗弹窗
	 * 
	 * @param parent
	 * @param context
	 * @param title
	 * @param amountName1
	 * @param amount1
	 * @param hint
	 * @param positiveLabel
	 * @param prompt
	 * @param listener
	 * @param gotoStep2
	 * @param reviewAmount1
	 * @return
	 */
	public static PopupWindow showInvestPwdPopup(View parent, Context context, String title, String amountName1, String amount1, String hint, 
			String positiveLabel, String prompt, final AlertHelper.AlertActionListener listener, final boolean gotoStep2, final String reviewAmount1) {
		// Returns null and shows nothing when context is null or its activity is finishing. The
		// cast means a non-Activity context throws ClassCastException. The popup shows a title,
		// one or two amount rows, and a password field with clear and show/hide buttons. It
		// reports results to the listener as action 1 for cancel and action 4 for confirm or IME
		// Done, with the password as builder data and tag "1" when the text was visible, otherwise
		// "0".
		PopupWindow popUpWindow = null;
		if (context != null && !((Activity)context).isFinishing()) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View popupView = inflater.inflate(R.layout.view_popupwindow_investpwd, null);
			final TextView tvMsg =  (TextView) popupView.findViewById(R.id.tv_pwd_extra);
			final TextView tvTitle = (TextView) popupView.findViewById(R.id.title);
			tvTitle.setText(title);
			final RelativeLayout amountLayout = (RelativeLayout) popupView.findViewById(R.id.amount_layout);
			final RelativeLayout amountLayout1 = (RelativeLayout)popupView.findViewById(R.id.amount_layout1);
			if (StringUtils.isNotEmpty(amountName1) && StringUtils.isNotEmpty(amount1)) {
				amountLayout.setVisibility(View.VISIBLE);
				final TextView tvAmountName = (TextView) popupView.findViewById(R.id.amountName);
				final TextView tvAmount = (TextView) popupView.findViewById(R.id.amount);
				// A "#" in the name means two name/amount pairs separated by "#". Both strings
				// must then split into at least two parts, or the index 1 lookups throw.
				if (amountName1.contains("#")) {
					amountLayout1.setVisibility(View.VISIBLE);
					final TextView tvAmountName1 = (TextView) popupView.findViewById(R.id.amountName1);
					final TextView tvAmount1 = (TextView) popupView.findViewById(R.id.amount1);
					String[] names = amountName1.split("#");
					String[] amounts = amount1.split("#");
					tvAmountName.setText(names[0]);
					tvAmount.setText(amounts[0]);
					tvAmountName1.setText(names[1]);
					tvAmount1.setText(amounts[1]);
				} else {
					tvAmountName.setText(amountName1);
					tvAmount.setText(amount1);
				}
			}
			final RelativeLayout pwdLayout = (RelativeLayout) popupView.findViewById(R.id.pwd_layout);
			// Without gotoStep2 the password row is shown at once. With it, the row keeps its
			// inflated visibility, and the first confirm tap reveals it when it is GONE.
			if (!gotoStep2) {
				pwdLayout.setVisibility(View.VISIBLE);
			}
			final EditText pwPlaceHodler = (EditText) popupView.findViewById(R.id.pwPlaceHodler);
			pwPlaceHodler.setHint(hint);
			final TextView pwClear = (TextView) popupView.findViewById(R.id.pwClear); 
			pwClear.setTypeface(GlobalApp.iconFont);
			pwClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (pwPlaceHodler != null && StringUtils.isNotEmpty(pwPlaceHodler.getText().toString())) {
						pwPlaceHodler.setText("");
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			pwPlaceHodler.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (StringUtils.isNotEmpty(s)) {
						pwClear.setVisibility(View.VISIBLE);
					} else {
						pwClear.setVisibility(View.INVISIBLE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			final Button pwButton = (Button) popupView.findViewById(R.id.pwButton);
			pwButton.setTypeface(GlobalApp.iconFont);
			// The eye button's tag holds the visibility mode: "1" means masked and "0" means plain
			// text. Every handler below reads it from here.
			pwButton.setTag("1");
			pwPlaceHodler.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwButton.setText(R.string.cantsee);
			pwButton.setTextColor(0xFF9DACB6);
			
			// Moves the caret to the end of the field, and is repeated after each toggle because
			// switching the transformation method can reset the selection.
			Selection.setSelection(pwPlaceHodler.getText(), pwPlaceHodler.getText().toString().length());
			
			pwButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					
					// Tag "0" means the text is currently visible, so the tap masks it. Any other
					// tag, or a missing one, switches to plain text.
					boolean isSeeMode = false;
					Object obj = pwButton.getTag();
					if (obj != null && obj instanceof String) {
						if (obj.equals("0")) { // "可见"操作
							isSeeMode = false;
						} else {
							isSeeMode = true;
						}
					} else {
						isSeeMode = true;
					}
					
					pwButton.setTag(isSeeMode ? "0" : "1");
					if (isSeeMode) { // "可见"操作
						// 更新交易密码是否可见
						SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 0);
						pwPlaceHodler.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						pwButton.setText(R.string.cansee);
						pwButton.setTextColor(0xFFFC7946);
					} else { // "不可见"操作
						// 更新交易密码是否可见
						SharedPrefsHelper.getInstance().saveInt("KEY_INVEST_TRADE_PWD_IS_SHOW", 1);
						pwPlaceHodler.setTransformationMethod(PasswordTransformationMethod.getInstance());
						pwButton.setText(R.string.cantsee);
						pwButton.setTextColor(0xFF9DACB6);
					}
					Selection.setSelection(pwPlaceHodler.getText(), pwPlaceHodler.getText().toString().length());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			final PopupWindow popupWindow;
			// The card sits centered inside a full-screen FrameLayout, at screen width minus 40dp.
			// The wrapper carries the translucent dim background, which is why the window itself
			// fills the parent.
			ViewGroup background = new FrameLayout(context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					AppStateCache.getInstance().getScreenWidth() - DensityUtil.dipToPx(40), FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			background.addView(popupView, layoutParams);
			popupWindow = new PopupWindow(background, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
			popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			popupWindow.setBackgroundDrawable(dw);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			popupWindow.setFocusable(true);
			// 键盘弹出状态时，体验优化，弹窗根据键盘位置收缩
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			popUpWindow = popupWindow;
			
			
			// Taps on the dimmed wrapper only hide the keyboard; no dismiss call is made here.
			background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (pwPlaceHodler != null) {
						InputMethodUtil.hideSoftInput(pwPlaceHodler);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			
			final TextView cancelButton = (TextView) popupView.findViewById(R.id.cancelButton);
			cancelButton.setTypeface(GlobalApp.iconFont);
			// Cancel always dismisses the popup. It reports action 1 only when a listener exists,
			// passing whatever was typed along with the visibility tag.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (pwPlaceHodler != null) {
						InputMethodUtil.hideSoftInput(pwPlaceHodler);
						String pwd = pwPlaceHodler.getText().toString();
						if (listener != null) {
							boolean isSeeMode = false; // 需要回传的参数
							Object obj = pwButton.getTag();
							if (obj != null && obj instanceof String) {
								if (obj.equals("0")) { // "可见"操作
									isSeeMode = true;
								} else {
									isSeeMode = false;
								}
							} else {
								isSeeMode = false;
							}
							
							AlertBuilder builder = AlertHelper.newBuilder(context);
							builder.setData(pwd); // 返回用户的交易密码
							builder.setTag(isSeeMode ? "1" : "0"); // 返回交易密码显示状态
							listener.onAlertAction(builder, 1); // 取消
						}
					}
					popupWindow.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			final TextView confirmButton = (TextView) popupView.findViewById(R.id.confirmButton);
			confirmButton.setText(positiveLabel);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					
					// In gotoStep2 mode the first tap, while the password row is GONE, turns the
					// popup into the password step. It clears the title, swaps the amounts for
					// reviewAmount1 (hiding the second row), and shows the field as plain text
					// with an empty hint. Any prompt goes into the extra line. Later taps run
					// validation instead.
					if (gotoStep2) {
						final TextView tvPwdExtra = (TextView) popupView.findViewById(R.id.tv_pwd_extra);
						if (pwdLayout.getVisibility() == View.GONE) {
							tvTitle.setText("");
							pwdLayout.setVisibility(View.VISIBLE);
							
							// 更新相关金额布局
							if (StringUtils.isNotEmpty(reviewAmount1)) {
								amountLayout.setVisibility(View.VISIBLE);
								
								final TextView tvAmountName = (TextView) popupView.findViewById(R.id.amountName);
								final TextView tvAmount = (TextView) popupView.findViewById(R.id.amount);
								if (StringUtils.isNotEmpty(amountName1) && amountName1.contains("#")) {
									amountLayout1.setVisibility(View.GONE);
								}
								tvAmountName.setText(reviewAmount1);
								tvAmount.setText("");
								tvAmountName.setGravity(Gravity.LEFT);
							}
							
							if (pwPlaceHodler != null) {
								pwPlaceHodler.setHint("");
								pwPlaceHodler.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								pwButton.setText(R.string.cansee);
								pwButton.setTextColor(0xFFFC7946);
							}
							
							if (StringUtils.isNotEmpty(prompt)) {
								tvPwdExtra.setText(prompt);
								tvPwdExtra.setVisibility(View.VISIBLE);
							}
							
						} else {
							// 交易密码正则校验
							if (pwPlaceHodler != null) {
								String pwd = pwPlaceHodler.getText().toString();
								if (StringUtils.isEmpty(pwd)) {
									// 交易密码为空提示
									tvPwdExtra.setText("");
									tvPwdExtra.setTextColor(0xffff0000);
									NBSEventTraceEngine.onClickEventExit();
									return;
								} else {
									if (pwd.contains(" ")) {
										tvPwdExtra.setText("交易密码不能包含空格");
										tvPwdExtra.setTextColor(0xffff0000);
										NBSEventTraceEngine.onClickEventExit();
										return;
									} else {
										if (pwd.length() < 6 || pwd.length() > 16) {
											tvPwdExtra.setText("");
											tvPwdExtra.setTextColor(0xffff0000);
											NBSEventTraceEngine.onClickEventExit();
											return;
										} else {
											// 验证交易密码安全性
											String err = null;
											if (!StringUtils.isStrongPassword(pwd)) {
												err = "交易密码至少包含数字、字母（区分大小写）、符号中的2种";
											}
											if (err != null) {
												tvPwdExtra.setText(err);
												tvPwdExtra.setTextColor(0xffff0000);
												NBSEventTraceEngine.onClickEventExit();
												return;
											} else {
												InputMethodUtil.hideSoftInput(pwPlaceHodler);
											
												if (listener != null) {
													boolean isSeeMode = false; // 需要回传的参数
													Object obj = pwButton.getTag();
													if (obj != null && obj instanceof String) {
														if (obj.equals("0")) { // "可见"操作
															isSeeMode = true;
														} else {
															isSeeMode = false;
														}
													} else {
														isSeeMode = false;
													}
													
													AlertBuilder builder = AlertHelper.newBuilder(context);
													builder.setData(pwd); // 返回用户的交易密码
													builder.setTag(isSeeMode ? "1" : "0"); // 返回交易密码显示状态
													listener.onAlertAction(builder, 4);
												}
											}
										}
									}
								}
							}
						}
					} else {
						// 交易密码非空提示逻辑
						if (pwPlaceHodler != null) {
							String pwd = pwPlaceHodler.getText().toString();
							if (StringUtils.isEmpty(pwd)) {
								pwPlaceHodler.setHintTextColor(0xffff0000);
								Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.input_shake);
								pwPlaceHodler.startAnimation(shakeAnimation);
								NBSEventTraceEngine.onClickEventExit();
								return;
							}
							
							InputMethodUtil.hideSoftInput(pwPlaceHodler);
							
							if (listener != null) {
								boolean isSeeMode = false; // 需要回传的参数
								Object obj = pwButton.getTag();
								if (obj != null && obj instanceof String) {
									if (obj.equals("0")) { // "可见"操作
										isSeeMode = true;
									} else {
										isSeeMode = false;
									}
								} else {
									isSeeMode = false;
								}
								
								AlertBuilder builder = AlertHelper.newBuilder(context);
								builder.setData(pwd); // 返回用户的交易密码
								builder.setTag(isSeeMode ? "1" : "0"); // 返回交易密码显示状态
								listener.onAlertAction(builder, 4);
							}
						}
						
						popupWindow.dismiss();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			pwPlaceHodler.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// IME Done repeats the non-step-2 confirm, but dismisses before calling the
					// listener. It returns true to consume the action, while an empty field
					// returns false so the action is left unconsumed.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						if (pwPlaceHodler != null) {
							String pwd = pwPlaceHodler.getText().toString();
							if (StringUtils.isEmpty(pwd)) {
								pwPlaceHodler.setHintTextColor(0xffff0000);
								Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.input_shake);
								pwPlaceHodler.startAnimation(shakeAnimation);
								return false;
							}
							
							InputMethodUtil.hideSoftInput(pwPlaceHodler);
							
							popupWindow.dismiss();
							
							if (listener != null) {
								boolean isSeeMode = false; // 需要回传的参数
								Object obj = pwButton.getTag();
								if (obj != null && obj instanceof String) {
									if (obj.equals("0")) { // "可见"操作
										isSeeMode = true;
									} else {
										isSeeMode = false;
									}
								} else {
									isSeeMode = false;
								}
								
								AlertBuilder builder = AlertHelper.newBuilder(context);
								builder.setData(pwd); // 返回用户的交易密码
								builder.setTag(isSeeMode ? "1" : "0"); // 返回交易密码显示状态
								listener.onAlertAction(builder, 4);
							}
						} else {
							popupWindow.dismiss();
						}
						return true;
					}
					return false;
				}
			});
			// Opens the keyboard immediately so the user can type the password without tapping the
			// field.
			if (pwPlaceHodler != null) {
				InputMethodUtil.showSoftInput(pwPlaceHodler);
			}
		}
		return popUpWindow;
	}
	
	/**
	 * 按评级生成星级文本，步长0.5
	 * 
	 * @param star
	 * @return
	 */
	public static String buildStarText(Context context, String star) {
		// The input rating is inverted into a star count, from "5" giving 3.0 up to "1" giving 5.
		// Any other value returns null. Every mapped value is a whole or half number, so the loop
		// always reaches exactly zero. Full stars come first, then at most one half star, and
		// empty stars fill the total up to five. For example, "4" gives 3.5, which becomes three
		// full, one half and one empty symbol, space-separated with the trailing space removed.
		float qualityStar = 0;
		if ("5".equals(star)) {
			qualityStar = 3.0f;
		} else if ("4".equals(star)) {
			qualityStar = 3.5f;
		} else if ("3".equals(star)) {
			qualityStar = 4.0f;
		} else if ("2".equals(star)) {
			qualityStar = 4.5f;
		} else if ("1".equals(star)) {
			qualityStar = 5;
		}
		if (qualityStar <= 0) {
			return null;
		}
		String starText = "";
		StringBuilder builder = new StringBuilder("");
		int count = 0;
		while (qualityStar > 0) {
			if (qualityStar >= 1.0) {
				builder.append(context.getResources().getString(R.string.star)).append(" ");
				qualityStar -= 1.0;
				++count;
			} else if (qualityStar == 0.5) {
				builder.append(context.getResources().getString(R.string.star_half)).append(" ");
				qualityStar -= 0.5;
				++count;
			}
		}
		for (int i = 0; i < 5 - count; i++) {
			builder.append(context.getResources().getString(R.string.star_empty)).append(" ");
		}
		starText = builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1);
		return starText;
	}
	
	/**
	 * 往SpannableStringBuilder中添加文本
	 * 
	 * @param builder
	 * @param text
	 * @param colorResId
	 */
	public static void appendColoredText(Context context, SpannableStringBuilder builder, String text, int colorResId, int dpSize) {
		// Delegates with bold off, so only color and size spans are applied.
		appendStyledText(context, builder, text, colorResId, dpSize, false);
	}
	
	public static void appendStyledText(Context context, SpannableStringBuilder builder, String text, int colorResId, int dpSize, boolean isBold) {
		// A null builder or empty text leaves the builder unchanged. The color and size spans
		// cover only the newly appended range, from the old length to the new length, so earlier
		// content keeps its own styling.
		if (builder != null && StringUtils.isNotEmpty(text)) {
 			int spanHead  = builder.length();
			builder.append(text);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), spanHead, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPx(dpSize)), spanHead, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (isBold) {
				Pattern pattern = Pattern.compile("");
				Matcher matcher = pattern.matcher(text);
				while (matcher.find()) {
					builder.setSpan(new TypefaceSpan(""), spanHead + matcher.start(), spanHead + matcher.start() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
					
		}
	}
	
	/**
	 * 批量生成产品信息标签
	 * 
	 * @param layout
	 * @param array
	 * @param startIndex
	 */
	public static int addTagViews(Context context, RelativeLayout layout, String[] array, int startIndex, int titleColor, int contentColor) {
		return addTagViewsFull(context, layout, array, startIndex, false, null, null, titleColor, contentColor);
	}
	
	/**
	 * 给标签增加产品的提示
	 */
	public static int addTagViewsWithHint(Context context, RelativeLayout layout, String[] fields, int startIndex, boolean misShowTip,
			List<ProductInvestDetailJsonDataModel.Project.Item> projectToDiffInterests, String tipValue) {
		return addTagViewsFull(context, layout, fields, startIndex, misShowTip, projectToDiffInterests, tipValue, R.color.half_white, R.color.color_white);
	}
	
	/**
	 * 批量生成产品信息标签
	 */
	public static int addTagViewsFull(Context context, RelativeLayout layout, String[] array, int startIndex, boolean misShowTip,
			List<ProductInvestDetailJsonDataModel.Project.Item> projectToDiffInterests, String tipValue, int titleColor, int contentColor) {
		// Each tag is a half-screen-wide TextView with id startIndex + i, laid out two per row by
		// RelativeLayout rules. Item 0 sits top-left and item 1 sits right of it. Even items go
		// below item i - 1, and odd items go below i - 2 and right of i - 1. For startIndex 100
		// with five tags, ids run 100 to 104, 103 sits below 101 and right of 102, and the method
		// returns 105. Callers chain that return value so ids never collide.
		int width = AppStateCache.getInstance().getScreenWidth() / 2;
		int hPadding = DensityUtil.dipToPx(15);
		int vPadding = DensityUtil.dipToPx(10);
		for (int i = 0; i < array.length; i++) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView tagText = new TextView(context);
			tagText.setWidth(width);
			tagText.setId(startIndex + i);
			// The tip padding applies only when the flag, a non-empty interest list and a
			// non-empty tip value are all present. The last tag then gets a 10dp bottom pad,
			// leaving room for the tip below.
			if (misShowTip && projectToDiffInterests != null && projectToDiffInterests.size() > 0 && StringUtils.isNotEmpty(tipValue)) {
				if (i == array.length - 1) {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 10));
				} else {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 2));
				}
			} else { // 没有浮动标值标签
				if (i == array.length - 1) {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 5) + vPadding);
				} else {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 2));
				}
			}
			setSpannedText(context, tagText, array[i], "", 11, titleColor, 15, contentColor);
			if (i == 0) {
				layout.addView(tagText);
			} else if (i == 1) {
				p.addRule(RelativeLayout.RIGHT_OF, startIndex + i - 1);
				layout.addView(tagText, p);
			} else if (i % 2 == 0) {
				p.addRule(RelativeLayout.BELOW, startIndex + i - 1);
				layout.addView(tagText, p);
			} else {
				p.addRule(RelativeLayout.BELOW, startIndex + i - 2);
				p.addRule(RelativeLayout.RIGHT_OF, startIndex + i - 1);
				layout.addView(tagText, p);
			}
		}
		return startIndex + array.length;
	}
	
	/**
	 * Uses the same grid rules and id numbering as addTagViewsFull but with fixed colors. With
	 * misShowTip, every tag gets a 7dp bottom pad. Without it, only the last tag gets 5dp plus the
	 * 10dp vertical padding.
	 */
	public static int addTagViewsSimple(Context context, RelativeLayout layout, String[] array, int startIndex, boolean misShowTip) {
		int width = AppStateCache.getInstance().getScreenWidth() / 2;
		int hPadding = DensityUtil.dipToPx(15);
		int vPadding = DensityUtil.dipToPx(10);
		for (int i = 0; i < array.length; i++) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView tagText = new TextView(context);
			tagText.setWidth(width);
			tagText.setId(startIndex + i);
			if (misShowTip) {
				tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 7));
			} else { // 没有浮动标值标签
				if (i == array.length - 1) {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 5) + vPadding);
				} else {
					tagText.setPadding(hPadding, 0, hPadding, DensityUtil.dipToPx(context, 7));
				}
			}
			setSpannedText(context, tagText, array[i], "", 11, R.color.color_common_2, 15, R.color.color_common_1);
			if (i == 0) {
				layout.addView(tagText);
			} else if (i == 1) {
				p.addRule(RelativeLayout.RIGHT_OF, startIndex + i - 1);
				layout.addView(tagText, p);
			} else if (i % 2 == 0) {
				p.addRule(RelativeLayout.BELOW, startIndex + i - 1);
				layout.addView(tagText, p);
			} else {
				p.addRule(RelativeLayout.BELOW, startIndex + i - 2);
				p.addRule(RelativeLayout.RIGHT_OF, startIndex + i - 1);
				layout.addView(tagText, p);
			}
		}
		return startIndex + array.length;
	}
	
	public static void setSpannedText(Context context, TextView view, String text, String split, int titleTextSp, int titleColor, int valueTextSp,
			int valueColor) {
		// The text before the first occurrence of split gets the title color and size, and the
		// rest gets the value color and size. The split must occur in the text, since an indexOf
		// of -1 makes setSpan throw.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(titleColor)), 0, text.indexOf(split), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPx(titleTextSp)), 0, text.indexOf(split), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(valueColor)), text.indexOf(split), text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPx(valueTextSp)), text.indexOf(split), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		view.setText(builder);
	}
	
	/**
	 * 按一定规则切分字符串并改变字符串颜色及大小
	 * 
	 * @param context
	 * @param builder
	 * @param text
	 * @param regex
	 * @param sequential1
	 * @param size1
	 * @param sequential2
	 * @param size2
	 */
	public static void appendSplitStyledText(Context context, SpannableStringBuilder builder, String text, String regex, int sequential1, int size1,
			int sequential2, int size2) {
		// Pieces from the regex split alternate styles: even indexes use the first color and size,
		// odd indexes the second. For example, "a|b|c" split on "\\|" styles "a" and "c" one way
		// and "b" the other. Empty pieces add nothing, because appendStyledText skips empty text.
		if (!StringUtils.isEmpty(text)) {
			String[] str = text.split(regex);
			if (str != null && str.length > 0) {
				for (int i = 0; i < str.length; i++) {
					if (i % 2 == 0) { // 偶字串
						appendColoredText(context, builder, str[i], sequential1, size1);
					} else { // 奇子串
						appendColoredText(context, builder, str[i], sequential2, size2);
					}
				}
			}
		}
	}

	public static boolean isTopOfHour() {
		// True for the whole first minute of each hour, read in the Asia/Shanghai zone.
		Date date = new Date(); 
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		cal.setTime(date);
		return cal.get(Calendar.MINUTE) == 0;
	}
	public static <T extends JsonModel> T getCachedModel(String key, Class<T> cls) {
		// Returns null when no entry exists. An entry read during minute zero of any hour, or past
		// its expiry, is removed and also yields null, which forces callers to refetch at least
		// hourly. Only otherwise is the stored data read back as the given model class.
		T ret = null;
		MetaCache cache = MetaCache.getInstance(GlobalApp.getApp());
		MetaCache.MetaInfo info = cache.getInfo(key);
		if (info != null) {
			if (isTopOfHour() || info.isExpired(System.currentTimeMillis())) {
				cache.remove(key);
			} else {
				ret = cache.getData(info, cls);
			}
		} 
		return ret;
	}
	
	public static boolean removeCacheIfPresent(String key) {
		MetaCache cache = MetaCache.getInstance(GlobalApp.getApp());
		// Reports whether an entry existed before removal, so callers can tell an eviction from a
		// no-op.
		boolean present = ( cache.getInfo(key) != null );
		if (present) {
			cache.remove(key);
		}
		return present;
	}
	
	public static boolean cacheModel(String key, JsonModel data) {
		//10 hours of expire interval
		final long expiredInterval = 10*60*60*1000L;
		MetaCache.MetaInfo info = new MetaCache.MetaInfo(key, expiredInterval);
		MetaCache cache = MetaCache.getInstance(GlobalApp.getApp());
		return cache.putInfo(info, data);
	}
}
