/*
 * Drives one HomeNoticeManager through its whole notice queue on a plain activity's FrameLayout.
 * Notices are put under group keys, including the key for everyone, and show then draws the given
 * group's notice into the screen. Each close click moves on to the next notice until the manager
 * removes its view and detaches.
 */
package com.garrira.android.v2.app.other.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.google.image.ImageDisplayer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Home notices over the home screen: a user's group first, then the notices for everyone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HomeNoticeManagerTest {

    /**
     * Builds a model with one notice per argument, using the argument as the id and deriving title
     * and content from it. For example, notices("g1") yields one notice titled "title g1", which
     * is the text the title assertions compare. With no arguments the list is empty, not null.
     */
    private static HomeNoticeDataModel notices(String... idAndTitle) {
        HomeNoticeDataModel model = new HomeNoticeDataModel();
        model.configList = new ArrayList<>();
        for (String it : idAndTitle) {
            HomeNoticeDataModel.HomeNoticeEntity notice = new HomeNoticeDataModel.HomeNoticeEntity();
            notice.id = it;
            notice.title = "title " + it;
            notice.content = "content " + it;
            model.configList.add(notice);
        }
        return model;
    }

    @Test
    public void aGroupsNoticeComesFirstThenTheCommonOneThenNothing() {
        // The image loader is initialized with the test application before any notice view is
        // drawn.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        HomeNoticeManager manager = new HomeNoticeManager();
        // NO_USER_RELATED holds the notices that follow a group's own, as the second close click
        // shows: after g1 the title turns to "title n1".
        manager.putNotices("NO_USER_RELATED", notices("n1"));
        manager.putNotices("G", notices("g1"));
        // A notice already known under another group is not shown twice.
        manager.putNotices("H", notices("g1"));
        // X was never given notices, so it reports as not enabled.
        assertFalse(manager.isGroupEnabled("X"));

        manager.show("G", screen);
        TextView title = (TextView) screen.findViewById(R.id.home_notice_title_tv);
        assertEquals("title g1", title.getText().toString());

        // The title reference found above still reads the next notice, so closing one notice
        // rewrites the same TextView instead of drawing a new one.
        screen.findViewById(R.id.home_notice_close_tv).performClick();
        assertEquals("title n1", title.getText().toString());

        // Closing the last notice removes every child from the screen and detaches the manager.
        screen.findViewById(R.id.home_notice_close_tv).performClick();
        assertFalse(manager.isAttached());
        assertEquals(0, screen.getChildCount());

        // H's only notice is the g1 already shown and closed under G, so this show leaves the
        // manager detached.
        manager.show("H", screen);
        assertFalse(manager.isAttached());
    }
}
