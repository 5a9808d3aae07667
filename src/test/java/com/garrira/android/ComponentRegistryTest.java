/*
 * Robolectric test, run under CoreTestApp, of the component registry and the component hub. It
 * checks that lookups of component 2 return one cached LiXianBaoManager, and that hub event 2 then
 * makes the application start a service, as recorded by the application's shadow.
 */
package com.garrira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.lixianbao.LiXianBaoManager;
import com.garrira.android.lixianbao.LiXianBaoService;
import com.garrira.android.observer.ObserverHubRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Component 2 is the offline-package manager; a resume (hub event 2) then starts its check service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ComponentRegistryTest {

    @Test
    public void theOfflineManagerStartsItsCheckOnAResume() {
        Object manager = ComponentRegistry.getInstance().getComponent(2);
        // A second lookup returns the same instance, so the registry keeps the component rather
        // than building a new one each time.
        assertSame(manager, ComponentRegistry.getInstance().getComponent(2));
        assertEquals(LiXianBaoManager.class, manager.getClass());

        // Hub event 2 is sent with no payload.
        ObserverHubRegistry.getComponentHub().dispatch(2, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service intent names LiXianBaoService by its action string, not by its component,
        // and carries a FROM extra.
        assertEquals(LiXianBaoService.class.getName(), started.getAction());
        assertEquals("LiXianBaoService.start", started.getStringExtra("FROM"));
    }
}
