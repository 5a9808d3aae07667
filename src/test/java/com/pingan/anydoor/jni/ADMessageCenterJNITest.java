/*
 * Checks that ADMessageCenterJNI keeps its data on disk. One instance writes a message, and a
 * fresh instance opened with the same directory, name and device id reads it back by its pull
 * message id.
 */
package com.pingan.anydoor.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message store keeps its messages on disk: a new store on the same path sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADMessageCenterJNITest {

    @Test
    public void storedMessagesSurviveANewStoreOnTheSamePath() {
        // The app's files directory, with a trailing separator appended; both stores get this
        // exact string.
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
        ADMessageCenterJNI first = new ADMessageCenterJNI();
        assertTrue(first.init(dir, "anydoor_msg", "device-1"));
        Bundle item = new Bundle();
        item.putString("pullMessageId", "m1");
        item.putString("msgContent", "kept");
        assertTrue(first.AddMsgData(item));

        ADMessageCenterJNI second = new ADMessageCenterJNI();
        // A second, independent instance. It can only find m1 through what the first instance left
        // under the shared path.
        assertTrue(second.init(dir, "anydoor_msg", "device-1"));
        ArrayList<Bundle> found = new ArrayList<Bundle>();
        // Results are appended to the caller's list rather than returned; an empty list means no
        // match.
        second.GetMsgDataByPullMessageId("m1", found);
        assertEquals(1, found.size());
        assertEquals("kept", found.get(0).getString("msgContent"));
        // Unread and not shown until the panel says otherwise.
        assertEquals("1", found.get(0).getString("isReaded"));
        assertEquals("1", found.get(0).getString("isDisplayed"));
    }
}
