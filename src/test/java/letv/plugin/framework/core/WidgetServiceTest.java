/*
 * Tests a widget's services run in the host's own process. Before each test the framework is
 * initialized and widget 1 started, and the test takes the context DemoActivator kept. A start or
 * bind through that context makes the framework ask for HostService, and runHostService plays the
 * host by running it. Commands sent earlier are held and delivered in order, and a bind withdrawn
 * in time never connects. Memory callbacks on the host service show up on the running widget
 * service, and intents naming no known widget or service are refused.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import letv.plugin.example.demo.DemoActivator;
import letv.plugin.example.demo.DemoService;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.service.host.HostService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;

/** A widget's services in the host's process. */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    /**
     * Explicit intent to the demo widget's in-process service, as the widget itself would address
     * it.
     */
    private static final Intent SERVICE = new Intent().setClassName("letv.plugin.example.demo",
            "letv.plugin.example.demo.DemoService");

    private WidgetContext mContext;

    @Before
    public void startDemo() throws Exception {
        TestHost.init();
        TestHost.start(1);
        mContext = DemoActivator.sStartedContext;
        // Cleared after the widget starts, so only calls made by the test itself are checked.
        DemoService.CALLS.clear();
    }

    @After
    public void exit() {
        // Exit resets WidgetManager so each test's init starts afresh.
        WidgetManager.exit();
    }

    /**
     * Does the host's part: runs the HostService that the framework asked for. It is built from
     * an instance, as the started widget's ApplicationInfo now answers for the host's Application.
     */
    private HostService runHostService() {
        // Robolectric records the framework's startService on the host app instead of running it,
        // so the test reads that intent here.
        Intent started = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(HostService.class.getName(), started.getComponent().getClassName());
        // The controller calls onCreate and then onStartCommand with flags 0 and start id 1, as
        // for a first start.
        return ServiceController.of(new HostService(), started).create().startCommand(0, 1).get();
    }

    private static void assertCalls(String... calls) {
        // Each name gets the "DemoService." prefix; with no arguments this asserts that nothing
        // has been called.
        List<String> expected = new ArrayList<String>();
        for (String call : calls) {
            expected.add("DemoService." + call);
        }
        assertEquals(expected, DemoService.CALLS);
    }

    @Test
    public void startAndStopReachTheWidgetsService() {
        mContext.startService(SERVICE);
        // Nothing reaches DemoService until the host service is running.
        assertCalls();
        runHostService();
        assertCalls("onCreate", "onStartCommand");

        // Once the host service runs, a further start reaches the service at once, without another
        // runHostService.
        mContext.startService(SERVICE);
        assertCalls("onCreate", "onStartCommand", "onStartCommand");
        assertTrue(mContext.stopService(SERVICE));
        assertCalls("onCreate", "onStartCommand", "onStartCommand", "onDestroy");

        // Exit stops the HostService the framework started, which Robolectric records as a stopped
        // service.
        WidgetManager.exit();
        assertEquals(HostService.class.getName(),
                shadowOf(TestHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bindHandsTheConnectionTheServicesBinder() {
        List<Object> connected = new ArrayList<Object>();
        ServiceConnection connection = TestHost.recordingConnection(connected);
        // bindService returns true before the host service runs; the connection is called only
        // after runHostService.
        assertTrue(mContext.bindService(SERVICE, connection, Context.BIND_AUTO_CREATE));
        runHostService();

        assertCalls("onCreate", "onBind");
        assertEquals(new ComponentName("letv.plugin.example.demo", "letv.plugin.example.demo.DemoService"),
                connected.get(0));
        assertNotNull(connected.get(1));
        mContext.unbindService(connection);
        // Unbinding the only binding of a service that was never started destroys it.
        assertCalls("onCreate", "onBind", "onUnbind", "onDestroy");
    }

    @Test
    public void memoryNoticesReachRunningServices() {
        mContext.startService(SERVICE);
        HostService host = runHostService();

        // The low-memory call and the RUNNING_LOW trim each add a call, while the UI_HIDDEN trim
        // adds none.
        host.onLowMemory();
        host.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        host.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertCalls("onCreate", "onStartCommand", "onLowMemory", "onTrimMemory");
    }

    @Test
    public void commandsWaitForTheHostServiceInOrder() {
        // All three commands are queued before the host service exists and then run in order, so
        // the service is created, destroyed and created again.
        mContext.startService(SERVICE);
        mContext.stopService(SERVICE);
        mContext.startService(SERVICE);
        runHostService();

        assertCalls("onCreate", "onStartCommand", "onDestroy", "onCreate", "onStartCommand");
    }

    @Test
    public void aBindTakenBackBeforeTheHostServiceRunsNeverConnects() {
        List<Object> connected = new ArrayList<Object>();
        ServiceConnection connection = TestHost.recordingConnection(connected);
        assertTrue(mContext.bindService(SERVICE, connection, Context.BIND_AUTO_CREATE));
        // The bind is withdrawn while still queued, so the host service neither creates the
        // service nor calls the connection.
        mContext.unbindService(connection);
        runHostService();

        assertTrue(connected.isEmpty());
        assertCalls();
    }

    @Test
    public void intentsNamingNoWidgetOrServiceFail() {
        try {
            // Named in full because Robolectric's ServiceController is imported; widget id 99
            // names no installed widget, so an IllegalStateException is expected.
            letv.plugin.framework.service.host.ServiceController.getInstance().startServiceForPlugin(new Intent()
                    .putExtra("plugin_widget_id", 99).putExtra("plugin_component_class_name", "x.Service"));
            fail();
        } catch (IllegalStateException expected) {
        }
        // Created with an empty intent only to call its plugin-service methods directly.
        HostService host = ServiceController.of(new HostService(), new Intent()).create().get();
        // A widget id without a class name, or a class name without a widget id, makes start and
        // bind return null.
        assertNull(host.startPluginService(new Intent().putExtra("plugin_widget_id", 1)));
        assertNull(host.bindPluginService(new Intent().putExtra("plugin_component_class_name", "x.Service")));
        assertCalls();
    }
}
