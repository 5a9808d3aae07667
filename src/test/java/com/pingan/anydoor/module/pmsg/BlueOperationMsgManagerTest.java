/*
 * Checks that one operation message served by getBlueOperationMsg.do ends up in three places: a
 * row in t_oprmsg, the list held by BlueOperationMsgManager, and the text of the panel's InfoBar.
 * The server and its answer are built inside the test before the SDK starts, and tearDown shuts it
 * down. Reading the table needs DBManager to be opened first and closed after the result set is
 * closed. firstText walks the bar's views to find the text it shows.
 */
package com.pingan.anydoor.module.pmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.nativeui.home.InfoBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Operation bar: the panel on the home screen asks for the blue messages, keeps them, and the info bar shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlueOperationMsgManagerTest {

    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void operationMessagesAreStoredAndShownInTheInfoBar() throws Exception {
        // The single message has id o1 and content Hello bar; the test expects that content back
        // as the message title.
        server = new AnydoorTestServer().answer("getBlueOperationMsg.do", "{\"code\":\"0\",\"body\":{\"dataVersion\":\"3\",\"data\":["
                + "{\"id\":\"o1\",\"index\":\"1\",\"content\":\"Hello bar\",\"url\":\"https://anydoor.example/o1.html\","
                + "\"startColor\":\"10,20,30\",\"endColor\":\"40,50,60\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        assertNotNull(server.awaitRequest("getBlueOperationMsg.do"));

        // The database is opened before execQuery and closed again once the row count has been
        // read and the result set closed.
        DBManager.getInstance().open();
        HFDBResultSet rows = DBManager.getInstance().execQuery("select * from t_oprmsg");
        assertEquals(1, rows.getRowCount());
        rows.close();
        DBManager.getInstance().close();
        assertEquals("Hello bar", BlueOperationMsgManager.getInstance().getOperationMsgs().get(0).getTitle());
        InfoBar bar = AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), InfoBar.class);
        assertNotNull(bar);
        bar.setVisibility(View.VISIBLE); // as the panel shows it
        assertEquals("Hello bar", firstText(bar));
    }

    /**
     * Returns the text of the first TextView met in a depth-first walk in child order, or null if
     * there is none. A child group without a TextView gives null, and the search goes on with the
     * next sibling.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
