/*
 * Cordova plugin that opens card-scanning screens and returns recognized fields to JavaScript,
 * with JPEG images encoded in Base64. It handles mainland ID cards front or back, a rectangular
 * card recognized against a layout file, and bank cards. execute stores the interface, plugin and
 * callback context in fields, then starts the scan matching the action. The scanning managers
 * report through the two DataCallBack objects, whose handlers build the JSON and answer the stored
 * callbackContext, so a newer execute call replaces the context that a pending scan will answer.
 * Image compression runs on the callback thread, while Base64 and JSON building for ID and bank
 * results run on the Cordova thread pool.
 */
package com.brirovo.sdk;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import exocr.bankcard.BankManager;
import exocr.bankcard.EXBankCardInfo;
import cards.CardInfo;
import exocr.cards.RectCardRecoManager;
import exocr.engine.DataCallBack;
import exocr.engine.EngineManager;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.IDCardManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwlCardRecoPlugin extends CordovaPlugin {

	private CordovaInterface cordovaInterface;
	private CordovaPlugin cordovaPlugin;
	private CallbackContext callbackContext;

	/**
	 * Static, so one value is shared by every instance; it is handed to the ID card and bank card
	 * managers each time those scans start.
	 */
	public static String packageName = "";

	/**
	 * Returning null from these four overrides leaves each URL decision to Cordova's other plugins
	 * and defaults.
	 */
	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}

	@Override
	public Boolean shouldAllowRequest(String url) {
		return null;
	}

	@Override
	public Boolean shouldOpenExternalUrl(String url) {
		return null;
	}

	@Override
	public Boolean shouldAllowNavigation(String url) {
		return null;
	}

	public boolean execute(CordovaInterface cordovaInterface, CordovaPlugin cordovaPlugin, String action, JSONArray args,
						   CallbackContext callbackContext) {
		this.cordovaInterface = cordovaInterface;
		this.cordovaPlugin = cordovaPlugin;
		this.callbackContext = callbackContext;
		// Any other action returns false, which Cordova treats as unknown. Nothing is sent back
		// here; results arrive later through the callbacks.
		if (action.equals("IdForFront")) {
			this.openDetecte(true);
		} else if (action.equals("IdForBack")) {
			this.openDetecte(false);
		} else if (action.equals("bankIdentify")) {
			this.openScanBankCode();
		} else if (action.equals("HKIdForFront")) {
			startScanHK(cordovaPlugin);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Forwards with the inherited cordova interface and this plugin as the plugin argument.
		return execute(cordova, this, action, args, callbackContext);
	}

	/**
	 * 香港身份证
	 */
	private void startScanHK(CordovaPlugin cordovaPlugin) {
		// The engine is initialised with the current activity before the rectangular-card
		// recognizer runs; its result comes back through onCardDetected.
		EngineManager.getInstance().initEngine(this.cordova.getActivity());
		RectCardRecoManager.getInstance().recognize("cardtype.xml", dataIDCardCallBack, this.cordova.getActivity());
	}

	/**
	 * 身份证识别回调
	 */
	private DataCallBack dataIDCardCallBack = new DataCallBack() {
		@Override
		public void onIDCardDetected(boolean bOk) {
			if (bOk) {
				EXIDCardResult result = IDCardManager.getInstance().getResult();
				// Type 1 is handled as a front result and type 2 as a back result; any other type
				// sends nothing back.
				if (result.type == 1) {
					idCardFrontScanSuccess(result);
				} else if (result.type == 2) {
					idCardBackScanSuccess(result);
				}
			} else {
				// On failure the engine is shut down and no result is sent to JavaScript.
				EngineManager.getInstance().finishEngine();
			}
		}

		@Override
		public void onCardDetected(boolean bOk) {
			if (bOk) {
				CardInfo cardInfo = RectCardRecoManager.getInstance().getmCardInfo();
				if (cardInfo != null) {
					// The reply has cardType, an items array with itemID, keyword and text for
					// each recognized field, and cardImg.
					JSONObject retJsonObject = new JSONObject();
					try {
						retJsonObject.put("cardType", cardInfo.cardType);
						JSONArray items = new JSONArray();
						for (int i = 0; i < cardInfo.itemArray.size(); i++) {
							JSONObject item = new JSONObject();
							item.put("itemID", cardInfo.itemArray.get(i).ItemID);
							item.put("keyword", cardInfo.itemArray.get(i).KeyWord);
							item.put("text", cardInfo.itemArray.get(i).OCRText);
							items.put(item);
						}
						retJsonObject.put("items", items);
						String cardImgBase64 = "";
						if (cardInfo.cardImg != null) {
							// compressFileFromBitmap recycles cardInfo.cardImg, so the manager's
							// bitmap is unusable after this.
							byte[] cardImgBytes = BitmapCompressor.compressFileFromBitmap(cardInfo.cardImg);
							cardImgBase64 = Base64.encodeToString(cardImgBytes, Base64.DEFAULT);
						} else {
							// Without an image, cardImg is sent as an empty string and a short
							// toast shows on the activity stored by execute.
							Toast.makeText(cordovaInterface.getActivity(), "图片为空", Toast.LENGTH_SHORT).show();
						}

						retJsonObject.put("cardImg", cardImgBase64);
						callbackContext.success(retJsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				EngineManager.getInstance().finishEngine();
			}
		}

		@Override
		public void onCameraDenied() {
		}
	};

	/**
	 * 识别开始
	 *
	 * @param bFront 是否识别身份证正面
	 */
	public void openDetecte(boolean bFront) {
		EngineManager.getInstance().initEngine(this.cordova.getActivity());
		// Front or back is fixed before recognize starts; the result type then chooses which
		// success handler runs.
		IDCardManager.getInstance().setFront(bFront);
		IDCardManager.getInstance().setShowLogo(false);
		IDCardManager.setPackageName(KwlCardRecoPlugin.packageName);
		IDCardManager.getInstance().recognize(dataIDCardCallBack, this.cordova.getActivity());
	}

	public void openScanBankCode() {
		// Hides the logo and passes the shared package name before starting the bank recognizer,
		// whose result arrives in dataBankCallBack.
		BankManager.getInstance().showLogo(false);
		BankManager.setPackageName(KwlCardRecoPlugin.packageName);
		BankManager.getInstance().recognize(dataBankCallBack, this.cordova.getActivity());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 身份证正面扫描成功
	 */
	private void idCardFrontScanSuccess(EXIDCardResult capture) {
		final JSONObject retJsonObject = new JSONObject();
		// A missing name is treated as a failed read, and JavaScript gets an empty object.
		if (capture.name == null) {
			Log.e("RecFrontResult", "false");
			callbackContext.success(retJsonObject);
		} else {
			// Both bitmaps are compressed and recycled on the callback thread before the pool task
			// starts, so the task only encodes finished byte arrays.
			final byte[] CardFaceBytes = BitmapCompressor.compressFileFromBitmap(capture.GetFaceBitmap());
			final byte[] CardFrontFullBytes = BitmapCompressor.compressFileFromBitmap(capture.stdCardIm);

			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						String CardFrontFullBase64 = Base64.encodeToString(CardFrontFullBytes, Base64.DEFAULT);
						String CardFaceDetectBase64 = Base64.encodeToString(CardFaceBytes, Base64.DEFAULT);
						retJsonObject.put("code", capture.cardnum);
						retJsonObject.put("name", capture.name);
						retJsonObject.put("gender", capture.sex);
						retJsonObject.put("nation", capture.nation);
						retJsonObject.put("address", capture.address);
						retJsonObject.put("frontFullImg", CardFrontFullBase64);
						retJsonObject.put("faceImg", CardFaceDetectBase64);
						callbackContext.success(retJsonObject);
						// The engine is finished only after the success reply has been sent.
						EngineManager.getInstance().finishEngine();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 身份证反面扫描成功
	 */
	private void idCardBackScanSuccess(EXIDCardResult capture) {
		final JSONObject retJsonObject = new JSONObject();
		// A missing validity date marks the back read as failed, and an empty object is returned.
		if (capture.validdate == null) {
			Log.e("RecBackResult", "false");
			callbackContext.success(retJsonObject);
		} else {
			final byte[] CardBackFullBytes = BitmapCompressor.compressFileFromBitmap(capture.stdCardIm);
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					String CardBackFullBase64 = Base64.encodeToString(CardBackFullBytes, Base64.DEFAULT);
					try {
						retJsonObject.put("issue", capture.office);
						retJsonObject.put("valid", capture.validdate);
						retJsonObject.put("backFullImg", CardBackFullBase64);
						callbackContext.success(retJsonObject);
						EngineManager.getInstance().finishEngine();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 银行卡识别监听
	 */
	private exocr.bankcard.DataCallBack dataBankCallBack = new exocr.bankcard.DataCallBack() {
		@Override
		public void onBankCardDetected(boolean bOk) {
			// A failed bank scan sends nothing back.
			if (bOk) {
				EXBankCardInfo exBankCardInfo = BankManager.getInstance().getCardInfo();
				bankScanSuccess(exBankCardInfo);
			}
		}

		@Override
		public void onCameraDenied() {

		}
	};

	/**
	 * 银行卡识别成功
	 */
	private void bankScanSuccess(final EXBankCardInfo exBankCardInfo) {
		// The card bitmap is compressed and recycled here; Base64 and JSON building run on the
		// thread pool.
		final byte[] BankCardByte = BitmapCompressor.compressFileFromBitmap(exBankCardInfo.bitmap);
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {

					String bankcardImgBase64 = Base64.encodeToString(BankCardByte, Base64.DEFAULT);

					// Reply keys are bankName, cardName, cardType, cardNum, validDate, and
					// cardNumImg holding the Base64 JPEG.
					object.put("bankName", exBankCardInfo.strBankName);
					object.put("cardName", exBankCardInfo.strCardName);
					object.put("cardType", exBankCardInfo.strCardType);
					object.put("cardNum", exBankCardInfo.strNumbers);
					object.put("validDate", exBankCardInfo.strValid);
					object.put("cardNumImg", bankcardImgBase64);

					callbackContext.success(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
