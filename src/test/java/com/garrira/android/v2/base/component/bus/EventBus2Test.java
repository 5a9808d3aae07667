/*
 * Exercises EventBus2, which dispatches string keys to Facade methods annotated with
 * @BusInterface. post calls a method with the given arguments, request returns a method's value,
 * and unregister detaches a target so later posts reach nothing and request gives null. The bus is
 * a shared singleton, so each facade uses keys prefixed with the test class name.
 */
package com.garrira.android.v2.base.component.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrira.android.v2.app.common.Facade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBus2Test {

    /**
     * Accumulates posted values; the sum key reads the running total through request.
     */
    public static class CounterFacade extends Facade {
        int sum;

        @BusInterface("EventBus2Test/add")
        public void add(int value) {
            sum += value;
        }

        @BusInterface("EventBus2Test/sum")
        public Integer sum() {
            return sum;
        }
    }

    /**
     * Its handler unregisters its own facade from inside the call the bus is delivering.
     */
    public static class OnceFacade extends Facade {
        int calls;

        @BusInterface("EventBus2Test/once")
        public void once() {
            calls++;
            EventBus2.getInstance().unregister(this);
        }
    }

    @Test
    public void aHandlerThatUnregistersItselfDuringAPostEndsThePostQuietly() {
        OnceFacade facade = new OnceFacade();
        EventBus2.getInstance().registerTarget(facade);

        // The first post runs the handler, which removes itself. The second finds no handler, so
        // calls stays 1, and neither post may throw.
        EventBus2.getInstance().post("EventBus2Test/once");
        EventBus2.getInstance().post("EventBus2Test/once");
        assertEquals(1, facade.calls);
    }

    @Test
    public void postAndRequestReachTheRegisteredMethodUntilUnregistered() {
        CounterFacade facade = new CounterFacade();
        EventBus2.getInstance().registerTarget(facade);

        // 3 + 4 = 7, returned as an Integer by request and compared with a boxed 7.
        EventBus2.getInstance().post("EventBus2Test/add", 3);
        EventBus2.getInstance().post("EventBus2Test/add", 4);
        assertEquals(7, EventBus2.getInstance().request("EventBus2Test/sum"));

        EventBus2.getInstance().unregister(facade);
        // After unregister the post of 5 reaches nothing, so sum stays 7. request also yields null
        // because no method answers the key.
        EventBus2.getInstance().post("EventBus2Test/add", 5);
        assertEquals(7, facade.sum);
        assertNull(EventBus2.getInstance().request("EventBus2Test/sum"));
    }
}
