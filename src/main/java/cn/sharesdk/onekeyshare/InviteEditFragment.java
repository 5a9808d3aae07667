/*
 * Lets the user edit an invite's text before it goes to one platform. onCreate takes the Share and
 * platform name from the arguments, and onCreateView loads the length limit, fills the editor,
 * counter, title and thumbnail, then registers listeners. The thumbnail comes from a local file,
 * or else is downloaded on a background thread and posted to the main thread. The title's right
 * button copies the edited text into the Share and passes it to the host InviteEditActivity.
 */
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.customize.Share;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;

import extra.view.TitleView;

import java.io.File;
import java.io.Serializable;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class InviteEditFragment extends GarriraBaseFragmentV2 implements TextWatcher {

    private Share share;
    private TitleView titleView;
    private ImageView ivImage;
    private TextView tvTextLimit;
    private EditText etContent;
    private boolean shareImage;
    private Bitmap image;
    private String platName;
    int max_length = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate, so share and platName are set before any later
		// lifecycle step; initViews relies on share being present.
		Bundle bundle = getArguments();
		if(bundle != null){
			Serializable oShare = bundle.getSerializable(InviteEditActivity.LAST_PAGE_SHARE_DATA);
			platName = bundle.getString(InviteEditActivity.PLATFORM_NAME);
			if(oShare != null && oShare instanceof Share){
				share = (Share)oShare;
			}
	  	}
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.editpage_layout, null);
    	initVariables();
		initViews(view);
		registerEvents();
		return view;
	}
    
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the full current length, e.g. 25 characters against a limit of 140 reads "25/140".
		tvTextLimit.setText(s.length() + "/" + max_length);

	}

	@Override
	public void afterTextChanged(Editable s) {
	}
    
	
	public static InviteEditFragment newInstance(Bundle bundle) {
        InviteEditFragment f = new InviteEditFragment();
        f.setArguments(bundle);
        return f;
    }

	private void initVariables(){
		// Must run before initViews, which uses max_length to clamp the cursor and to fill the
		// counter.
		max_length = GlobalApp.getApp().getResources().getInteger(R.integer.et_share_max_length);
	}
	
	private void initViews(View view){
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		tvTextLimit = (TextView) view.findViewById(R.id.tvTextLimit);
		etContent = (EditText) view.findViewById(R.id.etContent);		
		int selection = 0;
		if (StringUtils.isEmpty(share.text)) {
			share.text = "";
		} else {
			selection = share.text.length();
		}
		// The cursor is clamped to the limit: a 150-character text with a limit of 140 puts the
		// cursor at 140 and the counter at "140/140", until the first edit makes onTextChanged
		// show the real length.
		if(selection>max_length){
			selection = max_length;
		}
		etContent.setText(share.text);
		etContent.setSelection(selection);
		tvTextLimit.setText(selection + "/" + max_length);
		//初始化titleView
		titleView = (TitleView) view.findViewById(R.id.titleViewShare);
		setTitle(titleView);
	    titleView.setLeftVisible(true);
	    titleView.setRightText("发送");
	    showThumb();
	}
	
	private void registerEvents(){
		etContent.addTextChangedListener(this);
		titleView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before sending so it is not left open while the share
				// runs.
				InputMethodUtil.hideSoftInputToken(etContent.getWindowToken());
				share();
			}
		});
	}

	private void setTitle(TitleView titleView){
		// Only these six platform names set a title; any other name leaves the layout's own title.
		if(Email.NAME.equals(platName)){
			titleView.setTitle("邮件邀请");
		}else if(SinaWeibo.NAME.equals(platName)){
			titleView.setTitle("新浪微博邀请");
		}else if(QZone.NAME.equals(platName)){
			titleView.setTitle("QQ空间邀请");
		}else if(QQ.NAME.equals(platName)){
			titleView.setTitle("QQ好友邀请");
		}else if(Wechat.NAME.equals(platName)){
			titleView.setTitle("微信好友邀请");
		}else if(WechatMoments.NAME.equals(platName)){
			titleView.setTitle("微信朋友圈邀请");
		}
	}
    private void showThumb() {
		shareImage = false;
		// A local file takes precedence; imageUrl is tried only when imagePath is empty or the
		// file does not exist.
		if (StringUtils.isNotEmpty(share.imagePath) && new File(share.imagePath).exists()) {
			try {
				shareImage = true;
				image = BitmapFactory.decodeFile(share.imagePath);
			} catch (Throwable t) {
				// If decoding the file throws, a garbage collection is requested and the path is
				// loaded once more through BitmapDownloadUtil; a second failure leaves no
				// thumbnail.
				System.gc();
				try {
					image = BitmapDownloadUtil.getBitmap(share.imagePath, false);
				} catch (Throwable t1) {
					t1.printStackTrace();
					shareImage = false;
				}
			}
			if (shareImage) {
				ivImage.setImageBitmap(image);
			}
		} else if (StringUtils.isNotEmpty(share.imageUrl)) {
			// The download runs off the main thread, and shareImage and image are written from
			// this thread.
			Thread thread = new Thread() {
				public void run() {
					String url = String.valueOf(share.imageUrl);
					try {
						shareImage = true;
						image = BitmapDownloadUtil.getBitmap(url, true);
					} catch (Throwable t) {
						t.printStackTrace();
						shareImage = false;
						image = null;
					}
					if (shareImage) {
						// Views may only be touched on the main thread, so the bitmap is handed to
						// a Handler on the main looper; the message code 1 is never read.
						Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
							public boolean handleMessage(Message msg) {
								ivImage.setImageBitmap(image);
								return false;
							}
						});
						handler.sendEmptyMessage(1);
					}
				}
			};
			thread.start();
		}
	}
    
    private void share() {
		// The edited text replaces the original before sending, so the activity shares what the
		// user typed.
		share.text = etContent.getText().toString();
		FragmentActivity activity = getActivity();
		// If the fragment is detached or hosted by another activity, pressing send does nothing.
		if (activity != null && activity instanceof InviteEditActivity) {
			((InviteEditActivity) activity).invite(share);
		}
	}
}
