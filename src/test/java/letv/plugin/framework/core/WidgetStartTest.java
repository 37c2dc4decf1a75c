/*
 * Tests starting and stopping a widget and the WidgetContext it gets. DemoActivator keeps the
 * context widget 1 was started with in a static field, while widget 2's start ends in an error
 * event. The tests check the widget event types heard by a listener that each start adds, and the
 * context's class loader, package, resources, inflater and code path. They also check the
 * receivers registered from the widget's manifest and which component names the context treats as
 * the widget's own. A listener that removes itself while being notified does not keep the others
 * from hearing the event.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalvik.system.DexClassLoader;
import letv.plugin.example.demo.DemoActivator;
import letv.plugin.example.demo.DemoReceiver;
import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.FrameworkEventListener;
import letv.plugin.framework.listener.WidgetEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting and stopping a widget, and its context. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStartTest {

    /**
     * A new list for each test, since JUnit creates a new instance per test method.
     */
    private final List<Integer> mWidgetEvents = new ArrayList<Integer>();

    @After
    public void exit() {
        WidgetManager.exit();
    }

    private Widget start(int widgetId) throws Exception {
        // The listener is added before TestHost.start, so it hears every event of this start.
        WidgetManager.getWidget(widgetId).addWidgetEventListener(event -> mWidgetEvents.add(event.getEventType()));
        return TestHost.start(widgetId);
    }

    @Test
    public void startReachesTheActivatorWithTheWidgetsContext() throws Exception {
        TestHost.init();
        Widget demo = start(1);

        assertEquals(Arrays.asList(256, 1024), mWidgetEvents);
        WidgetContext context = DemoActivator.sStartedContext;
        assertNotNull(context);
        assertSame(demo, WidgetManager.getCurrentRunningWidget());
        // Widget classes load through a DexClassLoader, and the context reports the widget's
        // package rather than the host's.
        assertTrue(context.getClassLoader() instanceof DexClassLoader);
        assertEquals("letv.plugin.example.demo", context.getPackageName());
        // Strings and layouts are looked up by name in the widget's resources, so the demo's own
        // text comes back.
        assertEquals("Hello from the demo widget", context.getString(
                context.getResources().getIdentifier("hello", "string", context.getPackageName())));
        View layout = context.getLayoutInflater().inflate(
                context.getResources().getIdentifier("demo_activity", "layout", context.getPackageName()), null);
        assertEquals("Hello from the demo widget", ((TextView) ((ViewGroup) layout).getChildAt(0)).getText().toString());
        // The code path is the widget's apk location, while getNestedAppContext still belongs to
        // the host package.
        assertEquals(demo.getLocation(), context.getPackageCodePath());
        assertEquals("letv.plugin.host", context.getNestedAppContext().getPackageName());
    }

    @Test
    public void listenersMayLeaveWhileTheyAreNotified() throws Exception {
        WidgetManager.addFrameworkEventListener(new FrameworkEventListener() {
            @Override
            public void onFrameworkEvent(FrameworkEvent event) {
                // Removes itself during the first framework event, yet the recorder TestHost.init
                // adds still hears both events.
                WidgetManager.removeFrameworkEventListener(this);
            }
        });
        TestHost.init();
        assertEquals(Arrays.asList(1, 2), TestHost.EVENTS);
        final Widget demo = WidgetManager.getWidget(1);
        demo.addWidgetEventListener(new WidgetEventListener() {
            @Override
            public void onWidgetEvent(WidgetEvent event) {
                // Removes itself during the first widget event, yet the listener start adds still
                // hears both.
                demo.removeWidgetEventListener(this);
            }
        });
        start(1);
        assertEquals(Arrays.asList(256, 1024), mWidgetEvents);
    }

    @Test
    public void aWidgetWithoutActivatorReportsTheError() throws Exception {
        TestHost.init();
        start(2);

        // The start reports 512 instead of 1024, two framework events of type 16 follow init's
        // two, and no widget is left running.
        assertEquals(Arrays.asList(256, 512), mWidgetEvents);
        assertEquals(Arrays.asList(1, 2, 16, 16), TestHost.EVENTS);
        assertNull(WidgetManager.getCurrentRunningWidget());
    }

    @Test
    public void stopReachesTheActivatorsStop() throws Exception {
        TestHost.init();
        start(1).stop();

        // Stop makes DemoActivator drop the context it kept and leaves widget 1 in state 18.
        assertNull(DemoActivator.sStartedContext);
        assertEquals(18, WidgetManager.getWidget(1).getState());
    }

    @Test
    public void theManifestsReceiversAreRegisteredOnTheHost() throws Exception {
        TestHost.init();
        start(1);
        // sReceived is static and may already count earlier broadcasts, so the test compares
        // against the count read before sending.
        int received = DemoReceiver.sReceived;

        TestHost.app().sendBroadcast(new Intent(DemoReceiver.ACTION_PING));
        TestHost.idle();
        // The receiver hears a broadcast sent on the host's Application once the looper runs.
        assertEquals(received + 1, DemoReceiver.sReceived);
    }

    @Test
    public void theContextRoutesOnlyTheWidgetsOwnComponents() throws Exception {
        TestHost.init();
        start(1);
        WidgetContext context = DemoActivator.sStartedContext;

        // Only classes of the widget's own package count as widget activities or widget services.
        assertTrue(context.parseWidgetActivity("letv.plugin.example.demo.DemoActivity"));
        assertFalse(context.parseWidgetActivity("letv.plugin.host.MainActivity"));
        assertFalse(context.isNotWidgetService("letv.plugin.example.demo.DemoService"));
        assertTrue(context.isNotWidgetService("letv.plugin.host.HostSideService"));

        Intent hostService = new Intent().setComponent(new ComponentName("letv.plugin.host", "letv.plugin.host.HostSideService"));
        // A host service or host activity named through the widget context goes straight to the
        // host app, as Robolectric records, with no wrapper or HostService.
        context.startService(hostService);
        assertEquals(hostService.getComponent(), shadowOf(TestHost.app()).getNextStartedService().getComponent());
        Intent hostActivity = new Intent().setComponent(new ComponentName("letv.plugin.host", "letv.plugin.host.MainActivity"));
        context.startActivity(hostActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(hostActivity.getComponent(), shadowOf(TestHost.app()).getNextStartedActivity().getComponent());
    }
}
