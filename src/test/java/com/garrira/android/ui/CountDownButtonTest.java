/*
 * Checks `CountDownButton` against Robolectric's paused main looper, where `idleFor` advances fake
 * time. While counting, the button shows the formatted text with the remaining seconds as two
 * digits and stays disabled. When the count ends it shows the default text again, becomes enabled,
 * and calls `onFinish` exactly once.
 */
package com.garrira.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountDownButtonTest {

    @Test
    public void countsDownEachSecondThenRestoresDefaultText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownButton button = new CountDownButton(activity);
        // The first argument is the default text and the second is a format whose `%s` receives
        // the remaining count.
        button.setCountDownText("获取动态码", "重新获取(%s)");
        button.startCountDown(3, 1);
        // With a count of 3 and a step of 1, the first idle already shows 02, and each further
        // second of fake time lowers it by one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取(02)", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取(01)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second step the count is over, so the default text returns and the button is
        // enabled again.
        assertEquals("获取动态码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void theListenerHearsOfTheFinishOnlyWhenTheCountdownEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownButton button = new CountDownButton(activity);
        button.setCountDownText("获取动态码", "重新获取(%s)");
        final int[] finished = {0};
        button.setOnCountDownListener(new CountDownButton.OnCountDownListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        button.startCountDown(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No finish is reported while the countdown is still running.
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 seconds of fake time a count of 2 is over, and the listener has been called
        // exactly once.
        assertEquals(1, finished[0]);
    }
}
