/*
 * Tests that a widget service reached through HostServiceSeparateProcess gets its lifecycle calls.
 * The first test starts widget 1 and wires Robolectric's bindService to answer with the host
 * service's binder. It then starts, binds, unbinds and stops a service of the demo package through
 * the widget's context, checking the calls DemoService records and what the connection receives.
 * The second test sends messages to the host service's Messenger before the service is created,
 * and checks that nothing runs until creation and framework initialization.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import letv.plugin.example.demo.DemoActivator;
import letv.plugin.example.demo.DemoService;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.service.host.HostServiceSeparateProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A widget's service in a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class SeparateProcessServiceTest {

    /**
     * Class name of the demo package's remote service; the calls it records carry the
     * "RemoteDemoService." prefix that remoteCalls adds.
     */
    private static final String REMOTE = "letv.plugin.example.demo.RemoteDemoService";

    @Before
    public void clearCalls() {
        // CALLS is a static list shared by every test, so calls left by an earlier test would
        // otherwise show up in this test's assertions.
        DemoService.CALLS.clear();
    }

    @After
    public void exit() {
        // Exit puts WidgetManager back in INVALID_STATE with no installed widgets, so the next
        // test's init starts afresh.
        WidgetManager.exit();
    }

    /**
     * Builds the expected CALLS content by prefixing each name; for example,
     * remoteCalls("onCreate") gives [RemoteDemoService.onCreate].
     */
    private static List<String> remoteCalls(String... calls) {
        List<String> expected = new ArrayList<String>();
        for (String call : calls) {
            expected.add("RemoteDemoService." + call);
        }
        return expected;
    }

    @Test
    public void commandsReachTheServiceInItsProcessAndTheBinderComesBack() throws Exception {
        TestHost.init();
        TestHost.start(1);
        WidgetContext context = DemoActivator.sStartedContext;
        // the host's part: the separate-process host service exists and answers binds with its binder
        Intent hostIntent = new Intent(TestHost.app(), HostServiceSeparateProcess.class);
        // The host service is created through Robolectric, so its onCreate has run before its
        // binder is taken.
        HostServiceSeparateProcess remote = ServiceController.of(new HostServiceSeparateProcess(), hostIntent).create().get();
        // Robolectric runs no service on bind by itself; this makes any bindService for the host
        // service's component receive that binder, so the framework's bind reaches the real host
        // service.
        shadowOf(TestHost.app()).setComponentNameAndServiceForBindService(hostIntent.getComponent(), remote.onBind(hostIntent));
        List<Object> connected = new ArrayList<Object>();
        ServiceConnection connection = TestHost.recordingConnection(connected);
        Intent service = new Intent().setClassName("letv.plugin.example.demo", REMOTE);

        context.startService(service);
        context.bindService(service, connection, Context.BIND_AUTO_CREATE);
        // Start and bind are only queued until the main looper runs; after that the service has
        // been created once, started and bound, in that order.
        TestHost.idle();
        assertEquals(remoteCalls("onCreate", "onStartCommand", "onBind"), DemoService.CALLS);
        // The recording connection adds the name and then the binder, so index 0 holds the
        // component and index 1 the binder.
        assertEquals(new ComponentName("letv.plugin.example.demo", REMOTE), connected.get(0));
        assertNotNull(connected.get(1));

        context.unbindService(connection);
        context.stopService(service);
        TestHost.idle();
        // After the looper runs, the unbind adds onUnbind and the stop adds onDestroy after the
        // earlier calls.
        assertEquals(remoteCalls("onCreate", "onStartCommand", "onBind", "onUnbind", "onDestroy"), DemoService.CALLS);
    }

    @Test
    public void commandsWaitUntilTheFrameworkIsInitializedInThatProcess() throws Exception {
        Intent hostIntent = new Intent(TestHost.app(), HostServiceSeparateProcess.class);
        HostServiceSeparateProcess remote = new HostServiceSeparateProcess();
        ServiceController<HostServiceSeparateProcess> controller = ServiceController.of(remote, hostIntent);
        // onBind is taken without create, so the Messenger talks to a host service whose framework
        // is not yet initialized.
        Messenger messenger = new Messenger(remote.onBind(hostIntent));
        Bundle data = new Bundle();
        // The data names the service class and the widget id, and one Bundle serves all three
        // messages.
        data.putString("plugin_component_class_name", REMOTE);
        data.putInt("plugin_widget_id", 1);
        for (int command : new int[] { 1, 2, 1 }) {
            Message msg = Message.obtain(null, command);
            msg.setData(data);
            messenger.send(msg);
        }
        TestHost.idle();
        // Even with the looper idle, no message has reached the service yet.
        assertEquals(Arrays.asList(), DemoService.CALLS);

        // create is the only step between the empty result and the wait for INITIALIZED, so the
        // host service's creation is what starts initialization here.
        controller.create();
        TestHost.awaitInitialized();
        TestHost.idle();
        // The held messages produce these calls in the order they were sent.
        assertEquals(remoteCalls("onCreate", "onStartCommand", "onDestroy", "onCreate", "onStartCommand"),
                DemoService.CALLS);
    }
}
