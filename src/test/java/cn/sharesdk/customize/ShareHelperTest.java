/*
 * Drives the share and invite dialogs by finding the GridView in the most recently shown dialog
 * and clicking its items by position. After each click the main looper is idled, so any work the
 * click posts to it runs before the intents are read. The share test reads the ACTION_SEND intent
 * started from the activity and the platforms passed to the success callback. The invite test
 * builds InviteEditActivity from the intent the grid started, replaces its text and clicks the
 * title bar's right container.
 */
package cn.sharesdk.customize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.InviteEditActivity;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing and inviting as the app starts them: ShareHelper's share grid hands the picked platform
 * the share (the share SDK stand-in passes it to the system as ACTION_SEND), and ShareUtil's invite
 * grid opens the invite editor, whose send button shares the edited text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ShareHelperTest {

    /**
     * Both the share and the invite dialogs are expected to hold a view with this id. The cast
     * fails if that view is not a GridView.
     */
    private static GridView gridOf(Dialog dialog) {
        return (GridView) dialog.findViewById(R.id.share_gridView);
    }

    @Test
    public void aPickedPlatformSharesTheTextAndTheSuccessCallbackRuns() {
        // The share test builds a FragmentActivity, while the invite test needs only a plain
        // Activity.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Share share = new Share();
        share.title = "Title";
        share.text = "Look at this";
        share.url = "https://example.org/p";
        // Filled by the success callback. Exactly one entry is expected after the click.
        final List<Platform> done = new ArrayList<Platform>();
        ShareHelper.getInstance().startShare(activity, share, new ShareHelper.ShareSuccessCallback() {
            @Override
            public void callback(Platform platform) {
                done.add(platform);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = gridOf(dialog);
        assertEquals("the WeChat share shows the two WeChat platforms", 2, grid.getAdapter().getCount());
        // Position 0 is the first of the two entries, and the assertions below expect it to be the
        // platform named Wechat.NAME. The item click is performed with a null view.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The sent text is the share's text and url joined by one space. The title is not part of
        // it.
        assertEquals("Look at this https://example.org/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, done.size());
        assertEquals(Wechat.NAME, done.get(0).getName());
        // Picking a platform also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theInviteGridOpensTheEditorWhoseSendButtonSharesTheEditedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtil.getInstance().showInvite(activity);
        GridView grid = gridOf(ShadowDialog.getLatestDialog());
        assertEquals("the invite grid holds the five platforms and email", 6, grid.getAdapter().getCount());
        // Position 5 is the last of the six entries. The editor intent's platform extra confirms
        // it is the email entry.
        grid.performItemClick(null, 5, 5);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Email.NAME, editor.getStringExtra(InviteEditActivity.PLATFORM_NAME));
        // The editor is built from the very intent the grid click started, so it receives the
        // PLATFORM_NAME extra.
        InviteEditActivity edit = Robolectric.buildActivity(InviteEditActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = (EditText) edit.findViewById(R.id.etContent);
        assertNotNull("the editor shows no text", text);
        text.setText("Join me");
        // The send control is the container on the right of the title bar. The share it starts
        // must carry the text typed just before, not anything the editor preloaded.
        edit.findViewById(R.id.title_bar_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Join me", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
