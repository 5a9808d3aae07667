/*
 * Robolectric tests of the panel's bridge methods, called as a page would call them.
 * PAAnydoor.initAnydoorInfo is run first so those methods are registered. Each call is parsed with
 * readCall, run with callNativeFun, and answered by an HFHybridEvent that an EventBus subscriber
 * collects. Because the EventBus default instance is global, each test unregisters its subscriber
 * before asserting.
 */
package com.garnonia.hyperion.core.hfhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.module.location.PAAnydoorLocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The panel's JS bridge, registered when the panel starts, as a page calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnydoorBridgeTest {

    /**
     * EventBus finds onEvent by its name; it collects every HFHybridEvent posted while the object
     * is registered.
     */
    public static class Answers {
        final List<HFHybridEvent> events = new ArrayList<HFHybridEvent>();

        public void onEvent(HFHybridEvent event) {
            events.add(event);
        }
    }

    @Test
    public void clipboardRoundTripAnswersSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorInfo info = new AnydoorInfo();
        info.appId = "TEST_APP";
        info.environment = "prd";
        // Without this initialization the bridge methods are not registered, and callNativeFun
        // would have no method to find.
        PAAnydoor.getInstance().initAnydoorInfo(activity, info);
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        HFJsCallbackParam param = new HFJsCallbackParam("ok", "fail");

        // The args are the success callback, the failure callback and the argument as an escaped
        // JSON string holding content "abc".
        HFNativeFunManager.callNativeFun(HFNativeFunManager.readCall(
                "{\"method\":\"putTextToClipboard\",\"args\":[\"ok\",\"fail\",\"{\\\"content\\\":\\\"abc\\\"}\"]}"), param);
        // Drops the answer to the put, so only the get's answer is counted below.
        answers.events.clear();
        HFNativeFunManager.callNativeFun(HFNativeFunManager.readCall(
                "{\"method\":\"getTextFromClipboard\",\"args\":[\"ok\",\"fail\",\"\"]}"), param);
        EventBus.getDefault().unregister(answers);

        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
        assertTrue(answers.events.get(0).getResult().contains("abc"));
    }

    @Test
    public void positionAskedByThePageComesFromTheHostLocator() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorInfo info = new AnydoorInfo();
        info.appId = "TEST_APP";
        info.environment = "prd";
        PAAnydoor.getInstance().initAnydoorInfo(activity, info);
        // Counts how many times the bridge asks the host for a position.
        final int[] asked = {0};
        // As the host sets it up (AnyDoorHelper.initAnydoor): each request starts a fix, which the
        // host's location client reports back (LocationHelper).
        PAAnydoorLocationManager.getInstance().setRequestLocationListener(new PAAnydoorLocationManager.RequestLocationListener() {
            @Override
            public void requestLocation() {
                asked[0]++;
                // Answers at once with longitude 121.47 and latitude 31.23, in that argument
                // order, as the field checks below show.
                PAAnydoorLocationManager.getInstance().setLocationInfo(121.47, 31.23);
            }
        });
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        HFNativeFunManager.callNativeFun(HFNativeFunManager.readCall(
                "{\"method\":\"getCurrentPosition\",\"args\":[\"ok\",\"fail\"]}"), new HFJsCallbackParam("ok", "fail"));
        EventBus.getDefault().unregister(answers);

        // Exactly one request and one answer; the answer carries both coordinates as quoted
        // strings.
        assertEquals(1, asked[0]);
        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
        String fix = answers.events.get(0).getResult();
        assertTrue(fix, fix.contains("\"latitude\":\"31.23\"") && fix.contains("\"longitude\":\"121.47\""));
    }
}
