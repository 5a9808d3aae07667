/*
 * Checks that once HFStatistics is given an HFTalkingDataInstance and initialised, an event sent
 * through it reaches this package's Dispatcher as a single record whose JSON text carries the
 * event's name and label. It also checks that initialisation leaves a positive init time in Prefs.
 */
package com.tendcloud.tenddata.rym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garnonia.hyperion.core.hfstatistics.HFStatistics;
import com.garnonia.hyperion.core.hfstatistics.HFTalkingDataInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkingDataAnalyticsTest {

    @Test
    public void eventReachesTheAgentsDispatcher() {
        Application app = RuntimeEnvironment.getApplication();
        HFStatistics.setStatisticsInstance(new HFTalkingDataInstance());
        HFStatistics.init(app, "key", "channel");
        // Flushed between init and the event, so the single record asserted below is the event's
        // own.
        Dispatcher.getInstance().flush();

        HFStatistics.onEvent(app, "fund_buy", "detail");
        // Idling the main looper first lets any work the event call posted there run before the
        // record is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Dispatcher.getInstance().recorded.size());
        String recorded = Dispatcher.getInstance().recorded.get(0);
        assertTrue(recorded, recorded.contains("\"name\":\"fund_buy\"") && recorded.contains("\"label\":\"detail\""));
        assertTrue(Prefs.getInitTime() > 0);
    }
}
