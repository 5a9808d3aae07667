/*
 * Hosts the invite editor: on creation it opens InviteEditFragment with the intent's extras, and
 * that fragment's send button calls invite. invite keeps the Share, shows a loading indicator and
 * hands the Share to ShareUtil. The platform's result later arrives in handleMessage, which hides
 * the indicator, sends again after authorization and shows a toast with the outcome.
 */
package cn.sharesdk.onekeyshare;

import android.os.Bundle;
import android.os.Message;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareBaseActivity;
import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

public class InviteEditActivity extends ShareBaseActivity {
	
	public static final String LAST_PAGE_SHARE_DATA = "LAST_PAGE_SHARE_DATA";
	public static final String PLATFORM_NAME = "PLATFORM_NAME";
	private Share share;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShare = false;
		// The fragment reads its Share and platform name from these extras, so nothing is opened
		// when there are none.
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getSupportFragmentManager()!=null){
			JumpRouter.from(this).withExtras(getIntent().getExtras()).open(InviteEditFragment.class);
		}
	}
	
	public void invite(Share mshare) {
		share = mshare;
		// Called directly with null so the loading indicator is already showing when the share
		// request starts.
		onStartShare(null);
		
		ShareUtil.getInstance().share(share, this);
	}	
	
	@Override
	public void onStartShare(Platform platform) {
		LoadingHelper.getInstance().show(this);
	}

	@Override
    public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_ACTION_CCALLBACK: {
			int action = msg.arg2;
			final Platform platform = (Platform) msg.obj;
			// Wechat callbacks return here before the indicator is dismissed, so for that platform
			// it stays visible.
			if (Wechat.NAME.equalsIgnoreCase(platform.getName())) {
				return false;
			}
			LoadingHelper.getInstance().dismiss(this);					
			switch (msg.arg1) {
			// When action is 1 here, authorization has finished and the stored share is sent
			// again, which is why invite keeps it in a field.
			case 1: {
					if (action == 1) {
						//授权
						ShareUtil.getInstance().share(share, this);
					} else if(action == 9){
						//成功
						Toasts.showText("邀请信息已发送");					    
				    }
				}
				break;
			case 2: {
					if (action == 1) {
						//授权失败
						Toasts.showText("授权失败");
					} else if(action == 9){
						//失败
						Toasts.showText("发送失败，请重试");
					}
				}
				break;
			default:
				break;
			}
		}
		break;
		default:
			break;
		}
		return false;
    }
}
