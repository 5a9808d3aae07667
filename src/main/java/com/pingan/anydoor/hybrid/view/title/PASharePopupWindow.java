/*
 * Builds a panel anchored to the top of the screen that holds two icon grids: one of share targets
 * and one of page operations (refresh, copy URL and a personal-info entry). The constructor
 * inflates the layout, fills the resource arrays, builds the operation grid and wires the item
 * clicks. finalShow later decides whether the share grid appears; it probes each channel's
 * registration and install state into ShareIconState objects and into the isEnabled list that the
 * share adapter reads. A ShareEntity must be set before any share click, because those paths
 * dereference it. Each share goes through the host's ShareHelper2 when it claims the channel, and
 * otherwise through a ShareToOther from ShareImplFactory.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.hyperion.core.hfbitmapfun.util.FailReason;
import com.garnonia.hyperion.core.hfbitmapfun.util.ImageCache;
import com.garnonia.hyperion.core.hfbitmapfun.util.ImageFetcher;
import com.garnonia.hyperion.core.hfbitmapfun.util.ImageLoadingListener;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.ShareImplFactory;
import com.garnonia.hyperion.core.hfshare.ShareToOther;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.module.share.ShareAppInfo;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ShareHelper2;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.hybrid.view.dialog.LoadingDialog;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.share.PAAnydoorShare;
import com.pingan.anydoor.module.share.ShareIdentityInfo;
import com.pingan.anydoor.module.share.ShareCallback;
import com.pingan.anydoor.module.share.ShareListener;
import com.pingan.anydoor.module.share.ShareTalkingDataSet;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PASharePopupWindow extends BasePopupWindow {
	/**
	 * One-based positions in the share grid, in the order of mShareResId; the click handler adds
	 * one to the adapter position before comparing against these.
	 */
	private static final int SHARE_ICON_WX = 1;
	private static final int SHARE_ICON_WX_CICLE = 2;
	private static final int SHARE_ICON_WEIBO = 3;
	private static final int SHARE_ICON_QQ = 4;
	private static final String TAG = PASharePopupWindow.class.getSimpleName();

	/**
	 * Duration in milliseconds, used for both the translate and the alpha part of every show and
	 * dismiss animation.
	 */
	private final int ANIM_TIME = 300;
	private PopWindowListener mPASharePopWindowListener;
	private View mShareView;
	private Activity mActivity;
	private TextView mShareTitleTxt;
	private TextView mShareWebDomainTxt;
	private GridView mWebShareGridView;
	private GridView mWebOperationGridView;
	private int[] mShareResId;
	private int[] mShareStringResId;
	private int[] mWebOperationResId;
	private int[] mWebOperationStringResId;
	/**
	 * Set by finalShow when the share icons were set up without error; initView reads it to decide
	 * whether the share section may be shown again.
	 */
	private boolean isSupportShare = false;
	/**
	 * Per-item enabled flags for the share grid, built by setShareIcons; it stays null until then,
	 * and initGridView reads it only for the share grid.
	 */
	private List<Boolean> isEnabled;
	/**
	 * True from show until the next dismiss, which uses it to choose between an animated slide-out
	 * and a direct close.
	 */
	private boolean isShow = false;

	/**
	 * Non-null only when the host registered a ShareListener; channels that
	 * ShareHelper2.isHostShare accepts are then shared through the host rather than through
	 * ShareToOther.
	 */
	private ShareHelper2 mShareThroughHost = null;

	/**
	 * Created lazily by setShareIcons and null until finalShow has run with share support, which
	 * is why every click path returns early on null.
	 */
	private ShareIconState mQQShareIconState = null;
	private ShareIconState mWXShareIconState = null;
	private ShareIconState mWBShareIconState = null;

	/**
	 * Combined with PluginManager to decide whether the third operation item (personal info) is
	 * kept in the operation grid.
	 */
	private boolean mPersonalInfoVisible = true;
	private boolean mShareIsVisible = true;
	private ShareEntity mShareEntity;

	/**
	 * posts an event once the dismiss animation has finished
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The event is posted from a new background thread. This branch of dismiss does not
			// close the window itself; the end of the slide-out is signalled only through this
			// event.
			new Thread(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(
							new BusEvent(92, null));
				}
			}).start();
		}
	};

	/**
	 * The context must be an Activity, since it is cast without a check. If the inflated root is
	 * null, no field is set and every later call finds null views.
	 */
	public PASharePopupWindow(Context context) {
		super(JarResources.inflate((Activity) context,R.layout.rym_share_popwindow, null));
		if (popRootView != null) {
			mActivity = (Activity) context;
			mWebShareGridView = (GridView) this
					.findViewById(R.id.rym_web_share_gridview);
			mWebOperationGridView = (GridView) this
					.findViewById(R.id.rym_web_operation_gridview);
			mShareTitleTxt = (TextView) this.findViewById(R.id.rym_share_title);
			mShareWebDomainTxt = (TextView) this.findViewById(R.id.rym_share_web_domain);
			mShareView = this.findViewById(R.id.rym_share_gridview_layout);

			// A tap on the root view outside the grids dismisses the panel.
			popRootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// initData must run before initShow, because initShow builds the operation grid from
			// the arrays that initData fills.
			this.initData();
			createShareThoughHost();
			this.initShow();
			mWebShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Position 0 becomes 1, matching SHARE_ICON_WX; position 3 becomes 4, matching
					// SHARE_ICON_QQ.
					int i = position + 1;
					HFLogger.d(TAG, "View " + i + " is clicked!");
					Resources res = JarResources.getResources();
					if (res != null && mPASharePopWindowListener != null
							&& mActivity != null) {
						// Both weixin items go through downloadBitmap, which may fetch a thumbnail
						// first and then call shareWX later from the handler; the dismiss below
						// runs without waiting for that.
						if (i == SHARE_ICON_WX) {
							downloadBitmap(i);
						} else if (i == SHARE_ICON_WX_CICLE) {
							downloadBitmap(i);
						} else if (i == SHARE_ICON_WEIBO) {
							// Clears thumbnail bytes left over from an earlier weixin share;
							// onShareSinaWeibo sees the null and substitutes its bundled icon as
							// the bitmap.
							mShareEntity.mThumbImageData = null;
							mPASharePopWindowListener
									.trackEvent(
											res.getString(R.string.rym_talkingdata_title_weibo),
											res.getString(R.string.rym_talkingdata_title_weibo_str));
							if (mWBShareIconState == null) {
								return;
							}
							// Enabled means both registered and installed. Otherwise a toast names
							// the missing part, registration being checked first, and the return
							// skips the dismiss so the panel stays open.
							if (mWBShareIconState.mIsEnabled) {
								onShareSinaWeibo();
							} else {
								if (!mWBShareIconState.mIsShareRegistered) {
									Toast.makeText(
											mActivity,
											res.getString(R.string.weibo_share_no_support),
											Toast.LENGTH_SHORT).show();
									return;
								} else if (!mWBShareIconState.mIsAppInstalled) {
									Toast.makeText(
											mActivity,
											res.getString(R.string.weibo_share_no_app),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						} else if (i == SHARE_ICON_QQ) {
							mShareEntity.mThumbImageData = null;
							mPASharePopWindowListener
									.trackEvent(
											res.getString(R.string.rym_talkingdata_title_QQ),
											res.getString(R.string.rym_talkingdata_title_QQ_str));
							if (mQQShareIconState == null) {
								return;
							}
							if (mQQShareIconState.mIsEnabled) {
								onShareQQUser();
							} else {
								if (!mQQShareIconState.mIsShareRegistered) {
									Toast.makeText(
											mActivity,
											res.getString(R.string.qq_share_no_support),
											Toast.LENGTH_SHORT).show();
									return;
								} else if (!mQQShareIconState.mIsAppInstalled) {
									Toast.makeText(
											mActivity,
											res.getString(R.string.qq_share_no_app),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// Reached after a share was started, after either weixin item, or for a
						// position outside one to four.
						dismiss();
					}
				}
			});

			mWebOperationGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							if (JarResources.getResources() == null
									|| mPASharePopWindowListener == null) {
								return;
							}

							// Positions follow the order of mWebOperationResId: 0 refresh, 1 copy
							// URL, 2 personal info, which exists only while the third item is in
							// the grid.
							if (position == 0) {
								mPASharePopWindowListener
										.trackEvent(
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_refresh),
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_refresh_str));
								mPASharePopWindowListener.onRefresh();
							} else if (position == 1) {
								mPASharePopWindowListener
										.trackEvent(
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_copyurl),
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_copyurl_str));
								onShareCopy();
							} else if (position == 2) {
								mPASharePopWindowListener
										.trackEvent(
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_my),
												JarResources.getResources().getString(
														R.string.rym_talkingdata_title_my_str));
								mPASharePopWindowListener.onMyInfo();
							}
							// Every operation click dismisses the panel, including positions that
							// matched no branch.
							dismiss();
						}
					});
		}
	}

	/**
	 * Without an explicit Looper, the handler runs on the thread that constructs the popup. A
	 * message with what 1 carries the loaded bitmap, which is scaled to 150 by 150 and stored as
	 * PNG bytes on the entity. Any other what, as sent by sendErrorMsg, skips that step. Both
	 * cases hide the loading dialog and then share with the type carried in arg1.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int type = msg.arg1;
			if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				int width = 150;
				int height = 150;
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				mShareEntity.mThumbImageData = bmpToByteArray(bitmap, true);
			}
			loadingDialog.hide();
			shareWX(type);
			return false;

		}
	});
	/**
	 * A new dialog is created on each downloadBitmap call that has an image URL; clear drops the
	 * reference.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Compresses to PNG, for which the quality argument has no effect. The bitmap is recycled only
	 * after compress has written its bytes into the stream, so the returned array stays valid.
	 */
	private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			HFLogger.e("PASharePopupWindow", e.toString());
		}
		return result;
	}

	/**
	 * Leaves mShareThroughHost null when there is no identity info or no listener, so every share
	 * then goes through getShareImpl.
	 */
	private void createShareThoughHost() {
		ShareIdentityInfo identityInfo = PAAnydoorShare.getInstance()
				.getShareInfo();

		if (identityInfo == null) {
			HFLogger.e(TAG, "This app do not support share!");
		} else {
			ShareListener shareListener = identityInfo.getShareListener();
			if (shareListener != null) {
				mShareThroughHost = new ShareHelper2(shareListener);
			}
		}
	}

	/**
	 * Returns the platform's default trust manager, backed by the system's trusted CAs.
	 */
	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store; the loop
			// returns the first X509TrustManager it offers.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Algorithm or init failures are rethrown wrapped as CertificateException, so callers
			// of the trust checks need to handle only that one type.
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	@SuppressWarnings("deprecation")
	private void downloadBitmap(final int i) {
		// With no image URL (null or empty) the weixin share runs at once, with no thumbnail and
		// no loading dialog.
		if (TextUtils.isEmpty(mShareEntity.mImgUrl)) {
			shareWX(i);
		} else {
			loadingDialog = new LoadingDialog(mActivity, "加载中...", false);
			loadingDialog.show();
			ScreenScale.getInstance();
			// certificates are checked against the system's trusted CAs
			X509TrustManager trustManager = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					// Each check asks getDefaultTrustManager for a fresh delegate, so a failure to
					// obtain it surfaces as the CertificateException of that check.
					getDefaultTrustManager().checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					getDefaultTrustManager().checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					try {
						// getAcceptedIssuers cannot throw a checked exception, so a failure to
						// obtain the default manager yields an empty issuer list instead.
						return getDefaultTrustManager().getAcceptedIssuers();
					} catch (CertificateException e) {
						return new X509Certificate[0];
					}
				}
			};
			ImageFetcher mImageLoader = new ImageFetcher(mActivity, 152, trustManager);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity,
					"images");
			// The cache named images gets a quarter of the available memory cache budget.
			cacheParams.setMemCacheSizePercent(0.25f);
			mImageLoader.addImageCache(cacheParams);
			mImageLoader.setImageFadeIn(false);
			mImageLoader.loadImage(mShareEntity.mImgUrl,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
													FailReason failReason) {
							// Failure and cancellation both end in sendErrorMsg, so the dialog is
							// hidden and the share still runs without a fresh thumbnail.
							sendErrorMsg(i);
						}

						@Override
						public void onLoadingComplete(String imageUri,
													  Bitmap loadedImage) {
							// The loaded bitmap and the chosen weixin item are handed to the
							// handler in one message, so scaling and sharing run on the handler's
							// thread.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = loadedImage;
							msg.arg1 = i;
							handler.sendMessage(msg);
						}

						@Override
						public void onLoadingCancelled(String imageUri) {
							sendErrorMsg(i);
						}

						// This stream variant sends no message, so the dialog and the share wait
						// on one of the other callbacks.
						@Override
						public void onLoadingCompleteWithStream(String imageUri,
																Bitmap loadedImage, FileInputStream fis) {

						}

					});
		}
	}

	// 初始化宫格和标题数据
	private void initData() {
		// The two share arrays are parallel, and their order defines the one-based SHARE_ICON
		// constants.
		mShareResId = new int[] { R.drawable.rym_share_wx_selector,
				R.drawable.rym_share_wx_friend_selector,
				R.drawable.rym_share_wbo_selector,
				R.drawable.rym_share_qq_selector };

		mShareStringResId = new int[] { R.string.rym_share_wx,
				R.string.rym_share_wx_friend, R.string.rym_share_wbo,
				R.string.rym_share_qq };

		// initData runs only from the constructor, while mPersonalInfoVisible still holds its
		// initial true, so both operation arrays get three entries here. Trimming the
		// personal-info item happens later, in initGridView.
		if ((PluginManager.getInstance() != null && PluginManager
				.getInstance().hasPersonalCenterPlugin()) || mPersonalInfoVisible) {
			mWebOperationResId = new int[] {
					R.drawable.rym_share_refresh_selector,
					R.drawable.rym_share_copy_selector,
					R.drawable.rym_share_my_selector };
			mWebOperationStringResId = new int[] { R.string.rym_web_refresh,
					R.string.rym_web_copy, R.string.rym_web_my };
		} else {
			mWebOperationResId = new int[] {
					R.drawable.rym_share_refresh_selector,
					R.drawable.rym_share_copy_selector };
			mWebOperationStringResId = new int[] { R.string.rym_web_refresh,
					R.string.rym_web_copy };
		}
	}

	/**
	 * Builds one map per icon, keyed icon, name and enable, for PAShareAdapter. num_gridview 1
	 * marks the share grid, whose items take their flags from isEnabled; any other value marks the
	 * operation grid, whose items are always enabled.
	 */
	private void initGridView(GridView view, int[] imgid, int[] stringid,
			int num_gridview) {
		view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		int gridview_size = imgid.length;
		int item_width = (int) JarResources.getResources().getDimension(
				R.dimen.rym_share_img_width);
		HFLogger.d(TAG, "item width = " + item_width);

		int i = 0;
		while (i < gridview_size) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", imgid[i]);
			map.put("name", stringid[i]);
			if (num_gridview == 1) {
				map.put("enable", isEnabled.get(i));
			} else {
				map.put("enable", true);
				// At index 2 of the operation grid the loop stops, dropping the personal-info
				// item, when a PluginManager exists without the personal-center plugin, or when
				// mPersonalInfoVisible is false. With no PluginManager, only mPersonalInfoVisible
				// decides.
				if (i == 2) {
					if ((PluginManager.getInstance() != null
							&& !PluginManager.getInstance()
									.hasPersonalCenterPlugin())
							|| !mPersonalInfoVisible) {
						break;
					}
				}
			}
			data_list.add(map);
			i++;
		}
		int padding = (int) JarResources.getResources().getDimension(
				R.dimen.comm_padding_size_3);
		// The cast requires the GridView's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		// The width counts imgid.length, not the items added. For an item width of 60, a padding
		// of 10 and three icons it is 60*3 + 20 + 30 = 230.
		params.width = item_width * gridview_size + (padding * 2)
				+ (padding * gridview_size); // 设置GridView宽度
		view.setLayoutParams(params);
		view.setColumnWidth(item_width); // 设置列表项宽度
		view.setHorizontalSpacing(padding); // 设置列表项水平间距
		view.setStretchMode(GridView.NO_STRETCH);
		// The column count also comes from imgid.length, so all columns are laid out on a single
		// row.
		view.setNumColumns(gridview_size); // 设置列数量=列表集合数
		PAShareAdapter adapter = new PAShareAdapter(mActivity, data_list,
				num_gridview);
		view.setAdapter(adapter);
	}

	/**
	 * Only the operation grid is built at construction; the share grid waits for finalShow,
	 * because it needs the icon states.
	 */
	private void initShow() {
		initGridView(mWebOperationGridView, mWebOperationResId,
				mWebOperationStringResId, 2);
	}

	/**
	 * A host-claimed channel asks the host; otherwise a ShareToOther is created only for this
	 * probe and destroyed right after. The result is false when neither path gives an answer.
	 */
	private boolean isAppInstalled(String channel, int type) {
		boolean isAppInstalled = false;
		if (mShareThroughHost != null && ShareHelper2.isHostShare(channel)) {
			isAppInstalled = mShareThroughHost.isAppInstalled2(mActivity,
					channel);
		} else {
			ShareToOther shareImpl = getShareImpl(channel, type);
			if (shareImpl != null) {
				isAppInstalled = shareImpl.isSupportAppShare();
				shareImpl.destroy();
			}
		}
		return isAppInstalled;
	}

	/**
	 * A null entity, a null URL and an empty URL are all treated as having nothing to copy.
	 */
	private boolean isShareEntityUrlEmpty() {
		return mShareEntity == null || mShareEntity.mUrl == null
				|| mShareEntity.mUrl.equals("");
	}

	/**
	 * A channel counts as registered exactly when the identity info holds a ShareAppInfo for it.
	 */
	private boolean isShareRegistered(String channel) {
		boolean isRegistered = false;
		HFLogger.d(TAG, "Check whether " + channel + " is registered.");
		ShareIdentityInfo identityInfo = PAAnydoorShare.getInstance()
				.getShareInfo();
		if (identityInfo == null) {
			HFLogger.e(TAG, "ShareIdentityInfo is null");
		} else {
			ShareAppInfo dataTracker = identityInfo.getInfo(channel);
			if (dataTracker != null) {
				isRegistered = true;
			}
		}
		return isRegistered;
	}

	/**
	 * The copy request is reported whether the copy succeeded or not, but only when resources are
	 * available.
	 */
	private void onShareCopy() {
		Resources res = JarResources.getResources();
		if (res != null) {
			if (isShareEntityUrlEmpty()) {
				Toast.makeText(mActivity,
						res.getString(R.string.share_copy_no_url),
						Toast.LENGTH_SHORT).show();
				HFLogger.e(TAG, "There is no data to share!");
			} else {
				ClipboardManager clipboardManager = (ClipboardManager) mActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				HFLogger.d(TAG, "API version = " + Build.VERSION.SDK_INT);
				// Uses the older android.text.ClipboardManager, whose setText accepts the URL
				// directly.
				clipboardManager.setText(mShareEntity.mUrl);
				Toast.makeText(mActivity,
						res.getString(R.string.share_copy_success),
						Toast.LENGTH_SHORT).show();
			}
			ShareTalkingDataSet.getInstance().sendCopyReq2();
		}
	}

	/**
	 * The int passed is the share type, used alike by the host and by the factory: 1 weixin
	 * friend, 2 weixin circle, 3 QQ user, 4 QQ zone, 6 weibo. Both QQ types use the
	 * share_channel_qq registration. The share request is recorded only on the ShareToOther path.
	 */
	private void onShareQQUser() {
		if (mShareThroughHost != null
				&& ShareHelper2.isHostShare("share_channel_qq")) {
			mShareThroughHost.share(mActivity, mShareEntity, 3,
					new ShareCallback());
		} else {
			ShareToOther shareImpl = getShareImpl(
					"share_channel_qq", 3);
			if (shareImpl != null) {
				shareImpl.shareContent(mShareEntity);
				shareImpl.destroy();
				ShareTalkingDataSet.getInstance().sendShareReq2(
						"QQ_USER");
			}
		}
	}

	private void onShareQQzone() {
		if (mShareThroughHost != null
				&& ShareHelper2.isHostShare("share_channel_qq")) {
			mShareThroughHost.share(mActivity, mShareEntity, 4,
					new ShareCallback());
		} else {
			ShareToOther shareImpl = getShareImpl(
					"share_channel_qq", 4);
			if (shareImpl != null) {
				shareImpl.shareContent(mShareEntity);
				shareImpl.destroy();
				ShareTalkingDataSet.getInstance().sendShareReq2(
						"QQ_ZONE");
			}
		}
	}

	/**
	 * With no thumbnail bytes, the bundled weibo icon is converted into the entity's bitmap. That
	 * conversion yields null for any drawable that is neither a bitmap nor a nine-patch.
	 */
	private void onShareSinaWeibo() {
		if (mShareEntity.mThumbImageData == null) {
			Drawable wboDrawable = JarResources.getResources().getDrawable(
					R.drawable.rym_share_wbo);
			mShareEntity.mBitmap = drawable2Bitmap(wboDrawable);
		}

		if (mShareThroughHost != null
				&& ShareHelper2
						.isHostShare("share_channel_sina_weibo")) {
			mShareThroughHost.share(mActivity, mShareEntity, 6,
					new ShareCallback());
		} else {
			ShareToOther shareImpl = getShareImpl(
					"share_channel_sina_weibo", 6);
			if (shareImpl != null) {
				shareImpl.shareContent(mShareEntity);
				shareImpl.destroy();
				ShareTalkingDataSet.getInstance().sendShareReq2(
						"WEIBO");
			}
		}
	}

	private void onShareWeixinCircle() {
		if (mShareThroughHost != null
				&& ShareHelper2.isHostShare("share_channel_weixin")) {
			mShareThroughHost.share(mActivity, mShareEntity, 2,
					new ShareCallback());
		} else {
			ShareToOther shareImpl = getShareImpl(
					"share_channel_weixin", 2);
			if (shareImpl != null) {
				shareImpl.shareContent(mShareEntity);
				shareImpl.destroy();
				ShareTalkingDataSet.getInstance().sendShareReq2(
						"WX_CIRCLE");
			}
		}
	}

	private void onShareWeixinFriend() {
		if (mShareThroughHost != null
				&& ShareHelper2.isHostShare("share_channel_weixin")) {
			mShareThroughHost.share(mActivity, mShareEntity, 1,
					new ShareCallback());
		} else {
			ShareToOther shareImpl = getShareImpl(
					"share_channel_weixin", 1);
			if (shareImpl != null) {
				shareImpl.shareContent(mShareEntity);
				shareImpl.destroy();
				ShareTalkingDataSet.getInstance().sendShareReq2(
						"WX_USER");
			}
		}
	}

	/**
	 * what 2 only has to differ from 1: the handler then skips the bitmap step and still shares.
	 */
	private void sendErrorMsg(int i) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = i;
		handler.sendMessage(msg);
	}

	/**
	 * The three states are created once and reused; later calls refresh the install state only of
	 * registered channels, so unregistered ones stay disabled. isEnabled holds five flags: weixin
	 * twice, since friend and circle share one state, then weibo, QQ and a trailing true. The
	 * share grid reads the first four, one per icon. finalShow catches the declared
	 * NoClassDefFoundError and hides the share section.
	 */
	private void setShareIcons() throws NoClassDefFoundError {
		if (JarResources.getResources() == null) {
			return;
		}
		if (mWXShareIconState == null) {
			mWXShareIconState = new ShareIconState(isShareRegistered("share_channel_weixin"));
			mQQShareIconState = new ShareIconState(isShareRegistered("share_channel_qq"));
			mWBShareIconState = new ShareIconState(isShareRegistered("share_channel_sina_weibo"));
		}
		if (mWXShareIconState.mIsShareRegistered) {
			mWXShareIconState.updateInstallState(isAppInstalled(
					"share_channel_weixin",
					1));
		}
		if (mQQShareIconState.mIsShareRegistered) {
			mQQShareIconState.updateInstallState(isAppInstalled(
					"share_channel_qq",
					3));
		}
		if (mWBShareIconState.mIsShareRegistered) {
			mWBShareIconState.updateInstallState(isAppInstalled(
					"share_channel_sina_weibo",
					6));
		}
		isEnabled = new ArrayList<Boolean>();
		isEnabled.add(mWXShareIconState.mIsEnabled);
		isEnabled.add(mWXShareIconState.mIsEnabled);
		isEnabled.add(mWBShareIconState.mIsEnabled);
		isEnabled.add(mQQShareIconState.mIsEnabled);
		isEnabled.add(true);
	}

	private void setWebDomainTxt() {
		// The domain comes from getName, so the entity must already be set; an unparsable URL
		// leaves an empty domain in the text.
		mShareWebDomainTxt.setText("网页由 " + getName() + " 提供");
	}

	/**
	 * Repeats the state checks of the click handler, because it may run later from the handler
	 * after the image download has finished.
	 */
	private void shareWX(int type) {
		Resources res = JarResources.getResources();
		if (res != null && mPASharePopWindowListener != null
				&& mActivity != null) {
			if (type == SHARE_ICON_WX) {
				mPASharePopWindowListener
						.trackEvent(res
								.getString(R.string.rym_talkingdata_title_wechat),
								res.getString(R.string.rym_talkingdata_title_wechat_str));
				if (mWXShareIconState == null) {
					return;
				}
				if (mWXShareIconState.mIsEnabled) {
					onShareWeixinFriend();
				} else {
					if (!mWXShareIconState.mIsShareRegistered) {
						Toast.makeText(mActivity,
								res.getString(R.string.wx_share_no_support),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (!mWXShareIconState.mIsAppInstalled) {
						Toast.makeText(mActivity,
								res.getString(R.string.wx_share_no_app),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else if (type == SHARE_ICON_WX_CICLE) {
				mPASharePopWindowListener
						.trackEvent(
								res.getString(R.string.rym_talkingdata_title_moments),
								res.getString(R.string.rym_talkingdata_title_moments_str));
				if (mWXShareIconState == null) {
					return;
				}
				if (mWXShareIconState.mIsEnabled) {
					onShareWeixinCircle();
				} else {
					if (!mWXShareIconState.mIsShareRegistered) {
						Toast.makeText(mActivity,
								res.getString(R.string.wx_share_no_support),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (!mWXShareIconState.mIsAppInstalled) {
						Toast.makeText(mActivity,
								res.getString(R.string.wx_share_no_app),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}
	}

	/**
	 * Assumes that rym_back_menu is an ImageView; it releases that view's drawable and the loading
	 * dialog reference.
	 */
	public void clear(){
		((ImageView) findViewById(R.id.rym_back_menu)).setImageDrawable(null);
		loadingDialog = null;
	}

	@Override
	public void dismiss() {
		// A panel that is not marked as shown closes directly; otherwise the flag is cleared
		// first, so a second dismiss during the slide-out closes the window at once.
		if (!isShow) {
			super.dismiss();
		} else {
			isShow = false;
			// An UNSPECIFIED measure gives the panel's natural height; a panel 300 px tall slides
			// from 0 to -300 while fading from 1 to 0.
			mShareView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			int Height = mShareView.getMeasuredHeight();
			AnimationSet animationSet = getAnimation(0, -Height, 1.0f, 0.0f);
			mShareView.startAnimation(animationSet);
			// The listener is attached after startAnimation but before any frame has run, so
			// onAnimationEnd still fires.
			animationSet.setAnimationListener(animationListener);
		}
	}

	/**
	 * A BitmapDrawable returns its own backing bitmap. A nine-patch is drawn at its intrinsic size
	 * into a new bitmap, ARGB_8888 unless it is opaque, in which case RGB_565. Any other drawable
	 * yields null.
	 */
	Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Hides the share section when there is no share info, when it is empty, or when sharing was
	 * turned off. Otherwise it builds the icon states and the share grid. The operation grid is
	 * rebuilt in every case, picking up the current personal-info setting.
	 */
	public void finalShow() {
		ShareIdentityInfo identityInfo = PAAnydoorShare.getInstance()
				.getShareInfo();
		if (identityInfo == null || identityInfo.isEmpty()|| !mShareIsVisible) {
			this.findViewById(R.id.rym_web_share_layout).setVisibility(
					View.GONE);
		} else {
			try {
				setShareIcons();
				isSupportShare = true;
				initGridView(mWebShareGridView, mShareResId, mShareStringResId,
						1);
			} catch (NoClassDefFoundError e) {
				isSupportShare = false;
				this.findViewById(R.id.rym_web_share_layout).setVisibility(
						View.GONE);
			}
		}
		initGridView(mWebOperationGridView, mWebOperationResId,
				mWebOperationStringResId, 2);
	}

	/**
	 * The share section is shown only when isBack is true, finalShow marked sharing as supported,
	 * the share info is present and not empty, and sharing is visible.
	 */
	public void initView(boolean isBack) {
		ShareIdentityInfo identityInfo = PAAnydoorShare.getInstance()
				.getShareInfo();
		if (isBack && isSupportShare && identityInfo != null
				&& !identityInfo.isEmpty() && mShareIsVisible) {
			findViewById(R.id.rym_web_share_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rym_web_share_layout).setVisibility(View.GONE);
		}
	}

	public void setPASharePopWindowListener(
			PopWindowListener listener) {
		mPASharePopWindowListener = listener;
	}

	/**
	 * Rebuilds the operation grid at once, so the personal-info item appears or disappears without
	 * waiting for finalShow.
	 */
	public void setPersonalInfoVisibility(boolean visibility) {
		mPersonalInfoVisible = visibility;
		initGridView(mWebOperationGridView, mWebOperationResId,
				mWebOperationStringResId, 2);
	}

	public void setPopTitle(String title, RelativeLayout.LayoutParams param, int textGravity) {
		mShareTitleTxt.setText(title);
		mShareTitleTxt.setLayoutParams(param);
		mShareTitleTxt.setGravity(textGravity);
		setWebDomainTxt();
	}

	public void setShareEntity(ShareEntity shareEntity) {
		mShareEntity = shareEntity;
		// Mutates the caller's entity: after this call mMsgType is always 4, whatever it held
		// before.
		mShareEntity.mMsgType = 4;
	}

	/**
	 * 设置分享按钮的显示状态
	 * 
	 * @param visibility
	 *            true : 按钮显示; false:按钮不显示。
	 */
	public void setShareVisibility(boolean visibility) {
		mShareIsVisible = visibility;
		if (mShareIsVisible) {
			this.findViewById(R.id.rym_web_share_layout).setVisibility(
					View.VISIBLE);
		} else {
			this.findViewById(R.id.rym_web_share_layout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 设置弹出框标题（分享面板的标题）的背景色
	 */
	public void setTitleBGColor(int color) {
		this.findViewById(R.id.rym_share_title_container)
				.setBackgroundColor(color);
	}

	/**
	 * 设置弹出框标题（分享面板的标题）的文字颜色
	 */
	public void setTitleTextColor(int color) {
		mShareTitleTxt.setTextColor(color);
	}

	public void show(View TopView) {
		// isShow is set first, so the next dismiss animates. The panel slides in from minus its
		// height to 0 while fading from 0 to 1.
		isShow = true;
		showAtLocation(TopView, Gravity.TOP, 0, 0);
		mShareView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int Height = mShareView.getMeasuredHeight();
		AnimationSet animationSet = getAnimation(-Height, 0, 0.0f, 1.0f);
		mShareView.startAnimation(animationSet);
	}

	/**
	 * Alpha and translate both run for ANIM_TIME with a shared interpolator. Fill-after keeps the
	 * end state, so a dismissed panel stays off-screen and transparent once its animation ends.
	 */
	private AnimationSet getAnimation(float startY, float endY, float startA,
			float endA) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0, startY, endY);
		translateAnimation.setDuration(ANIM_TIME);
		AlphaAnimation alphaAnimation = new AlphaAnimation(startA, endA);
		alphaAnimation.setDuration(ANIM_TIME);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setFillEnabled(true);
		return animationSet;
	}

	/**
	 * Returns the URL authority, which includes user info and port when present, as in host:8080.
	 * A malformed or null URL gives an empty string; a null entity throws.
	 */
	private String getName(){
		String result = "";
		try {
			URL url = new URL(mShareEntity.mUrl);
			result = url.getAuthority();
		} catch (MalformedURLException e) {
			HFLogger.e("PASharePopupWindow", e.toString());
		}
		return result;
	}

	/**
	 * Per-channel flags: enabled is true only while the channel is both registered and installed.
	 */
	static final class ShareIconState {
		boolean mIsAppInstalled;
		boolean mIsEnabled;
		boolean mIsShareRegistered;

		private boolean mNeedUpdateView;

		ShareIconState(boolean isShareRegistered) {
			mIsShareRegistered = isShareRegistered;
			mIsAppInstalled = false;
			mIsEnabled = false;
			mNeedUpdateView = true;
		}

		@Override
		public String toString() {
			return "Enabled = " + mIsEnabled + ", mIsShareRegistered = "
					+ mIsShareRegistered + ", mIsAppInstalled = "
					+ mIsAppInstalled + ", mNeedUpdateView = "
					+ mNeedUpdateView;
		}

		/**
		 * Registered true and installed false gives disabled; a later call with installed true
		 * gives enabled and marks the view as needing an update.
		 */
		final void updateInstallState(boolean isAppInstalled) {
			if (isAppInstalled != mIsAppInstalled) {
				mNeedUpdateView = true;
			}
			mIsAppInstalled = isAppInstalled;
			mIsEnabled = mIsShareRegistered && mIsAppInstalled;
		}
	}

	/**
	 * Every grid click requires this listener: without it, the handlers return before tracking or
	 * acting.
	 */
	public interface PopWindowListener{

		void onRefresh();

		void onMyInfo();

		void trackEvent(String category, String action);

	}

	/**
	 * Returns null when there is no identity info or the channel has no ShareAppInfo. A non-null
	 * result is created anew on each call, and each caller here destroys it after use.
	 */
	private ShareToOther getShareImpl(String channel, int type) {
		ShareToOther shareToOther = null;
		ShareIdentityInfo identityInfo = PAAnydoorShare.getInstance()
				.getShareInfo();

		if (identityInfo == null) {
			HFLogger.e(TAG, "This app do not support share!");
		} else {
			ShareAppInfo dataTracker = identityInfo.getInfo(channel);
			if (dataTracker == null) {
				HFLogger.e(TAG, "No support " + channel);
			} else {
				HFLogger.d(TAG, "appId = " + dataTracker.mAppId
						+ ", shareType = " + dataTracker);
				shareToOther = ShareImplFactory.getShareImpl(mActivity,
						dataTracker.mAppId, type);
			}
		}
		return shareToOther;
	}

	public void updateShareEntity(Bundle bundle) {
		HFLogger.d(TAG, "updateShareEntity()");
		// Replaces the entity with one built from the Bundle; unlike setShareEntity, it leaves
		// mMsgType as that constructor sets it.
		mShareEntity = new ShareEntity(bundle);
	}

}
