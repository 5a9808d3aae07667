/*
 * Stores two messages through MsgCenterManager, refreshes MsgDisplayCache and builds a visible
 * panel. It then switches the frame to the left screen and checks the message list. The cache is
 * updated before the panel exists, and once the left screen has been shown the cache is expected
 * to be empty. The decor view is drawn into a bitmap canvas over ten main-looper steps of 100 ms
 * each, which lets the scroll run through its frames before the views are inspected.
 */
package com.pingan.anydoor.nativeui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.common.utils.CommonUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Message list: opening the panel's left screen shows the stored messages, which then count as shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADLeftScreenViewTest {

    @Test
    public void leftScreenShowsTheMessageList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        // Each item is stored as read, displayed and not protected, stamped with the current time;
        // only the id and the content differ.
        for (String id : new String[] {"m1", "m2"}) {
            MsgItem item = new MsgItem();
            item.pullMessageId = id;
            item.msgContent = "message " + id;
            item.msgTime = CommonUtils.getTime();
            item.isReaded = "1";
            item.isDisplayed = "1";
            item.isProtected = "0";
            MsgCenterManager.getInstance().addMsgData(item);
        }
        MsgDisplayCache.getInstance().update();
        AnyDoorViewConfig config = new AnyDoorViewConfig();
        config.setVisible(true);
        PAAnydoor.getInstance().createAnydoorView(activity, config);
        // Idles the main looper so that the layout work posted by the panel runs before the frame
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        ADFrameView frame = AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), ADFrameView.class);
        frame.switchScreen(1, 0, true); // the swipe to the left screen ends
        // The canvas matches the decor view's size; it only serves as a drawing target, and
        // nothing is read back from the bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas); // frames of the scroll
        }
        ADLeftScreenView left = AnydoorTestServer.find(frame, ADLeftScreenView.class);
        assertNotNull(left.msgCenterView);
        assertEquals(View.VISIBLE, left.msgCenterView.getVisibility());
        ListAdapter list = AnydoorTestServer.find(left.msgCenterView, ListView.class).getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers. The
        // wrapped adapter is taken so the count covers only the messages: 2 here.
        if (list instanceof HeaderViewListAdapter) {
            list = ((HeaderViewListAdapter) list).getWrappedAdapter();
        }
        assertEquals(2, list.getCount());
        assertEquals(0, MsgDisplayCache.getInstance().getSize());
    }
}
