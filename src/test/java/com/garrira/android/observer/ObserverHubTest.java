/*
 * Registers an observer on the component hub from ObserverHubRegistry and checks that dispatching
 * event type 2 reaches its onEvent, recorded as [2]. The list keeps only event types, so the null
 * object passed with the event is not checked.
 */
package com.garrira.android.observer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ObserverHubTest {

    @Test
    public void componentHubDispatchReachesRegisteredObserver() {
        final List<Integer> events = new ArrayList<Integer>();
        ObserverHubRegistry.getComponentHub().register(new Observer() {
            @Override
            public void onEvent(int eventType, Object object) {
                events.add(eventType);
            }
        });
        ObserverHubRegistry.getComponentHub().dispatch(2, null);
        assertEquals("[2]", events.toString());
    }
}
